/*
 * Wraps the presenter's member-list fetch for a club id as a background task whose result may be
 * null.
 */
package com.zaltavio.hbzy.group

import com.ixmelor.android.AsyncTasks
import com.zaltavio.hbzy.group.entities.ClubMemberListEntity

internal object ClubMemberListLoader : AsyncTasks.BackgroundTask<String, ClubMemberListEntity?> {
    /**
     * Delegates to loadMemberList, which can also be called directly.
     */
    override fun runInBackground(clubId: String): ClubMemberListEntity? {
        return loadMemberList(clubId)
    }

    /**
     * 加载俱乐部成员列表
     */
    fun loadMemberList(clubId: String): ClubMemberListEntity? {
        return ClubPresenter.getClubMemberList(clubId)
    }
}
