// Stand-in for K-9 Mail's com.fsck.k9.helper.StringUtils (here under com.melletix.k9): the called member only.
package com.melletix.k9.helper;

public final class StringUtils {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
