package com.zaltavio.hbzy.chat

import android.content.Context
import com.zaltavio.hbzy.group.GroupTeamActivity

/**
 * 通讯录"群组"入口：打开群组列表
 */
object GroupChatLauncher {

    /**
     * Holds no state; it only opens the club list.
     */
    fun start(context: Context) {
        GroupTeamActivity.openClubList(context)
    }
}
