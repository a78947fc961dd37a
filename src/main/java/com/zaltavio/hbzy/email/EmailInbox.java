/*
 * Opens the message list on the default account's INBOX. It adds the account uuid, the folder name
 * and the static fromChat flag to the intent before the superclass's onCreate runs.
 */
package com.zaltavio.hbzy.email;

import android.content.Intent;
import android.os.Bundle;

import com.melletix.k9.Preferences;

/**
 * 收信（收件箱） 的页面
 *
 */
public class EmailInbox extends EmailMessageList {
	/**
	 * Copied into each new instance's intent when it is created, so it must be set before the
	 * activity starts.
	 */
	public static boolean fromChat;
	/**
	 * onCreate方法中写ExtraInfo的数据
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = super.getIntent();
		if (intent == null) {
			intent = new Intent();
			super.setIntent(intent);
		}
		intent.putExtra("fromChat", fromChat);
		intent.putExtra("account", Preferences.getPreferences(this).getDefaultAccount().getUuid());
		intent.putExtra("folder", "INBOX");
		super.onCreate(savedInstanceState);
	}


}
