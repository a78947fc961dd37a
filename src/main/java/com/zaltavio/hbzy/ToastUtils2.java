package com.zaltavio.hbzy;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示一条消息（空消息不提示）
 */
public class ToastUtils2 {

    /**
     * Null and empty messages are both skipped, so callers need no check.
     */
    public static void showToast(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
