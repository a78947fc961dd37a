package com.zaltavio.hbzy.database.app

import com.ixmelor.android.AppConfig
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 当前用户的一个应用（首页配置的功能项），存于用户的私有数据库。
 * 字段与服务器的功能项一致（见 AppConvert），另有本地的排序、未读数与首页位置。
 */
open class AppObject : RealmObject() {

    /**
     * AppCache fills this from funcCode when the server sends no id.
     */
    @PrimaryKey
    var id: String = ""

    /** 功能编码 */
    var funcCode: String = ""
    var funcName: String = ""
    /** SDK、H5 ... */
    var funcType: String = ""
    /** 图标地址，可为相对服务器的路径 */
    var funcLogo: String = ""
    var funcUrl: String = ""
    /** 服务器给的排序号 */
    var funcSort: Int = 0
    /** 上级功能编码，顶层为空 */
    var parentID: String = ""
    /** 有权限使用 */
    var hasAuth: Boolean = false
    /** 显示在首页（常用应用） */
    var hasShow: Boolean = false
    /** 在首页上的位置，即用户排列应用的序号 */
    var positionAtHomepage: Int = 0
    var remark: String = ""
    /** 未读数 */
    var count: Int = 0
    /** 附加的标签（清除缓存项显示缓存大小） */
    var hcLabel: String = ""

    val name: String
        get() = funcName

    /** 图标的完整地址，没有图标时为空串 */
    val avatarUrl: String
        get() = when {
            // Absolute http(s) logos and empty ones are returned as they are. A relative path is
            // joined to the server url with one leading slash removed, so "/img/a.png" gives
            // server url + "img/a.png".
            funcLogo.isEmpty() || funcLogo.startsWith("http") -> funcLogo
            else -> AppConfig.getServerUrl() + funcLogo.removePrefix("/")
        }

    val unreadCount: Int
        get() = count

    /**
     * showSortNum and sortNum both read and write positionAtHomepage.
     */
    var showSortNum: Int
        get() = positionAtHomepage
        set(value) {
            positionAtHomepage = value
        }

    var sortNum: Int
        get() = positionAtHomepage
        set(value) {
            positionAtHomepage = value
        }

    override fun toString(): String {
        return "AppObject(id='$id', funcCode='$funcCode', funcName='$funcName', funcType='$funcType', parentID='$parentID', " +
                "hasAuth=$hasAuth, hasShow=$hasShow, positionAtHomepage=$positionAtHomepage, count=$count)"
    }
}
