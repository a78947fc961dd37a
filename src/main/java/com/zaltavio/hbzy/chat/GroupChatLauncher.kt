package com.zaltavio.hbzy.chat

import android.content.Context
import com.zaltavio.hbzy.HubActivity

/**
 * 通讯录"群组"入口：打开消息中心，其中列出群组会话
 */
object GroupChatLauncher {

    fun start(context: Context) {
        HubActivity.startMessageCenter(context)
    }
}
