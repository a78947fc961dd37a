/*
 * Base activity that keeps paused true between onPause and onResume so subclasses can check
 * whether they are in the foreground.
 */
package com.ixvolio.hbzydc.activity;

import android.os.Bundle;

import com.ixmelor.android.uis.BaseActivity;

public class ResolveActivity  extends BaseActivity {

     protected boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	@Override
	protected void onResume() {
		this.paused = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		this.paused = true;
		super.onPause();
	}
}
