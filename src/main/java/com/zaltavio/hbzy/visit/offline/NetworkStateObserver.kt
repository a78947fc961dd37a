package com.zaltavio.hbzy.visit.offline

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixmelor.android.util.HttpUtil

/**
 * 网络状态变化（CONNECTIVITY_ACTION）：重新联网时继续上传离线图片
 */
class NetworkStateObserver : BroadcastReceiver() {

    /**
     * Called on every connectivity change. It only tries to upload when the network is available,
     * and uploadOfflineRecords still respects the pause.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        if (HttpUtil.isNetworkAvailable(context)) {
            OfflineUploadManager.uploadOfflineRecords()
        }
    }
}
