/*
 * Captures three strings and a PendingMessage, and hands all four to deleteClubFile in constructor
 * order when invoked with a SmackClient. Nothing reaches the client at construction.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.PendingMessage
import com.zaltavio.hbzy.chat.smack.SmackClient

internal class PublishWithOptions(
    private val first: String,
    private val second: String,
    private val third: String,
    private val message: PendingMessage
) : (SmackClient) -> Unit {
    override fun invoke(smack: SmackClient) {
        smack.deleteClubFile(first, second, third, message)
    }
}
