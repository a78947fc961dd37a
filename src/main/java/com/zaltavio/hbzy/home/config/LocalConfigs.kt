/*
 * Supplies home-screen config items built in code; addLocalItems leaves the list unchanged.
 */
package com.zaltavio.hbzy.home.config

import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean

object LocalConfigs {

    fun addLocalItems(allItems: MutableList<HomeConfigBean.ConfigItem>) {
        // No local items are added at present.
    }

    /**
     * Built on first access; every later read returns that same instance.
     */
    val PENDING_DATA_ENTRANCE by lazy {
        HomeConfigBean.ConfigItem().also {
            it.parentID = "WO"
            it.funcCode = "WDDTJ"
            it.iconResId = R.drawable.offline_mode_pending_data_entrance
            it.funcName = "待提交的数据"
            it.hasAuth = "1"
        }
    }

}
