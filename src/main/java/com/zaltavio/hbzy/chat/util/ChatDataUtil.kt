package com.zaltavio.hbzy.chat.util

import android.content.ContentValues
import com.zaltavio.hbzy.chat.ChatDatabase
import com.zaltavio.hbzy.chat.ChatMessageParser
import com.zaltavio.hbzy.chat.smack.ChatMessage
import org.jetbrains.anko.db.parseList

/**
 * 本地聊天库（ChatDatabase）里的会话与消息
 */
object ChatDataUtil {

    private const val TABLE_CONVERSATION = "T_IM_CONVERSATION"
    private const val TABLE_MESSAGE = "T_IM_MESSAGE"

    private val database get() = ChatDatabase.database

    /** 会话库本身：Java 调用者以 ChatDataUtil.ConversationStore 取用 */
    @JvmField
    val ConversationStore = this

    /** 与该聊天对象的会话行号，没有会话时为 -1 */
    @JvmStatic
    fun findConversationId(oppositeId: String): Long =
            database.query(TABLE_CONVERSATION, arrayOf("_id"), "CHATTERID = ?", arrayOf(oppositeId), null, null, null).use {
                if (it.moveToFirst()) it.getLong(0) else -1L
            }

    @JvmStatic
    fun createConversationId(oppositeId: String, chatType: Int): Long {
        val values = ContentValues()
        values.put("CHATTERID", oppositeId)
        values.put("ISGROUP", chatType)
        values.put("UNREADCOUNT", 0)
        values.put("ENABLED", 1)
        return database.insert(TABLE_CONVERSATION, null, values)
    }

    /** 存一条消息，返回它的行号 */
    @JvmStatic
    fun addMessage(msgId: String, conversationId: Long, direct: Int, participant: String, groupId: String, chatType: Int,
                   content: String, msgTime: String, contentType: String, flag: Int, status: Int, index: Int): Long {
        val values = ContentValues()
        values.put("MSGID", msgId)
        values.put("CONVERSATIONID", conversationId)
        values.put("ISFROM_ME", direct)
        values.put("PARTICIPANT", participant)
        values.put("GROUPID", groupId)
        values.put("ISGROUP", chatType)
        values.put("MSGBODY", content)
        values.put("SENDTIME", msgTime)
        values.put("MSGTYPE", contentType)
        values.put("FLAG", flag)
        values.put("DELIVERYSTATE", status)
        values.put("IMINDEX", index)
        values.put("ISREAD", if (direct == ChatMessage.Direct.SEND.des) 1 else 0)
        return database.insert(TABLE_MESSAGE, null, values)
    }

    @JvmStatic
    fun findMessageByRowId(rowId: Long): ChatMessage? = queryMessages("_id = ?", rowId).firstOrNull()

    /** 会话里的消息，按存入的先后 */
    @JvmStatic
    fun findMessages(conversationId: Long): List<ChatMessage> = queryMessages("CONVERSATIONID = ?", conversationId)

    private fun queryMessages(selection: String, id: Long): List<ChatMessage> =
            database.query(TABLE_MESSAGE, null, selection, arrayOf(id.toString()), null, null, "_id")
                    .parseList(ChatMessageParser())
}
