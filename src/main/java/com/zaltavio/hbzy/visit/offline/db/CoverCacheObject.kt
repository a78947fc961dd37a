package com.zaltavio.hbzy.visit.offline.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 业务的封面图片
 */
open class CoverCacheObject(@PrimaryKey var contentId: String = "",
                            var businessId: String = "",
                            var menuId: String? = null) : RealmObject()
