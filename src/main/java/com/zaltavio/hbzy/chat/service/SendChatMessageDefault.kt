package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.SmackImpl

internal class SendChatMessageDefault(
    private val dstUser: String,
    private val dstSvr: String,
    private val chatMessage: ChatMessage,
    private val attachments: String
) : (SmackImpl) -> Unit {
    override fun invoke(smack: SmackImpl) {
        // The last parameter keeps its default value.
        smack.sendChatMessage(dstUser, dstSvr, chatMessage, attachments)
    }
}
