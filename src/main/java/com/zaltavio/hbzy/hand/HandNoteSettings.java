/*
 * Full-screen settings screen built from an XML preference resource and stored in a named
 * shared-preferences file; after loading, it copies the saved image type into the imagetype list,
 * defaulting to PNG.
 */
package com.zaltavio.hbzy.hand;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.zaltavio.hbzy.R;

public class HandNoteSettings extends PreferenceActivity{
	
	Intent launchIntent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before addPreferencesFromResource so the preferences read and write this file
		// instead of the default one.
		getPreferenceManager().setSharedPreferencesName("net.flyingwind.handnote_preferences");
		addPreferencesFromResource(R.xml.handnotepreference);
		launchIntent = this.getIntent();
		loadImageType();
	}
	
	private void loadImageType()
	{
		SharedPreferences sp= this.getSharedPreferences("net.flyingwind.handnote_preferences"
				, MODE_PRIVATE);
		ListPreference lp = (ListPreference)this.findPreference("imagetype");
		lp.setValue( sp.getString("imagetype", "PNG"));
	}
}
