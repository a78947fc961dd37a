/*
 * Records network traffic, messaging events and exceptions in two places: an append-only text file
 * in the cache directory and a bounded in-memory list that a single listener can watch. Each
 * tracking method checks the persisted tracking flag first. It then builds a text block with a
 * separator and a timestamp, passes a typed record to the in-memory store, and appends the block
 * to the file. The flag starts false and only reflects the saved preference once init has run. As
 * a Timber tree, log also appends every Timber call to the same file.
 */
package com.ixmelor.android

import android.preference.PreferenceManager
import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.github.salomonbrys.kotson.jsonObject
import org.dom4j.io.OutputFormat
import org.dom4j.io.SAXReader
import org.dom4j.io.XMLWriter
import org.json.JSONArray
import org.json.JSONObject
import org.xml.sax.InputSource
import timber.log.Timber
import java.io.File
import java.io.StringReader
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.LinkedList

object LogTracker : Timber.Tree() {

    /**
     * Shared by every timestamp line; used with TimeUtils.millis2String to render epoch
     * milliseconds.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private var tracking = false
    private val APP_EXTERNAL_STORAGE_ROOT by lazy { CacheDirProvider() }
    /**
     * Lazy, so the cache directory is created on first access only, by whichever call first
     * touches a log file.
     */
    private val APP_EXTERNAL_CACHE_ROOT by lazy {
        "$APP_EXTERNAL_STORAGE_ROOT${File.separator}cache".apply {
            FileUtils.createOrExistsDir(this)
        }
    }

    private fun getLogFile(): File = File(APP_EXTERNAL_CACHE_ROOT, "android_mobile_app_request.log")

    /**
     * Returns a fresh copy of the log under a .txt name, deleting any earlier copy first; if no
     * log exists yet, the copy is empty.
     */
    fun getLog(): File {
        val f = File(APP_EXTERNAL_CACHE_ROOT, "android_mobile_app_request_log.txt")
        FileUtils.createFileByDeleteOldFile(f)
        f.writeText(getLogFile().let { if (it.exists()) it.readText() else "" })
        return f
    }

    /**
     * Message with priority. You can add stack trace.
     *
     * @param priority  Log level. See [Log] for constants.
     * @param tag       Tag for the log.
     * @param message   Message to log.
     * @param throwable An exception to log.
     */
    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        // Without a throwable the string template writes the literal "null", as it also does for a
        // null tag.
        val exceptionContent = if (throwable != null) Log.getStackTraceString(throwable) else null
        // Runs whether or not tracking is on, so Timber output reaches the file even when the
        // tracking methods are silent.
        appendToLogFile("$priority $tag $message $exceptionContent\n")
    }

    private fun appendToLogFile(text: String) {
        getLogFile().also {
            // If the file can neither be found nor created, the text is dropped silently.
            if (FileUtils.createOrExistsFile(it)) {
                it.appendText(text)
            }
        }
    }

    private fun writeLog(content: String) {
        appendToLogFile(content)
    }

    /**
     * Both branches yield Unit, so callers get nothing back; startAt must be in epoch
     * milliseconds, because the response time is taken here and subtracted from it.
     */
    fun httpRequest(
        startAt: Long,
        url: String,
        params: Map<String, String>?,
        headers: Map<String, String>?,
        body: String?
    ) = if (tracking) {
        val responseAt = System.currentTimeMillis()
        val content = StringBuilder().apply {

            append("\n\n")
            append("=".repeat(40))
            appendln()

            append(url)
            appendln()

            append("Request  at: ${TimeUtils.millis2String(startAt, dateFormatter)}")
            appendln()

            append("Response at: ${TimeUtils.millis2String(responseAt, dateFormatter)}")
            appendln()

            // Example: startAt 1000 and responseAt 1350 give "Consumed: 350 ms".
            val timeConsumed = responseAt - startAt
            append("Consumed: $timeConsumed ms")
            appendln()

            if (headers != null && headers.isNotEmpty()) {
                append("\nheaders:")
                appendln()
                headers.forEach {
                    append("${it.key}=${it.value}")
                    appendln()
                }
            }

            if (params != null && params.isNotEmpty()) {
                append("\nparams:")
                appendln()
                params.forEach {
                    append("${it.key}=${it.value}")
                    appendln()
                }
            }

            append("\nresponse:")
            appendln()
            // The file shows the placeholder for both null and empty bodies, but the record below
            // uses it only for null, so an empty body is stored as an empty string.
            if (body.isNullOrEmpty()) {
                append("response empty or ignored.")
                appendln()
            } else {
                append(body)
                appendln()
            }

            val log = TrackedHttpLog(
                startAt, timeConsumed, url,
                params, headers,
                if (body == null)
                    "response empty or ignored."
                else body
            )
            // Called inside the builder block, so the in-memory record is added before the text
            // reaches the file.
            saveLogToDatabase(log)

        }.toString()
        writeLog(content)
    } else Unit

    fun receiveMinaMessage(xml: String) {
        if (tracking) {
            val now = System.currentTimeMillis()
            val content = StringBuilder().apply {

                append("\n\n")
                append("=".repeat(40))
                appendln()

                append("receive mina message at: ${TimeUtils.millis2String(now, dateFormatter)}")
                appendln()

                // Falls back to the raw string if it cannot be parsed, so malformed XML is still
                // logged.
                val formatXml = xml.formatXml()
                append(formatXml)
                appendln()
                // The final flag marks direction: true here for received messages, false in
                // sendMinaMessage.
                saveLogToDatabase(TrackedMinaLog(now, formatXml, true))
            }.toString()
            writeLog(content)
        }
    }

    fun mqttMessage(topic: String?, message: String?) {
        if (tracking) {
            val now = System.currentTimeMillis()
            val content = StringBuilder().apply {

                append("\n\n")
                append("=".repeat(40))
                appendln()


                append("receive mqtt message at: ${TimeUtils.millis2String(now, dateFormatter)}")
                appendln()

                append("to $topic")
                appendln()
                // A null message still writes the header and topic to the file, but no record is
                // stored.
                message?.let {
                    val formatJson = it.formatJson()
                    append(formatJson)
                    appendln()
                    saveLogToDatabase(TrackedMqttLog(now, formatJson))
                }
            }.toString()
            writeLog(content)
        }
    }

    fun mqttConnectMessage(connectInfo: String, resultMessage: String) {
        if (tracking) {
            val now = System.currentTimeMillis()
            // Wraps the connection details in a JSON object so they go through the same
            // pretty-printing and record type as ordinary messages.
            val jsonLog =
                jsonObject(
                    "at" to TimeUtils.millis2String(now, dateFormatter),
                    "info" to connectInfo,
                    "message" to resultMessage
                ).toString()

            val content = StringBuilder().apply {

                append("\n\n")
                append("=".repeat(40))
                appendln()

                val formatJson = jsonLog.formatJson()
                append(formatJson)
                appendln()
                saveLogToDatabase(TrackedMqttLog(now, formatJson))
            }.toString()
            writeLog(content)
        }
    }

    fun sendMinaMessage(xml: String) {
        if (tracking) {
            val now = System.currentTimeMillis()
            val content = StringBuilder().apply {

                append("\n\n")
                append("=".repeat(40))
                appendln()

                append("send mina message at: ${TimeUtils.millis2String(now, dateFormatter)}")
                appendln()

                val formatXml = xml.formatXml()
                append(formatXml)
                appendln()
                saveLogToDatabase(TrackedMinaLog(now, formatXml, false))
            }.toString()
            writeLog(content)
        }
    }

    fun exceptionReport(throwable: Throwable) {
        if (tracking) {
            val now = System.currentTimeMillis()
            val err = Log.getStackTraceString(throwable)
            val content = StringBuilder().apply {

                append("\n\n")
                append("=".repeat(40))
                appendln()

                append("exception at: ${TimeUtils.millis2String(now, dateFormatter)}")
                appendln()

                append(err)
                appendln()
                saveLogToDatabase(TrackedExceptionLog(now, err))
            }.toString()
            writeLog(content)
        }
    }

    /**
     * Any parse or write failure, of any Throwable type, returns the input unchanged.
     */
    private fun String.formatXml(): String {
        return try {
            val format = OutputFormat.createPrettyPrint()
            val reader = SAXReader()
            // external entities in logged messages are never resolved
            reader.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            val doc = reader.read(StringReader(this))
            val sw = StringWriter()
            val xw = XMLWriter(sw, format)
            xw.write(doc)
            sw.toString()

        } catch (e: Throwable) {
            this
        }
    }

    private fun String.formatJson(): String {
        return try {
            val trim = trim()
            // The first non-blank character picks object or array parsing; the untrimmed string is
            // parsed, with an indent of 4 spaces, and any failure returns the input as is.
            if (trim.startsWith("{")) {
                JSONObject(this).toString(4)
            } else {
                JSONArray(this).toString(4)
            }
        } catch (e: Throwable) {
            this
        }
    }

    private fun saveLogToDatabase(trackedHttpLog: TrackedLog) {
        saveLogInMemory(trackedHttpLog)

    }

    /**
     * Once the list holds more than 100 entries it is cut to the newest 80 before adding. For
     * example, 101 entries drop 21, leaving 80 and then 81 after the add.
     */
    private fun saveLogInMemory(trackedLog: TrackedLog) {
        var trimmed = false
        if (logs.size > 100) {
            trimmed = true
            val newList = logs.drop(logs.size - 80)
            logs.clear()
            logs.addAll(newList)
        }
        logs.add(trackedLog)
        // After a trim the listener gets null instead of the new entry, the same signal cleanLog
        // sends when the whole list changes.
        logChangedListener?.onLogChanged(if (trimmed) null else trackedLog)
    }

    private val logs = LinkedList<TrackedLog>()

    private var logChangedListener: LogChangedListener? = null

    fun setLogChangedListener(logChangedListener: LogChangedListener?) {
        this.logChangedListener = logChangedListener
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions and trims.
     */
    fun getLogs(): LinkedList<TrackedLog> = logs

    fun isTracking(): Boolean = tracking

    /**
     * Flips the flag and persists it under the same key that init reads, so the choice survives
     * restarts.
     */
    fun toggleTrack() {
        tracking = !tracking
        MobDits.app.apply {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("APP_TR", tracking).apply()
        }
        Timber.d("LogTracker tracking ? $tracking")
    }

    /**
     * Must run before tracking can take effect; until then the flag stays false, and it defaults
     * to false when nothing was saved.
     */
    fun init() {
        MobDits.app.apply {
            PreferenceManager.getDefaultSharedPreferences(this).also {
                tracking = it.getBoolean("APP_TR", false)
            }
        }
    }

    /**
     * Deletes the file and empties the list, then sends the listener null so it knows the list was
     * emptied.
     */
    fun cleanLog() {
        FileUtils.delete(getLogFile())
        logs.clear()
        logChangedListener?.onLogChanged(null)
    }

    interface LogChangedListener {
        /**
         * Receives the added record, or null when the list was trimmed or cleared.
         */
        fun onLogChanged(newLog: TrackedLog?)
    }
}
