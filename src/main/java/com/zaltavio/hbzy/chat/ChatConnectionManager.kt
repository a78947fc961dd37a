package com.zaltavio.hbzy.chat

import android.content.Intent
import com.zaltavio.hbzy.appContext
import com.zaltavio.hbzy.chat.service.MessageDispatcher
import com.zaltavio.hbzy.chat.service.toIMSystemMessage
import com.zaltavio.hbzy.chat.smack.ChatHistoryMsg
import com.zaltavio.hbzy.chat.smack.ChatMsgCount
import com.zaltavio.hbzy.chat.smack.IMRecEntity

/**
 * 即时通讯连接：要求连上 IM 服务器时启动 IMService，它在 onStartCommand 中断线重连并登录
 */
object ChatConnectionManager {
    /** IMService 以类名启动：它还不在构建中时，这里照样编译 */
    private const val IM_SERVICE = "com.zaltavio.hbzy.chat.service.IMService"

    /**
     * Each call starts the service again. On a running service Android only delivers another
     * onStartCommand.
     */
    fun connect() {
        val context = appContext
        context.startService(Intent().setClassName(context, IM_SERVICE))
    }

    /** 回执发送者 (commId, msgType, msgId)：IMService 创建时设置 */
    var receiptSender: ((String, String, String) -> Unit)? = null

    /** 未读统计中的系统消息已分发：告诉服务器已收到 */
    fun handleEntities(counts: List<ChatMsgCount>) {
        // Null ids are sent as "". Nothing is sent while receiptSender is null, before IMService
        // has been created.
        counts.forEach { receiptSender?.invoke(it.senderId ?: "", "TMSG", it.maxId ?: "") }
    }

    /** 系统消息已分发：告诉服务器已收到 */
    fun handleEntity(entity: IMRecEntity) {
        receiptSender?.invoke(entity.commId ?: "", "TMSG", entity.msgId ?: "")
    }

    /** 离线消息返回包：系统消息 (TMSG) 在此分发，聊天消息交给 IM 客户端 */
    fun handleMgetMsg(entity: IMRecEntity): Boolean {
        // false means the packet is not handled here and is left to the chat client.
        if (entity.msgType != "TMSG") return false
        val history = entity.mulArg.orEmpty().filterIsInstance<ChatHistoryMsg>()
        history.forEach {
            // The same entity carries each history item in turn. After the loop its fields hold
            // the last item.
            entity.msgId = it.msgId
            entity.content = it.content
            entity.sendDate = it.msgTime
            entity.toIMSystemMessage()?.let { list -> MessageDispatcher.dispatch(list) }
        }
        // One receipt, for the last message only, acknowledges the whole batch. None is sent for
        // an empty history.
        history.lastOrNull()?.let { receiptSender?.invoke(entity.commId ?: "", "TMSG", it.msgId) }
        return true
    }
}
