/*
 * Opens the message list on the default account's internal outbox folder by writing the account
 * uuid and the folder name into the intent before the superclass's onCreate runs.
 */
package com.zaltavio.hbzy.email;

import android.content.Intent;
import android.os.Bundle;

import com.melletix.k9.Preferences;

public class EmailOutBox extends EmailMessageList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (super.getIntent() == null) {
			super.setIntent(new Intent());
		}
		super.getIntent().putExtra("account", Preferences.getPreferences(this).getDefaultAccount().getUuid());
		super.getIntent().putExtra("folder", "K9MAIL_INTERNAL_OUTBOX");
		super.onCreate(savedInstanceState);
	}

}
