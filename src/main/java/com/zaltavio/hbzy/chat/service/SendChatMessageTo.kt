/*
 * Defers a sendFileMessage call until invoked with a SmackClient, then forwards the destination
 * user and server strings, the ChatMessage and the attachments string in constructor order.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.SmackClient

internal class SendChatMessageTo(
    private val dstUser: String,
    private val dstSvr: String,
    private val chatMessage: ChatMessage,
    private val attchMents: String
) : (SmackClient) -> Unit {
    override fun invoke(smack: SmackClient) {
        smack.sendFileMessage(dstUser, dstSvr, chatMessage, attchMents)
    }
}
