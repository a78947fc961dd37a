/*
 * Transparent menu activity for a chat message. It picks a layout by the "type" extra, labels the
 * add or remove friend item, and shows the resend item only when "isFail" is set. Each action
 * finishes with its own result code and returns the launching Intent unchanged, so the caller can
 * tell which message was chosen. Touches that no item consumes close the menu with no result.
 */
package com.zaltavio.hbzy.chat.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.smack.MessageTypes;
import com.zaltavio.hbzy.contact.ContactAndChatGroupFragment;

public class ContextMenu extends Activity{
	private TextView selectView,resendView;
	private String type; //消息类型
	private boolean isFriend;
	private boolean isFail =false;
	private View resendLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("type");
		// The text and code-0 content types share one layout, the image and code-1 content types
		// share another, and voice has its own. Every other type, including the friend menu type,
		// falls back to context_menu_for_image.
		if (MessageTypes.TEXT.equals(type) || MessageTypes.INSTANCE.contentTypeForCode0().equals(type)) {
			setContentView(R.layout.context_menu_for_text);
		} else if (MessageTypes.INSTANCE.imageType().equals(type)  
				||MessageTypes.INSTANCE.contentTypeForCode1().equals(type)) {
			setContentView(R.layout.context_menu_for_image_new);
		} else if (MessageTypes.INSTANCE.voiceType().equals(type)) {
			setContentView(R.layout.context_menu_for_voice);
		} else {
			setContentView(R.layout.context_menu_for_image);
		}
		
		resendView = (TextView) findViewById(R.id.chat_menu_item_resend);
		
		selectView = (TextView) findViewById(R.id.select);
		if(ContactAndChatGroupFragment.ADD_OR_DELETE.equals(type)){
			isFriend = getIntent().getBooleanExtra("isFriend",false);
			if(isFriend){
				selectView.setText("删除好友");
			}else {
				selectView.setText("添加好友");
			}
		}
		// Both the resend item and its divider have to exist in every layout used above, because
		// they are looked up and made visible without null checks.
		resendLine = (View) findViewById(R.id.line_resend);
		isFail = getIntent().getBooleanExtra("isFail", false);
		if(isFail){
			resendView.setVisibility(View.VISIBLE);
			resendLine.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	public void copy(View v){
		setResult(20, getIntent());
		finish();
	}
	public void delete(View v){
		setResult(23, getIntent());
		finish();
	}
	
	/**
	 * In the friend menu both branches only finish, so no result code is set. For other types, 21
	 * is returned.
	 */
	public void forward(View v){
		if(ContactAndChatGroupFragment.ADD_OR_DELETE.equals(type)){
			if(isFriend){
				finish();
			}else {
				finish();
			}
		}else {
			setResult(21, getIntent());
			finish();
		}
		
	}
	public void toyunpan(View v){
		setResult(27, getIntent());
		finish();
	}
	
	public void resend(View v){
		setResult(22, getIntent());
		finish();
	}
}
