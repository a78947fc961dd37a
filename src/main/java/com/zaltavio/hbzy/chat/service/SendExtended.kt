package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackImpl

internal class SendExtended(
    private val dstUser: String,
    private val username: String,
    private val versionNo: String,
    private val startTimeStamp: String,
    private val endTimeStamp: String,
    private val startRowNum: Int,
    private val pageSize: Int
) : (SmackImpl) -> Unit {
    override fun invoke(smack: SmackImpl) {
        smack.sendMessage(dstUser, username, versionNo, startTimeStamp, endTimeStamp, startRowNum, pageSize)
    }
}
