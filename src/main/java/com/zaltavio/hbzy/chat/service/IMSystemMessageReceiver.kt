package com.zaltavio.hbzy.chat.service

import com.zaltavio.hbzy.chat.ChatConnectionManager
import com.zaltavio.hbzy.chat.smack.ChatMsgCount
import com.zaltavio.hbzy.chat.smack.IMRecEntity
import timber.log.Timber

/**
 * @Description IM系统消息接收
 */
object IMSystemMessageReceiver {
    /**
     * 分发未读消息统计中的系统消息
     */
    fun onReceiveUnreadPackets(entities: List<Any>) {
        // Entries other than ChatMsgCount are ignored.
        val counts = entities.filterIsInstance<ChatMsgCount>()
        counts.forEach {
            Timber.d(it.toString())
            val list = it.toIMSystemMessage()
            if (list != null) {
                MessageDispatcher.dispatch(list)
            } else Timber.e(it.toString())
        }
        // All counts are passed on, including those whose payload failed to parse.
        if (counts.isNotEmpty()) {
            ChatConnectionManager.handleEntities(counts)
        }
    }

    fun onReceivePacket(entity: IMRecEntity): Boolean {
        // Offline-message return packets are consumed here, before the system-message filter runs.
        if (handleOfflineMessage(entity)) {
            return true
        }

        // Only successful SendTMsg packets are dispatched. handleEntity runs only after a
        // successful dispatch, and true means the packet was handled.
        if (entity.isSuccess && filterMessage(entity)) {
            Timber.d(entity.toString())
            val list = entity.toIMSystemMessage()
            if (list != null) {
                MessageDispatcher.dispatch(list)
                ChatConnectionManager.handleEntity(entity)
                return true
            } else {
                Timber.e(entity.toString())
            }
        }
        return false
    }

    /**
     * 处理离线消息返回包
     */
    private fun handleOfflineMessage(entity: IMRecEntity): Boolean {
        if (entity.isSuccess && entity.business == "MGetMsgARet") {
            return ChatConnectionManager.handleMgetMsg(entity)
        }
        return false
    }

    /**
     * 判断消息是否为系统消息
     */
    private fun filterMessage(entity: IMRecEntity): Boolean {
        return when (entity.business) {
            "SendTMsg" -> {
                return true
            }
            else -> false
        }
    }
}
