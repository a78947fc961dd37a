/*
 * Holds two strings and, once invoked with a SmackClient, passes them in order to getUserConfig.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackClient

internal class CancelPair(
    private val first: String,
    private val second: String
) : (SmackClient) -> Unit {
    override fun invoke(smack: SmackClient) {
        smack.getUserConfig(first, second)
    }
}
