package com.zaltavio.hbzy.visit.offline.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.visit.offline.db.ImageTaskObject
import io.realm.RealmResults
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 待上传任务列表的一行：图片缩略图、排队时间与任务状态
 */
class Base64ImagesUploadTaskListAdapter(private val context: Context, tasks: RealmResults<ImageTaskObject>) :
        BasicRealmRecyclerViewAdapter<ImageTaskObject, Base64ImagesUploadTaskListAdapter.TaskHolder>(context, tasks, R.layout.item_offline_upload_image_task) {

    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    class TaskHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)!!
        val time: TextView = view.findViewById(R.id.task_time)!!
        val status: TextView = view.findViewById(R.id.task_status)!!
    }

    override fun newViewHolder(view: View) = TaskHolder(view)

    override fun bindData(data: ImageTaskObject, holder: TaskHolder) {
        val path = data.image?.path
        if (!path.isNullOrEmpty()) {
            ImageLoader.with(context).load(File(path)).into(holder.image)
        }
        holder.time.text = timeFormat.format(Date(data.taskId))
        holder.status.setText(if (data.status == ImageTaskObject.STATUS_COMMITTING) R.string.offline_task_committing else R.string.offline_task_pending)
    }
}
