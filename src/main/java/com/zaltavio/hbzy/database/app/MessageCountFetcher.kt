package com.zaltavio.hbzy.database.app

import android.content.Context
import com.ixmelor.android.MobDits

/**
 * 待办、待阅数：PendingTaskCountRepository 从服务端取回后存下，refresh() 读进内存供角标使用
 */
class MessageCountFetcher {
    companion object {
        private const val PREFS = "oa_pending_counts"
        private const val KEY_TASK = "task_count"
        private const val KEY_READ = "read_count"

        /**
         * Volatile, so counts loaded by refresh() on one thread are seen by badge readers on
         * another.
         */
        @Volatile
        private var taskCount = 0
        @Volatile
        private var readCount = 0

        /**
         * Writes only the preferences. The in-memory counts change at the next refresh().
         */
        internal fun save(task: Int, read: Int) {
            MobDits.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_TASK, task).putInt(KEY_READ, read).apply()
        }

        fun refresh() {
            val prefs = MobDits.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            taskCount = prefs.getInt(KEY_TASK, 0)
            readCount = prefs.getInt(KEY_READ, 0)
        }

        fun getTaskCount(): Int = taskCount

        fun getReadCount(): Int = readCount

        fun getMessageCount(): Int = taskCount + readCount
    }
}
