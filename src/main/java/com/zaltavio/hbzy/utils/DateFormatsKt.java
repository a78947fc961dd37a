package com.zaltavio.hbzy.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@kotlin.Metadata(mv = {1, 1, 11}, d1 = "\0,\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\b\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0010\t\n\u0002\b\u0002\n\u0002\u0010\u0006\n\0\u001a\r\u0010\u0006\u001a\u00020\u0007*\u00020\bH\u0086\b\u001a\u0015\u0010\t\u001a\u00020\b*\u00020\b2\u0006\u0010\n\u001a\u00020\u0007H\u0086\b\u001a\r\u0010\t\u001a\u00020\b*\u00020\u0007H\u0086\b\u001a\u0017\u0010\u000b\u001a\u0004\u0018\u00010\b*\u00020\f2\u0006\u0010\r\u001a\u00020\u0001H\u0086\b\u001a\r\u0010\u000e\u001a\u00020\u0001*\u00020\fH\u0086\b\u001a\r\u0010\u000f\u001a\u00020\f*\u00020\u0010H\u0086\b\u001a\r\u0010\u0011\u001a\u00020\f*\u00020\bH\u0086\b\u001a\u0015\u0010\u0011\u001a\u00020\f*\u00020\b2\u0006\u0010\r\u001a\u00020\u0001H\u0086\b\u001a\r\u0010\u0012\u001a\u00020\f*\u00020\u0013H\u0086\b\u001a\r\u0010\u0012\u001a\u00020\f*\u00020\u0007H\u0086\b\u001a\r\u0010\u0012\u001a\u00020\f*\u00020\u0010H\u0086\b\"\u0011\u0010\0\u001a\u00020\u0001\u00a2\u0006\b\n\0\u001a\u0004\b\u0002\u0010\u0003\"\u0011\u0010\u0004\u001a\u00020\u0001\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0003\u00a8\u0006\u0014"
            , d2 = {"DASH_DATE_FORMATTER", "Ljava/text/DateFormat;",
        "getDASH_DATE_FORMATTER", "()Ljava/text/DateFormat;", "DEFAULT_DATE_FORMATTER",
        "getDEFAULT_DATE_FORMATTER", "dayOfMonth", "", "Ljava/util/Date;", "somedayAgo", "count", "toDate", "",
        "format", "toDateFormatter", "toDateString", "", "toDisplayString", "toMemorySize", "", "hbzy_hbzyRelease"})
public final class DateFormatsKt {
    private static final DateFormat DEFAULT_DATE_FORMATTER = (DateFormat) (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
    private static final DateFormat DASH_DATE_FORMATTER = (DateFormat) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    public static final DateFormat getDEFAULT_DATE_FORMATTER() {
        return DEFAULT_DATE_FORMATTER;
    }

    public static final DateFormat getDASH_DATE_FORMATTER() {
        return DASH_DATE_FORMATTER;
    }

}
