/*
 * Runs the presenter's quiteFromClub call for a club id as a background task and returns its
 * OperationResult.
 */
package com.zaltavio.hbzy.group

import com.ixmelor.android.AsyncTasks
import com.zaltavio.hbzy.utils.OperationResult

/**
 * 后台加载俱乐部结果
 */
internal object ClubResultLoader : AsyncTasks.BackgroundTask<String, OperationResult> {
    override fun runInBackground(clubId: String): OperationResult {
        return loadClubResult(clubId)
    }

    fun loadClubResult(clubId: String): OperationResult {
        // The result comes from quiteFromClub, not from a load.
        return ClubPresenter.quiteFromClub(clubId)
    }
}
