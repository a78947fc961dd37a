package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackImpl

internal class SendMessage(
    private val dstUser: String,
    private val dstSvr: String,
    private val messageType: String,
    private val messageContent: String
) : (SmackImpl) -> Unit {
    override fun invoke(smack: SmackImpl) {
        smack.sendFileMessageWithType(dstUser, dstSvr, messageType, messageContent)
    }
}
