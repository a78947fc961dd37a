package com.zaltavio.realm

import com.zaltavio.hbzy.UserSession

/**
 * 按当前用户区分的 Realm 数据库
 */
object RealmProvider {

    /**
     * 当前用户的数据库文件名前缀
     */
    @JvmStatic
    fun getRealmPrefix(): String = UserSession.empCode
}
