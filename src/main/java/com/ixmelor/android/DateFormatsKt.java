package com.ixmelor.android;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@kotlin.Metadata(mv = {1, 1, 11}, d1 = "\0\"\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\t\n\u0002\b\u0002\u001a\n\u0010\u0004\u001a\u00020\u0005*\u00020\u0006\u001a\r\u0010\u0007\u001a\u00020\u0001*\u00020\bH\u0086\b\u001a\r\u0010\t\u001a\u00020\b*\u00020\nH\u0086\b\u001a\f\u0010\u000b\u001a\u0004\u0018\u00010\u0006*\u00020\u0005\"\u0011\u0010\0\u001a\u00020\u0001\u00a2\u0006\b\n\0\u001a\u0004\b\u0002\u0010\u0003\u00a8\u0006\f", d2 = {"DEFAULT_DATE_FORMATTER", "Ljava/text/DateFormat;", "getDEFAULT_DATE_FORMATTER", "()Ljava/text/DateFormat;", "toAppLogObject", "Lcom/zaltavio/base/database/AppLogObject;", "Lcom/ixmelor/android/TrackedLog;", "toDateFormatter", "", "toDateString", "", "toTrackedLog", "mobdits_release"})
public final class DateFormatsKt {
    private static final DateFormat DEFAULT_DATE_FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static final DateFormat getDEFAULT_DATE_FORMATTER() {
        return DEFAULT_DATE_FORMATTER;
    }
}
