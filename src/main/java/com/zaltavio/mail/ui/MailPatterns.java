package com.zaltavio.mail.ui;

import java.util.regex.Pattern;

/** Patterns of the mail screens. */
public final class MailPatterns {
    public static final Pattern EMAIL_ADDRESS = android.util.Patterns.EMAIL_ADDRESS;

    private MailPatterns() {
    }
}
