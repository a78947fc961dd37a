/*
 * Tracks the paused state the same way as ResolveActivity, on top of the app-lock activity, and
 * supplies that base class with a login activity loaded by class name.
 */
package com.ixvolio.hbzydc.activity;

import android.os.Bundle;

import com.ixmelor.android.ProtectPassword.AppProtectLockSecurityActivity;

public class ResolveSecurityActivity  extends AppProtectLockSecurityActivity {

     protected boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * If the class is not in the app, the stack trace is printed and null is returned instead of
	 * throwing.
	 */
	@Override
	protected Class<?> getLoginActivityClass() {
		try {
			return Class.forName("com.zaltavio.hbzy.login.LoginActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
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
