/*
 * Message list for the default account's Trash folder. It writes the account UUID and folder name
 * into the intent before the parent's onCreate runs.
 */
package com.zaltavio.hbzy.email;

import android.content.Intent;
import android.os.Bundle;

public class EmailTrash extends EmailMessageList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(getIntent() == null){
			setIntent(new Intent());
		}
		getIntent().putExtra("account", com.melletix.k9.Preferences.getPreferences(this).getDefaultAccount().getUuid());
		getIntent().putExtra("folder", "Trash");
		
		super.onCreate(savedInstanceState);
	}
}
