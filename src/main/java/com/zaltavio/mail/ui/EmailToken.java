/*
 * Radio button styled as a centered, single-line address chip with a selector background. Its
 * constructors all apply the same styling.
 */
package com.zaltavio.mail.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zaltavio.hbzy.R;

public class EmailToken extends android.support.v7.widget.AppCompatRadioButton {
    public EmailToken(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public EmailToken(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setText(String text) {
        super.setText(text);
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.mailtoken_bg_selector);
        // Single line plus END ellipsizing truncates long names with an ellipsis instead of
        // growing the chip.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
