// Stand-in for okhttputils' Callback: what RequestCall.execute(Callback) reports to.
// Not generic: the project's callbacks override onResponse both with their result type and, as decompiled,
// with Object; each typed callback below takes both.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback {
    /** Turns the successful response into the result handed to onResponse (off the main thread). */
    public abstract Object parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(Object response, int id);

    /** Upload (or download) progress, on the main thread. */
    public void inProgress(float progress, long total, int id) {
    }
}
