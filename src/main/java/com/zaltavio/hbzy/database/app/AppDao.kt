package com.zaltavio.hbzy.database.app

import com.ixmelor.android.AsyncTasks
import com.zaltavio.hbzy.home.config.HomeConfigManager
import com.zaltavio.hbzy.home.config.UnreadCountLoader
import com.zaltavio.hbzy.home.config.beans.ScyxUnreadCounts
import com.zaltavio.realm.RealmHelper
import com.zaltavio.realm.RealmProvider
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch

/**
 * 当前用户的应用：私有数据库中的查询，以及从服务器的更新
 */
object AppDao {

    /** 正在从服务器拉取应用列表 */
    @Volatile
    var isQueryInProgress = false

    /**
     * Gives Java callers a static handle to AppQuery.
     */
    @JvmField
    val queries = AppQuery

    /** 设置入口：隐私、应用设置 */
    private val SETTINGS_ENTRIES = arrayOf("YS", "YYSZ")

    /**
     * 某一上级下的应用，按服务器的排序号；parentId 为空串时是设置页（隐私、应用设置）的选项，即设置入口下的应用
     */
    @JvmStatic
    fun query(realm: Realm, parentId: String): RealmResults<AppObject> {
        val condition = realm.where(AppObject::class.java)
        // An empty parentId does not mean top-level apps. It means the children of the two
        // settings entries.
        if (parentId.isEmpty()) condition.`in`("parentID", SETTINGS_ENTRIES) else condition.equalTo("parentID", parentId)
        return condition.findAll().sort("funcSort", Sort.ASCENDING)
    }

    /**
     * 已添加到首页（added 为 false 时为未添加）的应用，按首页位置从后往前
     */
    @JvmStatic
    fun query(realm: Realm, added: Boolean): RealmResults<AppObject> =
            realm.where(AppObject::class.java)
                    .equalTo("hasShow", added)
                    .findAll()
                    .sort("positionAtHomepage", Sort.DESCENDING)

    /**
     * Same as AppQuery.queryApps: top-level apps the user has permission for.
     */
    @JvmStatic
    fun queryApps(realm: Realm): RealmResults<AppObject> = AppQuery.queryApps(realm)

    /**
     * 功能编码在 appIds 中的应用
     */
    @JvmStatic
    fun queryByAppIds(realm: Realm, appIds: List<String>): RealmResults<AppObject> =
            realm.where(AppObject::class.java)
                    .`in`("funcCode", appIds.toTypedArray())
                    .findAll()

    /** 重新取得应用的未读数 */
    @JvmStatic
    fun refresh() = AppQuery.refresh()

    /** 从服务器更新应用列表 */
    @JvmStatic
    fun load() = AppQuery.loadApps()

    /**
     * 邮件的已读状态变了：重新取得应用的未读数
     */
    @JvmStatic
    fun notifyMailStatusChanged() = AppQuery.refresh()

    /**
     * Holds the queries and server updates that AppDao forwards to.
     */
    object AppQuery {

        /**
         * 顶层的、有权限的应用，按服务器的排序号
         */
        @JvmStatic
        fun queryApps(realm: Realm): RealmResults<AppObject> =
                realm.where(AppObject::class.java)
                        .equalTo("parentID", "")
                        .equalTo("hasAuth", true)
                        .findAll()
                        .sort("funcSort", Sort.ASCENDING)

        // May match more than one record, because id, not funcCode, is the primary key. Permission
        // is not checked here.
        @JvmStatic
        fun queryAppsByFuncCode(realm: Realm, funcCode: String): RealmResults<AppObject> =
                realm.where(AppObject::class.java)
                        .equalTo("funcCode", funcCode)
                        .findAll()

        /**
         * 某一上级下的应用；visible 为 true 时只取有权限的，按服务器的排序号
         */
        @JvmStatic
        fun findApps(realm: Realm, parentId: String, visible: Boolean): List<AppObject> {
            val condition = realm.where(AppObject::class.java).equalTo("parentID", parentId)
            // Without visible, apps the user has no permission for are included too.
            if (visible) {
                condition.equalTo("hasAuth", true)
            }
            return condition.findAll().sort("funcSort", Sort.ASCENDING)
        }

        /**
         * 有权限的应用中，常用（显示在首页）或其余的，按首页位置；isTopApp 时只取顶层的
         */
        @JvmStatic
        fun currentUserApps(realm: Realm, isTopApp: Boolean, popular: Boolean): RealmResults<AppObject> {
            val condition = realm.where(AppObject::class.java)
                    .equalTo("hasAuth", true)
                    .equalTo("hasShow", popular)
            // Without isTopApp, child apps are mixed in with top-level ones.
            if (isTopApp) {
                condition.equalTo("parentID", "")
            }
            return condition.findAll().sort("positionAtHomepage", Sort.ASCENDING)
        }

        /**
         * 用户 userId（当前用户）的私有数据库中，某一上级下的应用，parentId 为空串时是顶层应用；数据库随结果保持打开
         */
        @JvmStatic
        fun query(userId: String, parentId: String): RealmResults<AppObject> =
                RealmProvider.getRealm().where(AppObject::class.java)
                        .equalTo("parentID", parentId)
                        .findAll()
                        .sort("funcSort", Sort.ASCENDING)

        /** 当前用户有这个应用 */
        @JvmStatic
        fun hasApp(funcCode: String): Boolean = RealmProvider.getRealm().use { realm ->
            queryAppsByFuncCode(realm, funcCode).isNotEmpty()
        }

        /** 当前用户有这个应用且有权限使用 */
        @JvmStatic
        fun hasPermission(funcCode: String): Boolean = RealmProvider.getRealm().use { realm ->
            queryAppsByFuncCode(realm, funcCode).any { it.hasAuth }
        }

        /**
         * 后台从服务器更新应用列表，已在更新中则不重复
         */
        @JvmStatic
        fun loadApps() {
            // Each call starts a new coroutine on the common pool. This function has no guard of
            // its own.
            launch(CommonPool) { FetchAppsCoroutine().invoke(this) }
        }

        /**
         * 后台从服务器更新首页配置（菜单与角色）
         */
        @JvmStatic
        fun loadAppSettings() {
            // Runs the home config fetch off the main thread.
            AsyncTasks.runInBackgroundDefault { HomeConfigManager.getInstance().fetchHomeConfig() }
        }

        // Same as loadApps.
        @JvmStatic
        fun reloadApps() = loadApps()

        // Same as refresh.
        @JvmStatic
        fun syncApps() = refresh()

        /**
         * 取得市场营销各应用的未读数，写入应用
         */
        @JvmStatic
        fun refresh() {
            // The callback runs on the UI thread. A null or failed result leaves the stored counts
            // unchanged.
            UnreadCountLoader.getInstance().loadUnreadCounts(AsyncTasks.UiCallback<ScyxUnreadCounts?> { counts ->
                if (counts != null && counts.isResult) {
                    // Server counts are regrouped by funcCode before they are written.
                    updateCounts(UnreadCountLoader.countsByFuncCode(counts))
                }
            })
        }

        /**
         * 按功能编码更新应用的未读数
         */
        @JvmStatic
        fun updateCounts(counts: Map<String, Int>) {
            // All counts are written in one transaction. A funcCode with no stored app is skipped,
            // and every app sharing a funcCode gets the same count.
            RealmHelper.executeTransaction(RealmProvider.getRealm()) { realm ->
                for ((funcCode, count) in counts) {
                    queryAppsByFuncCode(realm, funcCode).forEach { it.count = count }
                }
            }
        }
    }
}
