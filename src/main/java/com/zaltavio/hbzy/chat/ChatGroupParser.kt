package com.zaltavio.hbzy.chat

import com.zaltavio.hbzy.DBBean.ClubTable
import org.jetbrains.anko.db.RowParser

class ChatGroupParser : RowParser<ClubTable> {
    override fun parseRow(columns: Array<Any?>): ClubTable {
        val gid = columns[0]?.toString() ?: ""
        val groupType = columns[1]?.toString()?.toInt() ?: 0
        val name = columns[2]?.toString()
        val time = columns[3]?.toString()
        val avatar = columns[4]?.toString()
        val lastMessage = columns[5]?.toString()

        return ClubTable().also {
            it.sessionId = gid
            it.type = if (groupType == 1) "0001" else "0002"
            it.name = name
            it.lastTime = time
            it.avatar = avatar
            it.lastMessage = lastMessage
        }
    }
}
