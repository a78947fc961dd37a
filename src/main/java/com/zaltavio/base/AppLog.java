/*
 * Records timestamped step messages in a static list, and on flush logs each step's offset from
 * the first record and from the one before it, then empties the list. While isEnabled returns
 * false, record and flush both return at once, so nothing is stored or logged.
 */
package com.zaltavio.base;

import java.util.ArrayList;

public class AppLog
{
    private static boolean isEnabled()
    {
        return false;
    }

    private static void log(String tag, String msg)
    {
    }

    /**
     * A shared static list kept in insertion order, which flush relies on for its deltas.
     */
    private static ArrayList<TimeRecord> records = new ArrayList<>();

    private static class TimeRecord
    {
        final long timestamp;
        final String message;

        TimeRecord(long timestamp, String message)
        {
            this.timestamp = timestamp;
            this.message = message;
        }

        // Time elapsed since the first record and since the previous one.
        public String format(TimeRecord prev, TimeRecord last)
        {
            return String.valueOf(timestamp - prev.timestamp) + "ms >>> [" +
                String.valueOf(timestamp - last.timestamp) + "ms] >>> " + message;
        }
    }

    public static void record(String msg)
    {
        if (!isEnabled())
        {
            return;
        }

        log("TimeRecorder", "record: " + msg);
        records.add(new TimeRecord(System.currentTimeMillis(), msg));
    }

    /** 应用就绪：输出启动各步的用时并清空记录 */
    public static void onAppReady()
    {
        record("app ready");
        flush();
        // This runs even when flush returned early, so records never carry over to a later flush.
        clear();
    }

    public static void clear()
    {
        records.clear();
    }

    public static void flush()
    {
        if (!isEnabled())
        {
            return;
        }

        int size = records.size();
        // At least two records are needed. With records at 100 and 250 ms, one line is logged:
        // "150ms >>> [150ms] >>> msg".
        if (size <= 1)
        {
            return;
        }

        TimeRecord first = records.get(0);
        for (int i = 1; i < size; i++)
        {
            log("TimeRecorder", records.get(i).format(first, records.get(i - 1)));
        }
        clear();
    }
}
