/*
 * Holds one process-wide, trimmed and lower-cased filter and tests text against it. An empty
 * filter or "close" matches nothing, "*" or "open" matches any non-empty text, and otherwise each
 * comma-separated entry matches as a substring. isEnabled only checks for a non-empty filter, so
 * "close" still counts as enabled.
 */
package com.ixmelor.android;

import android.text.TextUtils;

public class LogFilter {

    private static final LogFilter instance = new LogFilter();

    public static LogFilter getInstance() {
        return instance;
    }

    private String filter;

    private LogFilter() {
    }

    public void setFilter(String str) {
        if (str != null) {
            this.filter = str.trim().toLowerCase();
        } else {
            this.filter = null;
        }
    }

    public boolean matches(String str) {
        if (TextUtils.isEmpty(filter) || "close".equalsIgnoreCase(filter) || TextUtils.isEmpty(str)) {
            return false;
        }
        if ("*".equals(filter) || "open".equalsIgnoreCase(filter)) {
            return true;
        }

        String[] filters = filter.split(",");
        for (String s : filters) {
            // str itself is not lower-cased, so an entry matches only text already in lower case.
            if (str.contains(s.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnabled() {
        return ! TextUtils.isEmpty(filter);
    }


}
