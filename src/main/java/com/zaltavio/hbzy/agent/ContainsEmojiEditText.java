/*
 * Edit box that rejects inserted text containing characters outside an allowed set, the emoji case
 * named in its toast. A text watcher saves the text and cursor before each change and checks any
 * insertion of two or more chars. On a match it shows a toast, restores the saved text and puts
 * the cursor at the end.
 */
package com.zaltavio.hbzy.agent;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 过滤emoji表情编辑框
 *
 */
public class ContainsEmojiEditText extends EditText {
    private Context context;

    /**
     * cursorPosition and previousText are snapshots from beforeTextChanged; ignoreChange marks the
     * change caused by restoring previousText so the watcher skips it.
     */
    private int cursorPosition;
    private String previousText;
    private boolean ignoreChange;


    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initWatcher();
    }

    /**
     * Scans UTF-16 chars one at a time and returns true at the first one isAllowedChar rejects; an
     * empty string gives false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isAllowedChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    private void initWatcher() {
        this.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!ignoreChange) {
                    cursorPosition = getSelectionEnd();
                    previousText = s.toString();
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreChange) {
                    // Only insertions of two or more chars are checked, so a single inserted char
                    // always passes.
                    if (count >= 2) {//表情符号的字符长度最小为2
                       CharSequence input = s.subSequence(start, start + count);
                        if (containsEmoji(input.toString())) {
                            // Set before setText so the nested callbacks from that call skip the
                            // snapshot and the check; the nested onTextChanged then clears it
                            // again.
                            ignoreChange = true;
                            Toast.makeText(context, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                            ContainsEmojiEditText.this.setText(previousText);

                            CharSequence newText = ContainsEmojiEditText.this.getText();
                            if (newText instanceof Spannable) {
                                Selection.setSelection((Spannable) newText, newText.length());
                            }
                        }
                    }
                } else {
                    ignoreChange = false;
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Surrogate halves 0xD800 to 0xDFFF fall in none of the ranges, so any character written as a
     * surrogate pair, as most emoji are, is rejected, as are control chars other than NUL, tab,
     * line feed and carriage return, and 0xFFFE and 0xFFFF.
     */
    private static boolean isAllowedChar(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

}
