package com.ixvolio.hbzydc.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.ixmelor.android.agents.InstantAnalysisLoginResult;

/** Shows the warning message the analysis server sent with the login result. */
public class WarningDialog {

	public static void show(Context context, InstantAnalysisLoginResult result) {
		// The title is the general message and the body the warning. OK only dismisses.
		new AlertDialog.Builder(context)
				.setTitle(result.getMessage())
				.setMessage(result.getWarningMessage())
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
