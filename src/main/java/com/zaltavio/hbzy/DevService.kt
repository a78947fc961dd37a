/*
 * Takes intents that carry a numeric typeId and a Base64-encoded JSON string, and decodes the
 * JSON. Its sender and content fields are then sent to MessageDispatcher as system messages.
 * Intents without a positive typeId or with a blank json extra are dropped. JSON that lacks either
 * field is not dispatched.
 */
package com.zaltavio.hbzy

import android.app.IntentService
import android.content.Intent
import com.blankj.utilcode.util.EncodeUtils
import com.ixmelor.android.util.DateUtils
import com.zaltavio.hbzy.chat.service.IMSystemMessage
import com.zaltavio.hbzy.chat.service.MessageDispatcher
import com.zaltavio.hbzy.chat.service.toIMSystemMessage
import com.zaltavio.hbzy.chat.smack.IMRecEntity
import org.json.JSONObject
import timber.log.Timber

/**
 * 后台接口：接收命令并将其中的消息作为系统消息推送。
 */
class DevService : IntentService("DevService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        // A non-numeric typeId becomes null and is rejected below, as are zero and negative
        // values.
        val typeId = intent.getStringExtra("typeId")?.toIntOrNull()
        val json = intent.getStringExtra("json")
        if (typeId == null || typeId <= 0) return
        if (json == null || json.isBlank()) return
        processCommand(CmdData(typeId, json))
    }

    private fun processCommand(command: CmdData) {
        Timber.d(command.toString())
        val data = JsonData(command.json)
        if (data.isValid()) {
            MessageDispatcher.dispatch(data.toIMSystemMessage())
        }
    }

    /**
     * @param typeId 消息类型
     * @param encodedJson Base64JsonString
     */
    private class CmdData(private val typeId: Int, encodedJson: String) {
        val json: String

        init {
            // Decoding in the constructor lets toString and JsonData work on plain JSON text.
            val bytes = EncodeUtils.base64Decode(encodedJson)
            json = String(bytes)
        }

        override fun toString(): String {
            return "CmdData(typeId=$typeId, json=$json)"
        }
    }


    private class JsonData(json: String) {
        private var sender: String = ""
        private var content: String = ""

        init {
            try {
                JSONObject(json).run {
                    sender = optString("sender")
                    content = optString("content")
                }
            } catch (e: Throwable) {
                // Malformed JSON is only logged, so both fields stay empty and isValid returns
                // false.
                Timber.e(e)
            }
        }

        fun isValid(): Boolean {
            return sender.isNotEmpty() && content.isNotEmpty()
        }

        /**
         * 将发送者和内容转换为系统消息列表。
         */
        fun toIMSystemMessage(): List<IMSystemMessage> {
            val imrec = IMRecEntity()
            // The current time in milliseconds serves as the message id, so two messages built in
            // the same millisecond share an id.
            imrec.msgId = DateUtils.now().time.toString()
            imrec.userId = sender
            imrec.sendDate = DateUtils.rebuildTime(DateUtils.now())
            imrec.content = content
            return imrec.toIMSystemMessage()!!
        }
    }
}
