package com.zaltavio.hbzy.deamon;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.FileUtils2;

public class AppDownloadCompleteReceiver extends BroadcastReceiver {

    DownloadManager downloadManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (intent.getAction().equals(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A broadcast without the extra yields -1, and a missing preference reads as 0, so
            // neither default matches the other.
            long downloadApkId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            SharedPreferences sPreferences = context
                    .getSharedPreferences("downloadcomplete", 0);
            if (sPreferences.getLong("refernece", 0L) == downloadApkId) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadApkId);
                Cursor query2 = downloadManager.query(query);
                // An empty cursor means DownloadManager has no record for this id, so nothing is
                // installed.
                if (!query2.moveToFirst()) {
                    query2.close();
                    return;
                }
                int columnIndex = query2
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String trimPrefix = StringUtils.trimPrefix(query2.getString(columnIndex), "file://");
                // When no path comes back, a toast reporting a failed download is shown and
                // nothing is installed.
                if (trimPrefix == null) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit() writes synchronously, so "HNZYDBstate" is reset to 0 on disk before
                // installation starts.
                sPreferences.edit().putLong("HNZYDBstate", 0).commit();
                installApk(trimPrefix, context);
            }
        }
    }

    private void installApk(String filePath, Context context) {
        FileUtils2.installApk(context, new java.io.File(filePath));
    }

}
