package com.zaltavio.hbzy.chat.util

import android.content.Context
import com.ixmelor.android.agents.ContextLogonManager
import com.zaltavio.hbzy.appContext
import com.zaltavio.hbzy.chat.smack.SmackClient

object IMSessionManager {

    fun getSessionId(): String = getIMSession(appContext)

    fun getUserId(): String = getIMUid(appContext)

    fun getIMSession(context: Context): String = IMPreferencesUtil.getInstance(context).preferences.getString(SmackClient.PREKEY_CHAT_SESSIONID, "")

    fun getIMUid(context: Context): String = ContextLogonManager.get(context).loggedUser.uid

    fun getIMPasswords(context: Context): String = ContextLogonManager.get(context).loggedUser.password

    fun getUserName(context: Context): String = ContextLogonManager.get(context).loggedUser.name
}
