/*
 * Captures three strings and a PendingMessage, then passes them all to getClunFiles only when
 * invoked with a SmackClient, so it can be queued as a client action.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.PendingMessage
import com.zaltavio.hbzy.chat.smack.SmackClient

internal class SendMessageWithEntityAction(
        private val arg1: String,
        private val arg2: String,
        private val arg3: String,
        private val entity: PendingMessage
) : (SmackClient) -> Unit {

    override fun invoke(client: SmackClient) {
        sendMessageWithEntity(client)
    }

    /**
     * 发送消息
     */
    private fun sendMessageWithEntity(client: SmackClient) {
        client.getClunFiles(arg1, arg2, arg3, entity)
    }
}
