package com.zaltavio.realm

import com.ixmelor.android.MobDits
import com.ixmelor.android.db.AppDatabaseHelper
import com.zaltavio.base.security.ZaltavioSecurity
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.database.PrivateDatabase
import io.realm.Realm
import net.sqlcipher.database.SQLiteDatabase

/**
 * 按当前用户区分的 Realm 数据库
 */
object RealmProvider {

    /**
     * 当前用户的数据库文件名前缀
     */
    @JvmStatic
    fun getRealmPrefix(): String = UserSession.empCode

    /**
     * 当前登录名，私有数据库以它命名
     */
    @JvmStatic
    fun currentUsername(): String = UserSession.currentUsername()

    /**
     * 打开当前用户的私有数据库（应用、公文、消息概要），用完由调用方关闭
     */
    @JvmStatic
    fun getRealm(): Realm = PrivateDatabase.getRealm()

    @JvmStatic
    fun openRealm(): Realm = getRealm()

    @JvmStatic
    fun realm(): Realm = getRealm()

    @JvmStatic
    fun getDefaultRealm(): Realm = getRealm()

    /**
     * 应用的加密数据库（通讯录等表）
     */
    @JvmStatic
    fun getDatabase(): SQLiteDatabase =
            AppDatabaseHelper.getInstance(MobDits.appContext).getWritableDatabase(ZaltavioSecurity.getDatabasePassword())
}
