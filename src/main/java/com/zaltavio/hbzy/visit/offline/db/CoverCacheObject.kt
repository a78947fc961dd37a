package com.zaltavio.hbzy.visit.offline.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.File

/**
 * 业务的封面图片
 */
open class CoverCacheObject(@PrimaryKey var contentId: String = "",
                            var businessId: String = "",
                            var menuId: String? = null,
                            var name: String = "",
                            var path: String = "") : RealmObject() {

    /** 封面图片已缓存在本地 */
    fun isCached(): Boolean = path.isNotEmpty() && File(path).exists()
}
