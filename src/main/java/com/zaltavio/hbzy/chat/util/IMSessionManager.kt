/*
 * Supplies the signed-in user's session id from the IM preferences under SmackClient's key, and
 * the user id, password and name from the remembered user.
 */
package com.zaltavio.hbzy.chat.util

import android.content.Context
import com.ixmelor.android.agents.RememberedUserAgent
import com.zaltavio.hbzy.appContext
import com.zaltavio.hbzy.chat.smack.SmackClient

object IMSessionManager {

    /**
     * The overloads without a context use the application context.
     */
    fun getSessionId(): String = getSessionId(appContext)

    fun getUserId(): String = getUserId(appContext)

    /**
     * Gives an empty string when no session id has been stored.
     */
    fun getSessionId(context: Context): String = IMPreferencesUtil.getInstance(context).preferences.getString(SmackClient.sessionIdKey, "")!!

    fun getUserId(context: Context): String = RememberedUserAgent.getInstance(context).user.uid

    fun getPassword(context: Context): String = RememberedUserAgent.getInstance(context).user.password

    fun getUserName(context: Context): String = RememberedUserAgent.getInstance(context).user.name
}
