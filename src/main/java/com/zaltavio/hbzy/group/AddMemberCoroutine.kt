/*
 * Adds the given members to the fragment's club on a background thread while a loading indicator
 * shows, then shows a toast with the outcome.
 */
package com.zaltavio.hbzy.group

import com.zaltavio.hbzy.utils.ErrorHandler
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.support.v4.toast

internal class AddMemberCoroutine(
    private val clubDetail: ClubDetailFragment,
    private val members: Collection<String>
) {
    suspend fun invoke(scope: CoroutineScope) {
        ErrorHandler.showLoading(clubDetail.activity, "", false)
        val result = bg {
            ClubPresenter.addMembers(
                clubDetail.clubId,
                members.toList()
            )
        }.await()
        // Runs after await resumes, whether the request succeeded or not.
        ErrorHandler.dismissLoading()
        if (result.isSuccessful) {
            clubDetail.toast("添加成功")
            // Only on success is member info fetched again for the same club id.
            clubDetail.fetchClubMemberInfo(clubDetail.clubId)
        } else clubDetail.toast("添加失败")
    }
}
