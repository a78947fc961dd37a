package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.messages.MessageCenter
import com.zaltavio.hbzy.mqtt.PushReceiver

/**
 * 系统消息分发：存入消息中心的分类概要，并作为推送消息交给推送处理者提示用户
 */
class MessageDispatcher private constructor() {
    /**
     * Null until set. Passing null turns pushing off again.
     */
    private var pushProcessor: PushReceiver? = null

    fun setPushProcessor(processor: PushReceiver?) {
        pushProcessor = processor
    }

    private fun dispatchMessages(messages: List<IMSystemMessage>) {
        // Always saved to the message center. Push notification happens only when a processor is
        // set.
        MessageCenter.saveMessage(messages.map { it.toMessageSummaryObject() })
        val processor = pushProcessor ?: return
        messages.forEach { processor.onPushMessage(it.toPushMessage()) }
    }

    companion object {
        /**
         * The one shared instance, so the push processor set here serves every dispatch.
         */
        val instance = MessageDispatcher()

        fun dispatch(messages: List<IMSystemMessage>) {
            instance.dispatchMessages(messages)
        }
    }
}
