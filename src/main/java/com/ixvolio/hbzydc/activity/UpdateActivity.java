/*
 * Screen that only shows the update-check layout and has no logic of its own.
 */
package com.ixvolio.hbzydc.activity;

import android.os.Bundle;

import com.ixmelor.android.uis.BaseActivity;
import com.ixvolio.hbzydc.R;

public class UpdateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_update);
	}
}
