/*
 * Shows the chat club list by placing a new ForwardChatFragment into the fragment_layout container
 * of activity_chatclublist; the back button closes the activity.
 */
package com.zaltavio.hbzy.chat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;

public class ChatClubListActivity extends MySecurityInterceptActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the transaction, because the fragment is added into its
		// fragment_layout container.
		setContentView(R.layout.activity_chatclublist);
		// 开启Fragment事务
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_layout,new ForwardChatFragment());
		transaction.commit();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
