package com.zaltavio.mail.ui;

import android.text.TextUtils;

/**
 * 把邮件里的名称、地址和主题写成可放进 HTML 的文字（引用原邮件时用）。
 */
public final class NameFormatter {

    public static String format(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
