package com.zaltavio.hbzy.database.app

import com.ixmelor.android.AppConfig
import com.ixmelor.android.HttpUtils
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean
import com.zaltavio.realm.RealmProvider
import timber.log.Timber

/**
 * 当前用户的应用列表：从服务器取得后存入私有数据库
 */
internal object AppCache {

    private val HTTP_URL_FETCH_APPS: String
        get() = AppConfig.getBaseUrl() + "remote/func/getUserApps"

    /**
     * 拉取应用列表并保存，成功返回 true。
     * 已有的应用保留用户在本机的首页排列、未读数与标签；服务器不再给出的应用被删除。
     */
    fun fetchApps(): Boolean {
        val response = HttpUtils.get(HTTP_URL_FETCH_APPS, null)
        if (!response.isSuccessful) {
            Timber.d("fetch apps failed: $response")
            return false
        }
        val bean = HomeConfigBean.parseJson(response.body)
        // result must be the string "1". Any other value, a failed parse or missing funcs leaves
        // the stored apps as they are.
        if (bean == null || bean.result != "1" || bean.funcs == null) {
            Timber.d("fetch apps refused: ${bean?.errorMessage}")
            return false
        }
        val apps = bean.funcs.map { item ->
            if (item.id.isNullOrEmpty()) item.id = item.funcCode
            item.toAppObject()
        }
        RealmProvider.getRealm().use { realm ->
            realm.executeTransaction { r ->
                val ids = apps.map { it.id }
                // In the same transaction, apps the server no longer lists are deleted before the
                // rest are upserted.
                for (old in r.where(AppObject::class.java).findAll()) {
                    if (old.id !in ids) old.deleteFromRealm()
                }
                for (app in apps) {
                    val old = r.where(AppObject::class.java).equalTo("id", app.id).findFirst()
                    if (old != null) {
                        // These fields are kept only on this device. Without copying them, the
                        // upsert would reset them to the server's defaults.
                        app.hasShow = old.hasShow
                        app.positionAtHomepage = old.positionAtHomepage
                        app.count = old.count
                        app.hcLabel = old.hcLabel
                        app.remark = old.remark
                    }
                    r.copyToRealmOrUpdate(app)
                }
            }
        }
        return true
    }
}
