/*
 * Captures three strings now and, when invoked with a SmackClient, passes them to sendMsgRet, so
 * it can be queued as a client action.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackClient

internal class SendMessageAction(
        private val arg1: String,
        private val arg2: String,
        private val arg3: String
) : (SmackClient) -> Unit {

    override fun invoke(client: SmackClient) {
        sendMessage(client)
    }

    /**
     * 发送消息
     */
    private fun sendMessage(client: SmackClient) {
        client.sendMsgRet(arg1, arg2, arg3)
    }
}
