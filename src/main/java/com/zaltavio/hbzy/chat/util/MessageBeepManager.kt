package com.zaltavio.hbzy.chat.util

import android.content.Context

/**
 * 新消息提示音：IM 服务创建时建立；响铃由 IMService.playSoundOrVibrate 经 Notifications 发出
 */
class MessageBeepManager(private val context: Context)
