package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackImpl

internal class SendMessageAction(
        private val arg1: String,
        private val arg2: String,
        private val arg3: String
) : (SmackImpl) -> Unit {

    override fun invoke(client: SmackImpl) {
        sendMessage(client)
    }

    /**
     * 发送消息
     */
    private fun sendMessage(client: SmackImpl) {
        client.sendMsgRet(arg1, arg2, arg3)
    }
}
