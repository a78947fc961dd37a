package com.zaltavio.hbzy;

import android.content.Context;

import com.afollestad.materialdialogs.d;

public abstract class LoadingDialogs {

    public static d createLoadingDialog(Context context) {
        return createLoadingDialog(context, true);
    }

    public static d createLoadingDialog(Context context, Boolean cancel) {
        d loadingDialog = new d.a_2(context)
                .b(R.string.please_wait)
                .a(true, 0)

                .a(cancel)

                .c();

        return loadingDialog;
    }

}
