package com.zaltavio.hbzy.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * 下载图片，保存为 ImageCacheUtil 的缓存文件（useApp: 应用目录，否则SD卡目录）
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String url;
    private final String fileName;
    private final boolean useApp;
    /**
     * Optional: every use checks for null.
     */
    private FileCallback callback;

    public ImageDownloadTask(Context context, String url, String fileName, boolean useApp) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.useApp = useApp;
    }

    public void setCallback(FileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) callback.onStart();
    }

    /** 成功时返回null，否则返回错误信息 */
    @Override
    protected String doInBackground(Void... params) {
        try {
            Bitmap bitmap = ImageCacheUtil.downloadBitmap(url, fileName, context);
            // A null bitmap counts as a failure.
            if (bitmap == null) return "下载图片失败";
            String path = ImageCacheUtil.resolvePath(fileName, useApp);
            // The directory is the path up to its last '/'. A path without '/' makes substring
            // throw, and that lands in the catch below.
            ImageCacheUtil.saveBitmap(bitmap, fileName, path.substring(0, path.lastIndexOf('/')));
            return null;
        } catch (Exception e) {
            // Exceptions without a message get the generic text, so a failure never reaches
            // onPostExecute as null.
            return e.getMessage() == null ? "下载图片失败" : e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        // A null error means success, as returned by doInBackground.
        if (callback == null) return;
        if (error == null) {
            callback.onSuccess("下载完成");
        } else {
            callback.onError(error);
        }
    }
}
