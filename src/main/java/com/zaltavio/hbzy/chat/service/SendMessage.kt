/*
 * When invoked with a SmackClient, forwards the four captured strings to getClubFile in
 * constructor order. Nothing is sent before invoke runs.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackClient

internal class SendMessage(
    private val dstUser: String,
    private val dstSvr: String,
    private val messageType: String,
    private val messageContent: String
) : (SmackClient) -> Unit {
    override fun invoke(smack: SmackClient) {
        smack.getClubFile(dstUser, dstSvr, messageType, messageContent)
    }
}
