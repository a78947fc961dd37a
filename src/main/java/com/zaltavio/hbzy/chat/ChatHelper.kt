package com.zaltavio.hbzy.chat

import com.zaltavio.hbzy.chat.smack.ChatConversation
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.util.ChatDataUtil
import com.zaltavio.hbzy.group.entities.ClubEntity
import org.jetbrains.anko.db.parseList

/**
 * 聊天库的查询：会话列表、群
 */
object ChatHelper {
    fun getConversations(): List<ChatConversation> = ChatDataUtil.loadConversations()

    /** 群列表 (MGetClubInfoRet) 里存下的群，没有时为 null */
    fun getGroup(groupId: String): ClubEntity? =
            ChatDataUtil.database.query("T_IM_GROUP", arrayOf("GROUPID", "GROUPTYPE", "GROUPNAME", "CREATTIME", "AVATAR", "ANNONCEMENT"),
                    "GROUPID = ?", arrayOf(groupId), null, null, null).parseList(ChatGroupParser()).firstOrNull()

    /** 该号的会话类型：存下的群按群的类型，其余为单聊 */
    fun getChatType(id: String): ChatMessage.ChatType = getGroup(id)?.chatType ?: ChatMessage.ChatType.Chat
}
