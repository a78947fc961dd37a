package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.PendingMessage
import com.zaltavio.hbzy.chat.smack.SmackImpl

internal class PublishWithOptions(
    private val first: String,
    private val second: String,
    private val third: String,
    private val message: PendingMessage
) : (SmackImpl) -> Unit {
    override fun invoke(smack: SmackImpl) {
        smack.publish(first, second, third, message)
    }
}
