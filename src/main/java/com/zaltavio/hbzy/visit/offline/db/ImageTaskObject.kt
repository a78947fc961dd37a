/*
 * Stores one image task as a Realm record keyed by taskId, which defaults to the creation time in
 * milliseconds, linking an optional cached image with a url and task info. Progress lives in the
 * integer status, and the pending, committing and completed flags each compare it against one
 * companion constant.
 */
package com.zaltavio.hbzy.visit.offline.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 图片任务对象
 * @param taskId Long (time)
 * @property status Int 任务状态 0:等待处理，1:正在提交，2:已完成
 */
open class ImageTaskObject(@PrimaryKey var taskId: Long = System.currentTimeMillis(),
                           var status: Int = STATUS_PENDING,
                           var url: String = "",
                           var taskInfo: String = "",
                           var image: ImageCacheObject? = null): RealmObject() {

    val pending: Boolean
        get() = status == STATUS_PENDING

    val committing: Boolean
        get() = status == STATUS_COMMITTING

    val completed: Boolean
        get() = status == STATUS_COMPLETED

    override fun toString(): String {
        return "ImageTaskObject(taskId=$taskId, status=$status, url='$url', image=$image, pending=$pending, committing=$committing, completed=$completed)"
    }

    companion object  {

        val STATUS_PENDING = 0

        val STATUS_COMMITTING = 1

        val STATUS_COMPLETED = 2

        /**
         * No flag getter checks this value, so a task in this state reads false for pending,
         * committing and completed.
         */
        val STATUS_REMOVING = 10

    }

}
