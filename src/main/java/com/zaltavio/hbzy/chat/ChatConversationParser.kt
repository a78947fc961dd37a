/*
 * Turns one positional database row into a ChatConversation whose opposite is a ChatContact built
 * from the first four columns, with the remaining columns giving the newest message, unread count
 * and pin state. The row must keep exactly this column order, since every index is fixed.
 */
package com.zaltavio.hbzy.chat

import com.zaltavio.hbzy.chat.smack.ChatContact
import com.zaltavio.hbzy.chat.smack.ChatConversation
import org.jetbrains.anko.db.RowParser

class ChatConversationParser : RowParser<ChatConversation> {
    override fun parseRow(columns: Array<Any?>): ChatConversation {
        val id = columns[0]?.toString() ?: ""
        val from = columns[1]?.toString() ?: ""
        // Numeric columns are parsed from their text form; null falls back to a default, but
        // non-numeric text makes toInt throw.
        val chatType = columns[2]?.toString()?.toInt() ?: 0
        val avatar = columns[3]?.toString() ?: ""
        val maxId = columns[4]?.toString() ?: ""
        val enable = columns[5]?.toString()?.toInt() ?: 1
        val unread = columns[6]?.toString()?.toInt() ?: 0
        val contentType = columns[7]?.toString() ?: ""
        val senderId = columns[8]?.toString() ?: ""
        val time = columns[9]?.toString() ?: ""
        val content = columns[10]?.toString() ?: ""
        // Any value other than 0, including a null column, marks the conversation as pinned.
        val isStick = columns[11]?.toString()?.toInt() != 0

        val opposite = ChatContact(id).apply {
            setAvatar(avatar)
            username = from
            this.chatType = chatType
        }

        return ChatConversation().also {
            it.opposite = opposite
            it.setMaxMsgId(maxId)
            it.setEnable(enable)
            it.unreadCount = unread
            it.newestSenderId = senderId
            it.newestMsgTime = time
            it.newestMsgContent = content
            it.isStick = isStick
            it.contentType = contentType
        }
    }
}
