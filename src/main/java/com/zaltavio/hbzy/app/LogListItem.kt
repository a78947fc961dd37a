/*
 * Renders one TrackedLog as a RecyclerView row for FastAdapter, picking one of four sections in a
 * single shared layout by the log's runtime subtype. bindView passes through bindLog to one of
 * four bind methods. Each of these hides the other three sections, fills its own labels with times
 * formatted by the shared formatter, collapses its detail text and attaches a click handler to its
 * detail toggle. LogViewHolder looks up every view once per holder, and unbindView clears part of
 * the text before the holder is reused.
 */
package com.zaltavio.hbzy.app

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixmelor.android.TrackedExceptionLog
import com.ixmelor.android.TrackedHttpLog
import com.ixmelor.android.TrackedLog
import com.ixmelor.android.TrackedMinaLog
import com.ixmelor.android.TrackedMqttLog
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.utils.DateFormatsKt
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.Date

/**
 * Read once when the file-level class is initialised and shared by every item for all timestamp
 * formatting.
 */
private val DEFAULT_DATE_FORMATTER = DateFormatsKt.getDEFAULT_DATE_FORMATTER()

class LogListItem(val log: TrackedLog)
    : AbstractItem<LogListItem, LogListItem.LogViewHolder>() {
        override fun getLayoutRes() = R.layout.app_log_list_item
        // The layout id doubles as the view type, so all four log kinds share one holder pool. A
        // holder bound to one kind can later be reused for another, which is why each bind method
        // resets the visibility of all four sections.
        override fun getType() = R.layout.app_log_list_item
        override fun getViewHolder(view: View): LogViewHolder = LogViewHolder(view)
        // Calls the superclass first, then binds only when the holder is non-null; a null holder
        // is ignored.
        override fun bindView(holder: LogViewHolder?, payloads: MutableList<Any>?) {
            super.bindView(holder, payloads)
            if (holder != null) {
                bindLog(log, holder)
            }
        }

        // Clears the HTTP time and detail strings and the MINA and MQTT detail strings when the
        // row is released; the next bindView writes fresh values before the row is shown again.
        override fun unbindView(holder: LogViewHolder?) {
            super.unbindView(holder)
            if (holder != null) {
                holder.httpDetail.text = null
                holder.httpRequestTime.text = null
                holder.httpResponseTime.text = null
                holder.httpConsumeTime.text = null
                holder.minaDetail.text = null
                holder.mqttDetail.text = null
            }
        }

        // Dispatches on the runtime subtype, testing the branches in the order written.
        private fun bindLog(log: TrackedLog, holder: LogViewHolder) {
            when (log) {
                is TrackedHttpLog -> bindHttpLog(log, holder)
                is TrackedMqttLog -> bindMqttLog(log, holder)
                is TrackedMinaLog -> bindMinaLog(log, holder)
                is TrackedExceptionLog -> bindExceptionLog(log, holder)
            }
        }

        private fun bindHttpLog(log: TrackedHttpLog, holder: LogViewHolder) {
            holder.mqttItem.visibility = View.GONE
            holder.minaItem.visibility = View.GONE
            holder.exceptionItem.visibility = View.GONE

            holder.httpItem.visibility = View.VISIBLE

            holder.httpUrl.text = log.url
            // Times are epoch milliseconds: with startAt 1000 and consumed 250, the request line
            // formats 1000 and the response line formats the derived 1250.
            holder.httpRequestTime.text = "请求时间: " + TimeUtils.date2String(Date(log.startAt), DEFAULT_DATE_FORMATTER)
            holder.httpResponseTime.text = "响应时间: " + TimeUtils.date2String(Date(log.startAt + log.consumed), DEFAULT_DATE_FORMATTER)
            holder.httpConsumeTime.text = "请求耗时: ${log.consumed} ms"
            // Resets the toggle label here, and the detail is hidden below, so every rebind starts
            // collapsed whatever state the recycled holder was left in.
            holder.httpDetailToggle.text = "显示详情"
            // Writes a headers block and a params block, each only when its map is non-null and
            // non-empty, then always the body. For headers a=1 and no params, the text starts with
            // a newline, the header label, a line break, then a=1 and another line break, followed
            // by the body block.
            holder.httpDetail.text = buildString {

                val headers = log.headers
                if (headers != null && headers.isNotEmpty()) {
                    append("\n头部信息:")
                    appendln()
                    for ((key, value) in headers) {
                        append("$key=$value")
                        appendln()
                    }
                }

                val params = log.params
                if (params != null && params.isNotEmpty()) {
                    append("\n请求参数:")
                    appendln()
                    for ((key, value) in params) {
                        append("$key=$value")
                        appendln()
                    }
                }

                append("\n返回结果:")
                appendln()
                append(log.body)
                appendln()
            }
            holder.httpDetail.visibility = View.GONE

            // Each bind replaces the previous listener. On every click it creates a
            // ToggleDetailSecond for this holder and invokes it with the coroutine scope and the
            // clicked view.
            holder.httpDetailToggle.onClick { v -> ToggleDetailSecond(holder).invoke(this, v) }
        }

        private fun bindMinaLog(log: TrackedMinaLog, holder: LogViewHolder) {
            holder.minaItem.visibility = View.VISIBLE

            holder.mqttItem.visibility = View.GONE
            holder.httpItem.visibility = View.GONE
            holder.exceptionItem.visibility = View.GONE

            holder.minaMessageAt.text =
                    buildString {
                        // The label depends on direction: receiver true picks the receive-time
                        // label, false the send-time label.
                        append(if (log.receiver) "接收时间:" else "发送时间:")
                        append(" ")
                        append(TimeUtils.date2String(Date(log.startAt), DEFAULT_DATE_FORMATTER))
                    }
            // The raw xml is shown unchanged as the detail, hidden until toggled.
            holder.minaDetail.text = log.xml
            holder.minaDetail.visibility = View.GONE

            // Replaces any earlier listener; each click invokes a new ToggleDetailThird built from
            // this holder.
            holder.minaDetailToggle.onClick { v -> ToggleDetailThird(holder).invoke(this, v) }
        }

        private fun bindMqttLog(log: TrackedMqttLog, holder: LogViewHolder) {
            holder.minaItem.visibility = View.GONE
            holder.httpItem.visibility = View.GONE
            holder.exceptionItem.visibility = View.GONE

            holder.mqttItem.visibility = View.VISIBLE
            holder.mqttMessageAt.text = "接收时间: " + TimeUtils.date2String(Date(log.startAt), DEFAULT_DATE_FORMATTER)
            // The raw json is shown unchanged as the detail, hidden until toggled.
            holder.mqttDetail.text = log.json
            holder.mqttDetail.visibility = View.GONE

            // Replaces any earlier listener; each click invokes a new ToggleDetailFourth built
            // from this holder.
            holder.mqttDetailToggle.onClick { v -> ToggleDetailFourth(holder).invoke(this, v) }
        }


        @SuppressLint("SetTextI18n")
        private fun bindExceptionLog(log: TrackedExceptionLog, holder: LogViewHolder) {
            holder.httpItem.visibility = View.GONE
            holder.minaItem.visibility = View.GONE
            holder.mqttItem.visibility = View.GONE

            holder.exceptionItem.visibility = View.VISIBLE
            holder.exceptionMessageAt.text = "发生时间: " + TimeUtils.date2String(Date(log.startAt), DEFAULT_DATE_FORMATTER)
            // The stack text is stored but hidden until the toggle is used.
            holder.exceptionDetail.text = log.stack
            holder.exceptionDetail.visibility = View.GONE

            // Replaces any earlier listener; each click invokes a new ToggleDetailFirst built from
            // this holder.
            holder.exceptionDetailToggle.onClick { v -> ToggleDetailFirst(holder).invoke(this, v) }
        }

        // Resolves every view once when the holder is created. Each cast throws if an id is
        // missing from the layout or names a view of another type, so the layout must contain all
        // nineteen ids.
        class LogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val httpItem = view.findViewById<View>(R.id.httpItem) as ViewGroup
            val httpUrl: TextView = view.findViewById<View>(R.id.url) as TextView
            val httpRequestTime: TextView = view.findViewById<View>(R.id.requestTime) as TextView
            val httpResponseTime: TextView = view.findViewById<View>(R.id.responseTime) as TextView
            val httpConsumeTime: TextView = view.findViewById<View>(R.id.consumeTime) as TextView
            val httpDetailToggle: TextView = view.findViewById<View>(R.id.httpDetailToggle) as TextView
            val httpDetail: TextView = view.findViewById<View>(R.id.httpDetail) as TextView

            val minaItem: ViewGroup = view.findViewById<View>(R.id.minaItem) as ViewGroup
            val minaMessageAt: TextView = view.findViewById<View>(R.id.minaMessageAt) as TextView
            val minaDetailToggle: TextView = view.findViewById<View>(R.id.minaDetailToggle) as TextView
            val minaDetail: TextView = view.findViewById<View>(R.id.minaDetail) as TextView
            val mqttItem: ViewGroup = view.findViewById<View>(R.id.mqttItem) as ViewGroup
            val mqttMessageAt: TextView = view.findViewById<View>(R.id.mqttMessageAt) as TextView
            val mqttDetailToggle: TextView = view.findViewById<View>(R.id.mqttDetailToggle) as TextView
            val mqttDetail: TextView = view.findViewById<View>(R.id.mqttDetail) as TextView
            val exceptionItem = view.findViewById<View>(R.id.exceptionItem) as ViewGroup
            val exceptionMessageAt: TextView = view.findViewById<View>(R.id.exceptionMessageAt) as TextView
            val exceptionDetailToggle: TextView = view.findViewById<View>(R.id.exceptionDetailToggle) as TextView
            val exceptionDetail: TextView = view.findViewById<View>(R.id.exceptionDetail) as TextView
        }
    }
