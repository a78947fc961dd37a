package com.zaltavio.hbzy.chat.util

import android.content.ContentValues
import com.ixmelor.android.MobDits
import com.zaltavio.hbzy.chat.ChatConversationParser
import com.zaltavio.hbzy.chat.ChatDatabase
import com.zaltavio.hbzy.chat.ChatMessageParser
import com.zaltavio.hbzy.chat.smack.ChatConstants
import com.zaltavio.hbzy.chat.smack.ChatConversation
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.ChatRoomInfo
import com.zaltavio.hbzy.chat.smack.MessageRecord
import com.zaltavio.hbzy.chat.smack.MessageTypes
import com.zaltavio.hbzy.chat.smack.PendingMessage
import com.zaltavio.hbzy.messages.MessageCenter
import org.jetbrains.anko.db.RowParser
import org.jetbrains.anko.db.parseList

/**
 * 本地聊天库（ChatDatabase）里的会话与消息
 */
object ChatDataUtil {

    /**
     * Messages point at their conversation through CONVERSATIONID, which holds the conversation
     * row's _id.
     */
    private const val TABLE_CONVERSATION = "T_IM_CONVERSATION"
    private const val TABLE_MESSAGE = "T_IM_MESSAGE"

    /**
     * This is read on every access rather than cached, so each call uses whatever
     * ChatDatabase.database is at that moment.
     */
    val database get() = ChatDatabase.database

    /** 会话库本身：Java 调用者以 ChatDataUtil.ConversationStore 取用 */
    @JvmField
    val ConversationStore = this

    /** 与该聊天对象的会话行号，没有会话时为 -1 */
    @JvmStatic
    fun findConversationId(oppositeId: String): Long =
            database.query(TABLE_CONVERSATION, arrayOf("_id"), "CHATTERID = ?", arrayOf(oppositeId), null, null, null).use {
                // Only the first matching row counts. -1 is the "no conversation" value that
                // callers test for.
                if (it.moveToFirst()) it.getLong(0) else -1L
            }

    /**
     * The new conversation starts with zero unread and enabled. SQLiteDatabase.insert returns -1
     * on failure; the existing row is then looked up, and that lookup is also -1 if none exists.
     */
    @JvmStatic
    fun createConversationId(oppositeId: String, chatType: Int): Long {
        val values = ContentValues()
        values.put("CHATTERID", oppositeId)
        values.put("ISGROUP", chatType)
        values.put("UNREADCOUNT", 0)
        values.put("ENABLED", 1)
        // 另一线程刚建了这个会话（唯一索引拒绝了这次插入）：用它的
        return database.insert(TABLE_CONVERSATION, null, values).takeIf { it != -1L } ?: findConversationId(oppositeId)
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
        // Messages sent from this device start as read, and received ones start as unread.
        values.put("ISREAD", if (direct == ChatMessage.Direct.SEND.des) 1 else 0)
        // Returns -1 if the insert fails.
        return database.insert(TABLE_MESSAGE, null, values)
    }

    /** 本机发出的（文件、语音）消息存入其会话，返回行号 */
    @JvmStatic
    fun addLocalMessage(message: ChatMessage, status: Int, read: Boolean): Long {
        // The conversation is found or created first, so the message row gets a real
        // CONVERSATIONID.
        var conversationId = findConversationId(message.oppositeId)
        if (conversationId == -1L) {
            conversationId = createConversationId(message.oppositeId, message.chatType)
        }
        val rowId = addMessage(message.msgId, conversationId, message.direct, message.participant, message.groupId,
                message.chatType, message.content, message.msgTime, message.contentType, message.flag, status, message.index)
        // This replaces the read flag that addMessage derived from direct with the caller's
        // choice. If the insert failed, rowId is -1 and no row matches.
        updateMessages(ContentValues().apply { put("ISREAD", if (read) 1 else 0) }, "_id = ?", rowId.toString())
        return rowId
    }

    /** 收发的消息记入会话（没有会话时建立）：最新内容、发送者、时间；收到的计入未读，并更新消息中心的概要；返回会话行号 */
    @JvmStatic
    fun addToConversation(conversationId: Long, oppositeId: String, message: ChatMessage): Long {
        // -1 means the caller found no conversation, so one is created here.
        val id = if (conversationId == -1L) createConversationId(oppositeId, message.chatType) else conversationId
        // Anything not marked SEND counts as received.
        val received = message.direct != ChatMessage.Direct.SEND.des
        // UNREADCOUNT grows by 1 for received messages and by 0 for sent ones. The increment
        // happens inside SQL rather than as a separate read and write. MAXID takes the newest
        // msgId.
        database.execSQL("UPDATE $TABLE_CONVERSATION SET NEWMSGCONTENT = ?, CONTENTTYPE = ?, NEWSENDERID = ?, NEWSENDDATE = ?, " +
                "MAXID = ?, UNREADCOUNT = UNREADCOUNT + ? WHERE _id = ?",
                arrayOf(message.content, message.contentType, message.participant, message.msgTime, message.msgId, if (received) 1 else 0, id))
        // Only received messages go to the message center.
        if (received) MessageCenter.saveMessage(message)
        // Observers are notified after the update so they reload the new values.
        conversationsChanged()
        return id
    }

    /** 发送状态 (ChatMessage.Status.des) */
    @JvmStatic
    fun updateSendStatus(msgId: String, status: Int, rowId: Long) =
            updateMessages(ContentValues().apply { put("DELIVERYSTATE", status) }, "_id = ? AND MSGID = ?", rowId.toString(), msgId)

    /** 服务器的发送回执：按发送序号 (IMINDEX) 找到未发成功的消息，记下服务器给的消息号、时间和状态 */
    @JvmStatic
    fun updateSendResult(msgId: String, sendDate: String, status: Int, index: String) =
            updateMessages(ContentValues().apply { put("MSGID", msgId); put("SENDTIME", sendDate); put("DELIVERYSTATE", status) },
                    "IMINDEX = ? AND DELIVERYSTATE <> ?", index, ChatMessage.Status.SUCCESS.des.toString())

    /**
     * Returns null when no row has this msgId. If the id repeats, the lowest _id wins.
     */
    @JvmStatic
    fun findMessageById(msgId: String): ChatMessage? = queryMessages("MSGID = ?", msgId).firstOrNull()

    /** 存入一条（历史、离线）消息；已有的不重复存 */
    @JvmStatic
    fun saveMessage(message: ChatMessage) {
        // Duplicate check by msgId: an already stored message is skipped, not updated, so replayed
        // history is not stored twice.
        if (findMessageById(message.msgId) == null) {
            addMessage(message.msgId, message.conversationId, message.direct, message.participant, message.groupId, message.chatType,
                    message.content, message.msgTime, message.contentType, message.flag, message.status.des, message.index)
        }
    }

    /** 群文件、我的文件也作为其会话里的消息存下 */
    @JvmStatic
    fun savePendingMessage(file: PendingMessage) = saveMessage(ChatMessage(file.content, file.contentType).apply {
        // A null msgTime is stored as "". conversationId is -1 when commId has no conversation,
        // and the message is still saved with it.
        msgId = file.localId; participant = file.senderId; groupId = file.commId; msgTime = file.msgTime ?: ""
        chatType = ChatMessage.ChatType.GroupChat.des; status = file.status; conversationId = findConversationId(file.commId)
    })

    /**
     * Records are stored as already delivered, and a missing content type becomes "".
     */
    @JvmStatic
    fun saveMessageRecord(record: MessageRecord) = saveMessage(ChatMessage(record.content, record.contentTypeName ?: "").apply {
        msgId = record.msgId; participant = record.commId; msgTime = record.msgTime ?: ""
        status = ChatMessage.Status.SUCCESS; conversationId = findConversationId(record.commId)
    })

    /** 其他客户端已读了该会话：未读清零 */
    @JvmStatic
    fun removeMessage(commId: String) {
        // Order: the unread count is cleared, every message of the conversation is marked read,
        // then observers are told. Without a conversation the message update targets
        // CONVERSATIONID -1.
        database.execSQL("UPDATE $TABLE_CONVERSATION SET UNREADCOUNT = 0 WHERE CHATTERID = ?", arrayOf(commId))
        updateMessages(ContentValues().apply { put("ISREAD", 1) }, "CONVERSATIONID = ?", findConversationId(commId).toString())
        conversationsChanged()
    }

    /** 该会话的最新发送者记为会话对象本身（应用号的会话） */
    @JvmStatic
    fun setNewestSenderId(chatterId: String) {
        // Both placeholders take chatterId, so the newest sender becomes the chat partner.
        database.execSQL("UPDATE $TABLE_CONVERSATION SET NEWSENDERID = ? WHERE CHATTERID = ?", arrayOf(chatterId, chatterId))
    }

    /** 该会话的未读消息数 */
    @JvmStatic
    fun getUnreadCount(chatterId: String, chatType: Int): Int =
            database.query(TABLE_CONVERSATION, arrayOf("UNREADCOUNT"), "CHATTERID = ? AND ISGROUP = ?",
                    arrayOf(chatterId, chatType.toString()), null, null, null).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /** 会话列表：置顶的在前，其余按最新消息时间 */
    @JvmStatic
    fun loadConversations(): List<ChatConversation> =
            database.rawQuery("SELECT c.CHATTERID, u.USERNAME, c.ISGROUP, u.AVATAR, c.MAXID, c.ENABLED, c.UNREADCOUNT, c.CONTENTTYPE, " +
                    "c.NEWSENDERID, c.NEWSENDDATE, c.NEWMSGCONTENT, IFNULL(s.ISSTICK, 0) FROM $TABLE_CONVERSATION c " +
                    "LEFT JOIN T_IM_CONTACT u ON u.UID = c.CHATTERID LEFT JOIN T_IM_CONVERSATION_STICK s ON s.CHATTERID = c.CHATTERID " +
                    "ORDER BY IFNULL(s.ISSTICK, 0) DESC, c.NEWSENDDATE DESC", null).parseList(ChatConversationParser())

    /** 删除与该聊天对象的会话，deleteMessages 时连同其消息 */
    @JvmStatic
    fun deleteConversation(chatterId: String, deleteMessages: Boolean) {
        // Messages are deleted first, while findConversationId can still resolve the id. After the
        // conversation row is gone it returns -1.
        if (deleteMessages) database.delete(TABLE_MESSAGE, "CONVERSATIONID = ?", arrayOf(findConversationId(chatterId).toString()))
        database.delete(TABLE_CONVERSATION, "CHATTERID = ?", arrayOf(chatterId))
        conversationsChanged()
    }

    /** 存下的用户资料 (saveUserInfo)；没有存下时只有用户号，没有头像 */
    @JvmStatic
    fun getUserInfo(uid: String): ChatConstants =
            database.query("T_IM_USER", arrayOf("AVATAR", "SIGNATURE", "ISME"), "UID = ?", arrayOf(uid), null, null, null).use {
                // title is always the uid. icon, url and kindC are set only when a row exists,
                // otherwise they keep ChatConstants' defaults. url carries SIGNATURE and kindC
                // carries ISME.
                ChatConstants().apply { title = uid; if (it.moveToFirst()) { icon = it.getString(0); url = it.getString(1); kindC = it.getInt(2) } }
            }

    /** 会话有变：会话列表 (ChatProvider.CONVERSATION_CONTENT_URI 的观察者) 刷新 */
    private fun conversationsChanged() {
        // Does nothing when appContext is null.
        MobDits.appContext?.contentResolver?.notifyChange(ChatProvider.CONVERSATION_CONTENT_URI, null)
    }

    /** 用户资料 (MGetUserInfoRet)：title 为用户号，kindC 为 1 时是本人 */
    @JvmStatic
    fun saveUserInfo(info: ChatConstants) {
        // Delete then insert acts as an upsert by UID.
        database.delete("T_IM_USER", "UID = ?", arrayOf(info.title))
        database.insert("T_IM_USER", null, ContentValues().apply {
            put("UID", info.title); put("AVATAR", info.icon); put("SIGNATURE", info.url); put("ISME", info.kindC); put("ENALBE", 1)
        })
    }

    /** 会话置顶 (MModifyTopRet) */
    @JvmStatic
    fun updateTopFlag(topId: String, stick: Boolean, time: String) {
        // replace inserts, or first removes any row that conflicts on a unique constraint of the
        // table.
        database.replace("T_IM_CONVERSATION_STICK", null, ContentValues().apply {
            put("CHATTERID", topId); put("ISSTICK", if (stick) 1 else 0); put("STICKTIME", time)
        })
        conversationsChanged()
    }

    /** 会话是否提醒新消息 */
    @JvmStatic
    fun updateRemind(chatterId: String, remind: Boolean) {
        // No row for chatterId means nothing changes. No observer is notified here.
        database.update(TABLE_CONVERSATION, ContentValues().apply { put("ISRECEIVEMSG", if (remind) 1 else 0) }, "CHATTERID = ?", arrayOf(chatterId))
    }

    /** 群列表 (MGetClubInfoRet) 整个重存 */
    @JvmStatic
    fun clearClubs() {
        // A null where clause removes every row. The full list is then saved again through
        // saveClub and saveLastClub.
        database.delete("T_IM_GROUP", null, null)
    }

    @JvmStatic
    fun saveClub(club: ChatRoomInfo) {
        database.insert("T_IM_GROUP", null, club.toContentValues())
    }

    /** 最后一个群：存下后群列表 (ChatProvider.GROUP_CONTENT_URI 的观察者) 刷新 */
    @JvmStatic
    fun saveLastClub(club: ChatRoomInfo) {
        saveClub(club)
        // Only the last club notifies, so observers reload once per list rather than once per row.
        MobDits.appContext?.contentResolver?.notifyChange(ChatProvider.GROUP_CONTENT_URI, null)
    }

    /** 存下的群：大群 (GROUPTYPE 1，ForwardChatFragment 的“我的群”) 与讨论组，列同 ChatRoomInfo.toContentValues */
    fun getGroups(): List<ChatRoomInfo> = findClubs("GROUPTYPE = 1")

    /**
     * Every group whose GROUPTYPE is not 1.
     */
    fun getGroupInfos(): List<ChatRoomInfo> = findClubs("GROUPTYPE != 1")

    private fun findClubs(selection: String): List<ChatRoomInfo> =
            database.query("T_IM_GROUP", arrayOf("GROUPID", "GROUPNAME", "GROUPTYPE", "ANNONCEMENT", "CREATOR", "AVATAR"),
                    selection, null, null, null, null).parseList(object : RowParser<ChatRoomInfo> {
                override fun parseRow(columns: Array<Any?>) = ChatRoomInfo().apply {
                    // A null GROUPID fails this non-null cast.
                    roomId = columns[0] as String
                    roomName = columns[1] as String?
                    memberCount = (columns[2] as Long).toInt()
                    avatar = columns[3] as String?
                    description = columns[4] as String?
                    notice = columns[5] as String?
                }
            })

    /**
     * Returns null when no row has this _id.
     */
    @JvmStatic
    fun findMessageByRowId(rowId: Long): ChatMessage? = queryMessages("_id = ?", rowId.toString()).firstOrNull()

    /** 最近的文件消息，新的在前 (ChatRecentFileMsgActivity) */
    @JvmStatic
    fun getRecentFileMessages(): List<ChatMessage> = queryMessages("MSGTYPE = ?", MessageTypes.FILE).reversed()

    /** 聊天对象与群的名称 (ContactFinder)，不认识时为其号 */
    @JvmStatic
    fun getUserName(id: String): String = com.zaltavio.hbzy.chat.ContactFinder.findContact(id)?.first ?: id

    /**
     * Groups share the contact lookup, so an unknown group shows its id.
     */
    @JvmStatic
    fun getGroupName(id: String): String = getUserName(id)

    /** 会话里的消息，按存入的先后 */
    @JvmStatic
    fun findMessages(conversationId: Long): List<ChatMessage> = queryMessages("CONVERSATIONID = ?", conversationId.toString())

    /**
     * The vararg arrives as an Array<String>, which is the form update takes for selection
     * arguments.
     */
    private fun updateMessages(values: ContentValues, selection: String, vararg args: String) {
        database.update(TABLE_MESSAGE, values, selection, args)
    }

    /**
     * All columns are read so ChatMessageParser sees the whole row. Rows are ordered by _id, i.e.
     * insertion order; getRecentFileMessages reverses this to put the newest first.
     */
    private fun queryMessages(selection: String, arg: String): List<ChatMessage> =
            database.query(TABLE_MESSAGE, null, selection, arrayOf(arg), null, null, "_id")
                    .parseList(ChatMessageParser())
}
