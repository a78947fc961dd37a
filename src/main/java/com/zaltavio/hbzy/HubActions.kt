package com.zaltavio.hbzy

import android.view.View
import com.zaltavio.hbzy.docs.ui2.DocumentCenterActivity
import com.zaltavio.hbzy.logupload.LogUploadTask
import com.zaltavio.hbzy.newmianfragment.EditAppFragment
import kotlinx.coroutines.experimental.CoroutineScope

/** 文档列表的标题栏按钮：打开文档中心，停在本分类 */
fun documentListActionHandler(activity: HubActivity): suspend CoroutineScope.(View?) -> Unit = {
    activity.intent.getStringExtra("DOC_ID")?.let { DocumentCenterActivity.start(activity, it) }
}

/** 应用定制的“完成”：保存用户排列的应用 */
fun editAppsActionHandler(activity: HubActivity): suspend CoroutineScope.(View?) -> Unit = {
    (activity.supportFragment as? EditAppFragment)?.onDoneClicked()
}

/** 帮助与反馈的“日志上传” */
fun logUploadActionHandler(activity: HubActivity): suspend CoroutineScope.(View?) -> Unit = {
    LogUploadTask(activity).execute()
}
