package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackImpl

internal class EditRecord(
    private val first: String,
    private val second: String,
    private val third: String
) : (SmackImpl) -> Unit {
    override fun invoke(smack: SmackImpl) {
        smack.editRecord(first, second, third)
    }
}
