/*
 * When invoked with a SmackClient, forwards all seven captured values to sendMessage in
 * constructor order.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackClient

internal class SendExtended(
    private val dstUser: String,
    private val username: String,
    private val versionNo: String,
    private val startTimeStamp: String?,
    private val endTimeStamp: String?,
    private val startRowNum: Int,
    private val pageSize: Int
) : (SmackClient) -> Unit {
    override fun invoke(smack: SmackClient) {
        // Null timestamps and any Int values, including zero or negative ones, are passed through
        // unchecked.
        smack.sendMessage(dstUser, username, versionNo, startTimeStamp, endTimeStamp, startRowNum, pageSize)
    }
}
