/*
 * Maps a positional group row onto a ClubEntity, copying id, name, time, avatar and last message;
 * only the id gets an empty default, the others stay null when absent.
 */
package com.zaltavio.hbzy.chat

import com.zaltavio.hbzy.group.entities.ClubEntity
import org.jetbrains.anko.db.RowParser

class ChatGroupParser : RowParser<ClubEntity> {
    override fun parseRow(columns: Array<Any?>): ClubEntity {
        val gid = columns[0]?.toString() ?: ""
        val groupType = columns[1]?.toString()?.toInt() ?: 0
        val name = columns[2]?.toString()
        val time = columns[3]?.toString()
        val avatar = columns[4]?.toString()
        val lastMessage = columns[5]?.toString()

        return ClubEntity().also {
            it.clubid = gid
            // Type 1 maps to 0001 and every other value to 0002.
            it.clubtype = if (groupType == 1) "0001" else "0002"
            it.clubname = name
            it.creattime = time
            it.icon = avatar
            it.clubnote = lastMessage
        }
    }
}
