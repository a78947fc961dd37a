/*
 * A suspending call that returns ChatHelper.getConversations() to the calling coroutine.
 */
package com.zaltavio.hbzy.chat.adapter

import com.zaltavio.hbzy.chat.ChatHelper
import com.zaltavio.hbzy.chat.smack.ChatConversation
import kotlinx.coroutines.experimental.CoroutineScope

/**
 * 加载对话列表协程
 */
class LoadConversationsCoroutine {
    suspend fun invoke(scope: CoroutineScope): List<ChatConversation> {
        return ChatHelper.getConversations()
    }
}
