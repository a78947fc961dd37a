package com.ixmelor.android.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 服务器与即时消息使用的时间格式 yyyy-MM-dd HH:mm:ss
 */
object DateUtils {
    /**
     * Locale.CHINA keeps digits and separators fixed whatever the device locale. nowCompact uses
     * its own compact pattern instead.
     */
    private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /** 每次新建：SimpleDateFormat 不能在线程间共用 */
    @JvmStatic
    fun getDefaultFormat(): DateFormat = SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA)

    @JvmStatic
    fun now(): Date = Date()

    /** 以默认格式写出时间 */
    @JvmStatic
    fun rebuildTime(date: Date): String = getDefaultFormat().format(date)

    /** 消息时间：默认格式 */
    @JvmStatic
    fun toDisplayDateTime(date: Date): String = rebuildTime(date)

    /** 到毫秒的紧凑时间 yyyyMMddHHmmssSSS（新消息的编号） */
    @JvmStatic
    fun nowCompact(): String = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(Date())
}
