package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackImpl

internal class UpdateRecord(
    private val first: String,
    private val second: String
) : (SmackImpl) -> Unit {
    override fun invoke(smack: SmackImpl) {
        smack.updateRecord(first, second)
    }
}
