package com.ixmelor.android;

import com.zhy.http.okhttp.callback.FileCallBack;

/**
 * 下载文件的回调，进度以已下载与总字节数报告
 */
public abstract class FileCallback extends FileCallBack {

    public FileCallback(String dir, String fileName) {
        super(dir, fileName);
    }

    @Override
    public void inProgress(float progress, long total, int id) {
        // The library reports a fraction from 0 to 1. For example, 0.25 of 2000 bytes becomes
        // current 500.
        onProgress(id, (long) (progress * total), total);
    }

    protected abstract void onProgress(int id, long current, long total);
}
