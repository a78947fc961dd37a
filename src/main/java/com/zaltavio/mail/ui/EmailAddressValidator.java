/*
 * Accepts text as valid when the RFC 822 tokenizer finds at least one token, and replaces invalid
 * text with an empty string.
 */
package com.zaltavio.mail.ui;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

public class EmailAddressValidator implements AutoCompleteTextView.Validator {
    @Override
    public boolean isValid(CharSequence text) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        return tokens.length > 0;
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }
}
