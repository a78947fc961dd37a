/*
 * Makes the same sendUserUnreadMsgCountRequest call as ForwardThreeFields, forwarding its three
 * captured strings in order when invoked with a SmackClient.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackClient

internal class RemoveTriple(
    private val first: String,
    private val second: String,
    private val third: String
) : (SmackClient) -> Unit {
    override fun invoke(smack: SmackClient) {
        smack.sendUserUnreadMsgCountRequest(first, second, third)
    }
}
