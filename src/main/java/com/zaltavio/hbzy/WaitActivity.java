/*
 * Activity that only shows the activity_wait layout and has no logic of its own.
 */
package com.zaltavio.hbzy;

import android.app.Activity;
import android.os.Bundle;

public class WaitActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait);
	}


}
