/*
 * Lays out one labelled form field that is set up after inflation in one of several modes: a bold
 * read-only value, an editable text box, a text box with an action button, or a signature image
 * with a button that loads the signature. Each setter except alignContent first calls initViews if
 * it has not yet run, so child views are looked up lazily from the inflated layout. Edits mark the
 * shared OAContentPage as modified. Signature lookups go through a TaskDispatcher, whose
 * FetchSignatureCallback decodes the Base64 result into the image and caches it in signatureData
 * for later presses.
 */
package com.zaltavio.hbzy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;
import com.zaltavio.hbzy.app.ChangePersonalInfo;
import com.zaltavio.hbzy.deamon.AuthInfo;
import com.zaltavio.hbzy.deamon.OADeamonTaskResult;
import com.zaltavio.hbzy.deamon.ResultCallback;
import com.zaltavio.hbzy.deamon.TaskDispatcher;
import com.zaltavio.hbzy.oa.OAContentPage;
import com.zaltavio.hbzy.oa.OAHistoryRecord;

public class ColumnViewWriteable extends LinearLayout{
	private Context context;
	private LinearLayout buttonContainer;
	private ImageButton signatureImage;
	private Button actionButton;
	private Button rightButton;
	private EditText editView;
	private TextView readOnlyView;
	private LinearLayout imageContainer;
	private TextView nameView;
	private View leftLine,rightLine;
	private View centerLine,bottomLine;
	/**
	 * Set by initViews; guards the lazy lookup so the setters can be called in any order once the
	 * layout is inflated.
	 */
	private boolean initialized= false;
	private TextView warningView;
	private TaskDispatcher taskRunner;
	private ProgressBar progressBar;
	/**
	 * Returned by the overridden getTag in place of the view's own tag; written by setEditValue
	 * and setSignatureField.
	 */
	private String tagValue;
	private OAContentPage contentPage;
	/**
	 * Base64 signature last received from the lookup task; once set, a button press decodes it
	 * locally instead of queueing another lookup.
	 */
	private String signatureData;
	public ColumnViewWriteable(Context context, AttributeSet att){
		super(context, att);
		this.context = context;
		// Each instance owns its own dispatcher, so lookup results come back only to this field's
		// callback.
		taskRunner = new TaskDispatcher(context,new FetchSignatureCallback());
	}
	
	public ColumnViewWriteable(Context context){
		super(context);
		this.context = context;
		taskRunner = new TaskDispatcher(context, new FetchSignatureCallback());
	}
	
	/**
	 * Finds children by id, so it must run after the layout has been inflated into this view;
	 * before that the lookups return null.
	 */
	public void initViews(){
		initialized = true;
		nameView =(TextView)findViewById(R.id.name);
		editView = (EditText)findViewById(com.zaltavio.hbzy.R.id.text);
		actionButton = (Button)findViewById(com.zaltavio.hbzy.R.id.btn);
		progressBar = (ProgressBar)findViewById(com.zaltavio.hbzy.R.id.progress);
		signatureImage = (ImageButton)findViewById(com.zaltavio.hbzy.R.id.text_imageView);
		centerLine = findViewById(com.zaltavio.hbzy.R.id.line_center);
		leftLine = findViewById(com.zaltavio.hbzy.R.id.line_left);
		rightLine = findViewById(com.zaltavio.hbzy.R.id.line_right);
		bottomLine = findViewById(com.zaltavio.hbzy.R.id.line_bottom);
		readOnlyView = (TextView)findViewById(com.zaltavio.hbzy.R.id.text_only_read);
		imageContainer = (LinearLayout)findViewById(com.zaltavio.hbzy.R.id.imageView_contanier);
		buttonContainer = (LinearLayout)findViewById(com.zaltavio.hbzy.R.id.button_container);
		warningView = (TextView)findViewById(com.zaltavio.hbzy.R.id.warming);
		rightButton = (Button)findViewById(com.zaltavio.hbzy.R.id.right_btn);
	}
	
	private void setNameLabel(String name , boolean needCheck){
		// The literal text "null" in any letter case is treated as empty, so a serialized null
		// never shows; the label always ends in a colon, e.g. "NULL" becomes ":".
		if(StringUtils.hasText(name)&&(name.toLowerCase().equals("null"))){
			name ="";
		}
		nameView.setText(name+":");
	}
	
	/**
	 * Shows the value in bold in the read-only text view, filtering "null" the same way as the
	 * label.
	 */
	public void setReadOnlyValue(String name ,String value){
		if(!initialized){
			initViews();
		}
		readOnlyView.setVisibility(View.VISIBLE);
		TextPaint textPaint = readOnlyView.getPaint();
		textPaint.setFakeBoldText(true);
		if(StringUtils.hasText(value)&&(value.toLowerCase().equals("null"))){
			value ="";
		}
		readOnlyView.setText(value);
		setNameLabel(name, true);
	}
	
	public void setEditValue(String label , String value , String tag , final OAContentPage page,  boolean editable , boolean needCheck){
		this.tagValue = tag;
		this.contentPage = page;
		if(!initialized){
			initViews();
		}
		// Removing the key listener keeps the text visible and selectable but stops keyboard
		// input.
		if(!editable){
			editView.setKeyListener(null);
		}
		TextPaint textPaint = editView.getPaint();
		textPaint.setFakeBoldText(true);
		if(StringUtils.hasText(value)&&(value.toLowerCase().equals("null"))){
			value ="";
		}
		editView.setText(value);
		// Registered after setText, so filling in the initial value does not mark the page as
		// modified; any later change does.
		editView.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(page!=null){
					page.setmModify(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears the warning only for non-empty text that arrives while the box is
				// unfocused, such as text set from code by fillCurrentUser.
				if(StringUtils.hasText(s.toString())&&(editView.hasFocus() == false)){
					warningView.setText(null);
				}
				
			}
			
		});
		editView.setVisibility(View.VISIBLE);
		setNameLabel(label, needCheck);
		// The tag also goes on the EditText itself, separate from tagValue, which getTag returns.
		editView.setTag(tag);
	}
	
	/**
	 * Acts as a toggle: non-empty text is cleared, and empty text is filled with the remembered
	 * user's name.
	 */
	public void fillCurrentUser(){
		if(StringUtils.hasText(editView.getText().toString())){
			editView.setText(null);
		}else{
			User user =RememberedUserAgent.getInstance(getContext()).getUser();
			if(!user.isLogged()){
				RememberedUserAgent.getInstance(getContext()).loadLoggedUser();
			}
			editView.setText(user.getName());
		}
	}
	
	public String getText(){
		return editView.getText().toString();
	}
	
	/**
	 * Overrides View.getTag to return the field's tag string rather than any object set with
	 * setTag on this layout.
	 */
	@Override
	public String getTag(){
		return tagValue;
	}
	
	public interface ActionListener{
		public void onAction();
	}
	
	/**
	 * Builds on setEditValue, then picks the button background by type: "签名" and "常用语" get their
	 * own drawables, and any other type keeps the layout default. type must be non-null because
	 * equals is called on it.
	 */
	public void setActionField(String label , String value , String tag, final String type , final OAContentPage page,final ActionListener listener , boolean editable , final boolean isFreeOfCheck){
		setEditValue(label, value, tag,page, editable,isFreeOfCheck);
		if(type.equals("签名")){
			actionButton.setBackgroundResource(com.zaltavio.hbzy.R.drawable.btn_oa_signature_selector);
		}else if(type.equals("常用语")){
			actionButton.setBackgroundResource(com.zaltavio.hbzy.R.drawable.btn_oa_suggest_selector);
		}
		// On focus gain the type's tip is shown. On focus loss the warning is cleared if the field
		// is free of check or has text; otherwise the required-field message is shown, e.g. an
		// empty "签名" field shows "签名必须填写".
		editView.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					ChangePersonalInfo.showStatus(getSignatureTip(type), hasFocus, warningView, getContext());
					if(type.equals("常用语")){
					}
				}else {
					if(isFreeOfCheck || StringUtils.hasText(editView.getText().toString())){
						warningView.setText(null);
					}else{
						ChangePersonalInfo.showStatus(getSignatureRequirement(type), hasFocus, warningView, getContext());
					}
				}
				
			}
		});
		// Passing false sets the centre line to GONE while the button container is shown.
		setCenterLineHide(false);
		buttonContainer.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener!= null){
					listener.onAction();
				}
			}
		});
	}
	
	/**
	 * Shows an existing Base64 signature in the image button and, when editable, wires the image,
	 * its container and the action button. The image's content description holds the current
	 * signature string and is read back by the button handler to decide what a press does.
	 */
	public void setSignatureField(String label , String signture, String tag,String value,final OAContentPage page,final ActionListener listener , boolean editable, boolean needCheck){
		this.tagValue =tag;
		this.contentPage=page;
		if(!initialized){
			initViews();
		}
		signatureImage.setTag(tag);
		setNameLabel(label, needCheck);
		imageContainer.setVisibility(View.VISIBLE);
		if(StringUtils.hasText(signture)){
			try {
				// Bad data either throws from Base64.decode or makes decodeByteArray return null;
				// both cases show the same toast.
				byte[] tmp = Base64.decode(signture, Base64.DEFAULT);
				Bitmap immutablebmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
				if(immutablebmp == null){
					Toast.makeText(getContext(), "不规范的签名数据", Toast.LENGTH_SHORT).show();
				}
				signatureImage.setImageBitmap(immutablebmp);
				signatureImage.setContentDescription(signture);
			} catch (Exception e) {
				Toast.makeText(getContext(), "不规范的签名数据", Toast.LENGTH_SHORT).show();
			}
		}
		// Read-only signatures stop here, so no click handlers, button label or tip are set up.
		if(!editable){
			return;
		}
		progressBar = (ProgressBar)findViewById(com.zaltavio.hbzy.R.id.progress);
		imageContainer.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener!= null){
					listener.onAction();
				}
			}
		});
		signatureImage.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener!= null){
					listener.onAction();
				}
			}
		});
		actionButton.setText(value);
		setCenterLineHide(false);
		buttonContainer.setVisibility(View.VISIBLE);
		// Appending "1" selects the variant tip, e.g. a value of "签名" gives the key "签名1" and the
		// handwriting-or-button tip; other values give an empty tip.
		ChangePersonalInfo.showStatus(getSignatureTip(value+"1"), true, warningView, getContext());
		// The button toggles. When a signature is shown, it clears the image and description. When
		// none is shown, it decodes the cached signatureData, or, if nothing is cached and a page
		// exists, queues lookup "2" for the page's getFrom value and shows the spinner until the
		// callback runs.
		actionButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(page!=null){
					page.setmModify(true);
				}
				CharSequence description = signatureImage.getContentDescription();
				String signatureTmp = description == null?null:description.toString();
				if(!StringUtils.hasText(signatureTmp)){
					if(StringUtils.hasText(signatureData)){
						try {
							byte[] tmp = Base64.decode(signatureData, Base64.DEFAULT);
							Bitmap immutablebmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
							if(immutablebmp == null){
								Toast.makeText(getContext(), "不规范的签名数据", Toast.LENGTH_SHORT).show();
							}
							signatureImage.setImageBitmap(immutablebmp);
							signatureImage.setContentDescription(signatureData);
						} catch (Exception e) {
							Toast.makeText(getContext(), "不规范的签名数据", Toast.LENGTH_SHORT).show();
						}
					}else if(page!=null){
						taskRunner.queueLookupTask("2", page.getFrom());
						// Disabling the button stops repeated presses from queueing duplicate
						// lookups; FetchSignatureCallback re-enables it.
						actionButton.setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
					}
				}else{
					signatureImage.setImageBitmap(null);
					// An empty description makes the next press take the load path again.
					signatureImage.setContentDescription("");
				}
			}});
	}
	/**
	 * true makes the bottom line visible, and false sets it GONE.
	 */
	public void setLineHide(boolean isHide){
		if(!initialized){
			initViews();
		}
		if(isHide){
			bottomLine.setVisibility(View.VISIBLE);
		}else{
			bottomLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * true makes the centre line visible, and false sets it GONE.
	 */
	public void setCenterLineHide(boolean isHide){
		if(!initialized){
			initViews();
		}
		if(isHide){
			centerLine.setVisibility(View.VISIBLE);
		}else{
			centerLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does not call initViews, so one of the setters must have run first or these views are still
	 * null.
	 */
	public void alignContent(){
		readOnlyView.setGravity(Gravity.RIGHT);
		imageContainer.setGravity(Gravity.CENTER);
	}
	
	/**
	 * color is used as a background resource id, not as a colour value, and is applied to all four
	 * lines.
	 */
	public void setLineColor(int color){
		if(!initialized){
			initViews();
		}
		leftLine.setBackgroundResource(color);
		rightLine.setBackgroundResource(color);
		bottomLine.setBackgroundResource(color);
		centerLine.setBackgroundResource(color);
	}
	
	/**
	 * Shows the right-hand button, which opens the history detail for the given column, flow
	 * instance and item key.
	 */
	public void setHistoryLink(final String columnId,final String flowInstanceId,final String itemKey){
		if(!initialized){
			initViews();
		}
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(getResources().getDrawable(com.zaltavio.hbzy.R.drawable.btn_oa_otherdetail_selector)); 
		rightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OAHistoryRecord.startDetail(getContext(), columnId, flowInstanceId, itemKey);
				
			}
		});
	}
	/**
	 * Receives results of the lookup queued by the signature button.
	 */
	class FetchSignatureCallback implements ResultCallback{

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(OADeamonTaskResult result) {
			// Returns early while the hosting activity is finishing, so a closing screen gets no
			// toast or view update; the cast requires the view's context to be an Activity.
			if(((Activity)getContext()).isFinishing()){
				return;
			}
			// Re-enables the button and hides the spinner for every result before the code is
			// examined.
			actionButton.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			// Only TaskError and TaskComplete are handled; any other code just leaves the button
			// re-enabled.
			switch (result.getResultCode()) {
			case OADeamonTaskResult.TaskError:
				Toast.makeText(getContext(), "获取签名出错:"+(result.getE().getMessage()), Toast.LENGTH_SHORT).show();
				break;
			case OADeamonTaskResult.TaskComplete:
				AuthInfo ai = (AuthInfo)result.getResult();
				if(ai!=null){
					// Cached before decoding, so a later press reuses this string rather than
					// queueing a new lookup, even if decoding fails here.
					signatureData = ai.getKey();
					try {
						byte[] tmp = Base64.decode(signatureData, Base64.DEFAULT);
						Bitmap immutablebmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
						if(immutablebmp == null){
							Toast.makeText(getContext(), "不规范的签名数据", Toast.LENGTH_SHORT).show();
						}
						signatureImage.setImageBitmap(immutablebmp);
						signatureImage.setContentDescription(signatureData);
					} catch (Exception e) {
						Toast.makeText(getContext(), "不规范的签名数据", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getContext(), "获取签名为空", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	}
	
	/**
	 * Maps a type key to its focus tip; unknown keys, including null, give an empty string because
	 * the literal is the receiver of equals.
	 */
	private String getSignatureTip(String type){
		if("签名".equals(type)){
			return "使用签名按键签名";
		}else if("签名1".equals(type)){
			return "使用手写签名或签名按键签名";
		}else if("常用语".equals(type)){
			return "可使用常用语";
		}
		return "";
	}
	
	/**
	 * Required-field message by type; only "签名" and "常用语" have one, and any other type gives an
	 * empty string.
	 */
	private String getSignatureRequirement(String type){
		if("签名".equals(type)){
			return "签名必须填写";
		}else if("常用语".equals(type)){
			return "常用语必须填写";
		}
		return "";
	}
}
