package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.SmackImpl

internal class SendChat(
    private val msg: ChatMessage
) : (SmackImpl) -> Unit {
    override fun invoke(smack: SmackImpl) {
        smack.receiveNewMessage(msg)
    }
}
