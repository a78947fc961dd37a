// Stand-in for K-9 Mail's com.fsck.k9.helper.Utility (obfuscated com.melletix.k9.helper.r): the called member only.
package com.melletix.k9.helper;

import java.util.regex.Pattern;

public final class Utility {
    private static final Pattern RESPONSE_PREFIX = Pattern.compile("^((re|fw|fwd|aw|wg|转发|回复)\\s*(\\[\\d+\\])?[:：]\\s*)+", Pattern.CASE_INSENSITIVE);

    /** The subject without its reply and forward prefixes ("Re: ", "Fwd: "). */
    public static String stripSubject(String subject) {
        return subject == null ? "" : RESPONSE_PREFIX.matcher(subject).replaceFirst("").trim();
    }
}
