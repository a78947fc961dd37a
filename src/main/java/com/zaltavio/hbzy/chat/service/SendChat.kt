/*
 * Holds one ChatMessage and, when invoked with a SmackClient, passes it to receiveNewMessage.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.SmackClient

internal class SendChat(
    private val msg: ChatMessage
) : (SmackClient) -> Unit {
    override fun invoke(smack: SmackClient) {
        smack.receiveNewMessage(msg)
    }
}
