package com.zaltavio.hbzy.chat

import com.zaltavio.hbzy.chat.smack.ChatConversation
import com.zaltavio.hbzy.chat.util.ChatDataUtil

/**
 * 聊天库的查询：会话列表
 */
object ChatHelper {
    fun getConversations(): List<ChatConversation> = ChatDataUtil.loadConversations()
}
