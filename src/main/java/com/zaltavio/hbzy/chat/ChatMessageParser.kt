/*
 * Reads a named-column row into a ChatMessage, so column order does not matter but each key must
 * match exactly; absent or null columns fall back to empty text or zero.
 */
package com.zaltavio.hbzy.chat

import com.zaltavio.hbzy.chat.smack.ChatMessage
import org.jetbrains.anko.db.MapRowParser

class ChatMessageParser : MapRowParser<ChatMessage> {
    override fun parseRow(columns: Map<String, Any?>): ChatMessage {
        val message = ChatMessage().apply {
            msgId = columns["MSGID"]?.toString() ?: ""
            conversationId = columns["CONVERSATIONID"]?.toString()?.toLong() ?: 0L
            direct = columns["ISFROM_ME"]?.toString()?.toInt() ?: 0
            participant = columns["PARTICIPANT"]?.toString() ?: ""
            chatType = columns["ISGROUP"]?.toString()?.toInt() ?: 0
            groupId = columns["GROUPID"]?.toString() ?: ""
            content = columns["MSGBODY"]?.toString() ?: ""
            msgTime = columns["SENDTIME"]?.toString() ?: ""
            contentType = columns["MSGTYPE"]?.toString() ?: ""
            remark = columns["REMARK"]?.toString() ?: ""

            flag = columns["FLAG"]?.toString()?.toInt() ?: 0
            // The stored integer becomes a status through ChatMessage.getStatus, with 0 used when
            // the column is missing.
            status = ChatMessage.getStatus(columns["DELIVERYSTATE"]?.toString()?.toInt() ?: 0)
            index = columns["IMINDEX"]?.toString()?.toInt() ?: 0
            _id = columns["_id"]?.toString()?.toLong() ?: 0L
            // Any value other than 1, including null, leaves the message unread.
            isUnread = columns["ISREAD"]?.toString()?.toInt() != 1//1表示已读0表示未读
        }
        return message
    }
}
