package com.zaltavio.hbzy.oa

import com.ixmelor.android.AppConfig
import com.ixmelor.android.AsyncTasks
import com.ixmelor.android.HttpUtils
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.database.app.MessageCountFetcher
import org.json.JSONObject
import timber.log.Timber

/**
 * 向服务端要当前用户的待办数和待阅数（列表接口的 taskCount），存进 MessageCountFetcher 后回调
 */
class PendingTaskCountRepository private constructor() {

    /**
     * Runs fetchCounts off the main thread and calls back on the UI thread. The flag is true only
     * when both counts were read and saved. The other two callback arguments are always 0 and
     * null.
     */
    fun requestPendingTaskCount(callback: AsyncTasks.DoneCallback) {
        AsyncTasks.runInBackgroundThenUi<Int, Boolean>(0, { fetchCounts() }, { ok -> callback.onDone(ok, 0, null) })
    }

    private fun fetchCounts(): Boolean {
        // Both counts are fetched before anything is saved, so a failure on either list leaves the
        // stored counts as they were.
        val task = fetchCount("getTaskList") ?: return false
        val read = fetchCount("getReadList") ?: return false
        MessageCountFetcher.save(task, read)
        return true
    }

    /**
     * Returns null when there is no response, "result" is false, or any exception is thrown. A
     * missing or non-numeric taskCount reads as 0. pageSize=1 because only taskCount is read, not
     * the rows.
     */
    private fun fetchCount(list: String): Int? {
        val empCode = UserSession.CurrentUser.getEmpCode()
        val url = AppConfig.getServerUrl() + "remote/approveRest/" + list + "/0/" + empCode +
                "?title=&pageNo=1&pageSize=1&empCode=" + empCode + "&token=" + UserSession.CurrentUser.token
        return try {
            val json = JSONObject(HttpUtils.postForString(url) ?: return null)
            if (json.optBoolean("result")) json.optString("taskCount").toIntOrNull() ?: 0 else null
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    companion object {
        private val instance = PendingTaskCountRepository()

        @JvmStatic
        fun getInstance(): PendingTaskCountRepository = instance
    }
}
