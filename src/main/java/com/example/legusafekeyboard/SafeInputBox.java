/*
 * Adds no behaviour of its own: both constructors pass straight through to SafeEditText, so it
 * works exactly like that field under another type.
 */
package com.example.legusafekeyboard;

import android.content.Context;
import android.util.AttributeSet;

public class SafeInputBox extends SafeEditText {
    public SafeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeInputBox(Context context, AttributeSet attrs, int popupMode, String popupHint) {
        super(context, attrs, popupMode, popupHint);
    }
}
