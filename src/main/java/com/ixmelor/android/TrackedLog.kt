package com.ixmelor.android

/**
 * LogTracker记录的日志
 */
open class TrackedLog(val startAt: Long)

/**
 * params and headers may be null. url and body never are.
 */
class TrackedHttpLog(startAt: Long, val consumed: Long, val url: String,
                     val params: Map<String, String>?, val headers: Map<String, String>?, val body: String) : TrackedLog(startAt)

class TrackedMinaLog(startAt: Long, val xml: String, val receiver: Boolean) : TrackedLog(startAt)

class TrackedMqttLog(startAt: Long, val json: String) : TrackedLog(startAt)

class TrackedExceptionLog(startAt: Long, val stack: String) : TrackedLog(startAt)
