package com.ixmelor.android;

import android.text.TextUtils;

/**
 * 服务器在响应内容中返回的异常
 */
public class OkResultBodyInterceptor implements IGsonEntity {

    private String exception;
    /**
     * Gson skips transient fields, so url is never read from or written to the JSON.
     */
    private transient String url;

    public boolean hasException() {
        return !TextUtils.isEmpty(exception);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void handleException() {
        ErrorReporter.logIfEnabled("SERVER", url + ": " + exception);
    }
}
