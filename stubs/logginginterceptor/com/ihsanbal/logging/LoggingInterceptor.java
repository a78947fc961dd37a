// Stand-in for ihsanbal's LoggingInterceptor: an okhttp3 interceptor that adds the configured headers to each
// request and, when loggable, logs the request and response lines with android.util.Log.
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    private final boolean log;
    private final int priority;
    private final String requestTag;
    private final String responseTag;
    private final Headers headers;

    private LoggingInterceptor(Builder b) {
        log = b.loggable && b.level == Level.BASIC;
        priority = b.priority;
        requestTag = b.requestTag;
        responseTag = b.responseTag;
        headers = b.headers.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder rb = chain.request().newBuilder();
        for (int i = 0; i < headers.size(); i++) rb.addHeader(headers.name(i), headers.value(i));
        Request request = rb.build();
        if (log) Log.println(priority, requestTag, request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        if (log) {
            long ms = (System.nanoTime() - start) / 1000000;
            Log.println(priority, responseTag, response.code() + " " + response.message() + " " + request.url() + " (" + ms + " ms)");
        }
        return response;
    }

    public static class Builder {
        private final Headers.Builder headers = new Headers.Builder();
        private boolean loggable;
        private Level level;
        private int priority;
        private String requestTag;
        private String responseTag;

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** The android.util.Log priority (Log.INFO, ...). */
        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder request(String tag) {
            requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            responseTag = tag;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
