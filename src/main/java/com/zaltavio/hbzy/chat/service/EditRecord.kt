/*
 * Defers a sendClubFileListRequest call until a SmackClient is supplied, then forwards the three
 * captured strings unchanged and in order.
 */
package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.smack.SmackClient

internal class EditRecord(
    private val first: String,
    private val second: String,
    private val third: String
) : (SmackClient) -> Unit {
    override fun invoke(smack: SmackClient) {
        smack.sendClubFileListRequest(first, second, third)
    }
}
