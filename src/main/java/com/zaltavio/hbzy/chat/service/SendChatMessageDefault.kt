/*
 * Defers a sendFileMessageWithType call until a SmackClient invokes it, then passes the
 * destination strings, the ChatMessage and the attachments string unchanged. It differs from
 * SendChatMessageTo only in which client method it calls.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.SmackClient

internal class SendChatMessageDefault(
    private val dstUser: String,
    private val dstSvr: String,
    private val chatMessage: ChatMessage,
    private val attachments: String
) : (SmackClient) -> Unit {
    override fun invoke(smack: SmackClient) {
        // The last parameter keeps its default value.
        smack.sendFileMessageWithType(dstUser, dstSvr, chatMessage, attachments)
    }
}
