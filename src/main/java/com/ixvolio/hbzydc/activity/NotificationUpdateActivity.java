package com.ixvolio.hbzydc.activity;

import android.app.Activity;

/**
 * 数据中心的更新页；DownloadService 只用到它的下载进度监听
 */
public class NotificationUpdateActivity extends Activity {

    /**
     * A listener type only. The activity itself declares no behaviour.
     */
    public interface ProgressListener {
        /** 已下载的百分比 */
        void onProgress(int progress);

        /** 下载状态，如 "finish" */
        void onStatus(String status);
    }
}
