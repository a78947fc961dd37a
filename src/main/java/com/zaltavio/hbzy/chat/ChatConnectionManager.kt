package com.zaltavio.hbzy.chat

import android.content.Intent
import com.zaltavio.hbzy.appContext

/**
 * 即时通讯连接：要求连上 IM 服务器时启动 IMService，它在 onStartCommand 中断线重连并登录
 */
object ChatConnectionManager {
    /** IMService 以类名启动：它还不在构建中时，这里照样编译 */
    private const val IM_SERVICE = "com.zaltavio.hbzy.chat.service.IMService"

    fun connect() {
        val context = appContext
        context.startService(Intent().setClassName(context, IM_SERVICE))
    }
}
