/*
 * Creates and immediately shows an indeterminate progress dialog with a please-wait message;
 * callers must dismiss the returned dialog, which is cancelable unless false is passed.
 */
package com.zaltavio.hbzy;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class LoadingDialogs {

    public static MaterialDialog createLoadingDialog(Context context) {
        return createLoadingDialog(context, true);
    }

    public static MaterialDialog createLoadingDialog(Context context, Boolean cancel) {
        MaterialDialog loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.please_wait)
                .progress(true, 0)

                .cancelable(cancel)

                .show();

        return loadingDialog;
    }

}
