// Stand-in for okhttputils' RequestCall: runs a built request on okhttp3, synchronously or with a Callback
// whose results and progress arrive on the Android main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {
    private static final int NO_ID = 0; // no caller gives its requests an id

    private final OkHttpClient client;
    private final Request request;

    public RequestCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public Response execute() throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * A null callback is kept here, so its calls throw, while the library puts a no-op callback in
     * its place.
     */
    public void execute(final Callback callback) {
        Request r = request.body() == null ? request
                : request.newBuilder().method(request.method(), new ProgressBody(request.body(), callback)).build();
        client.newCall(r).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(() -> callback.onError(call, e, NO_ID));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    Object result = callback.parseNetworkResponse(response, NO_ID);
                    onMain(() -> callback.onResponse(result, NO_ID));
                } catch (Exception e) {
                    onMain(() -> callback.onError(call, e, NO_ID));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Reports upload progress to the callback's inProgress as the body is written. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final Callback callback;

        ProgressBody(RequestBody body, Callback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long done = written;
                    onMain(() -> callback.inProgress(done * 1f / total, total, NO_ID));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
