package com.ixmelor.android;

import java.io.IOException;

import okhttp3.Response;

/**
 * http请求的结果
 */
public class HttpResponse2 {

    public static final int NETWORK_UNAVAILABLE = -1;

    public Response response;
    /**
     * Stays -1 when no server response was received. fromError can set any other code.
     */
    private int code = NETWORK_UNAVAILABLE;
    private String message;
    private String body;

    public HttpResponse2() {
    }

    /**
     * @param readBody 为 true 时读出响应的内容
     */
    public HttpResponse2(Response response, boolean readBody) throws IOException {
        this.response = response;
        this.code = response.code();
        this.message = response.message();
        if (readBody && response.body() != null) {
            // string() reads the body once and closes it. Later reads of response.body() fail, so
            // use getBody().
            this.body = response.body().string();
        }
    }

    public static HttpResponse2 fromError(int code, String message) {
        HttpResponse2 result = new HttpResponse2();
        result.code = code;
        result.message = message;
        return result;
    }

    /**
     * 是否收到服务器的响应
     */
    public boolean getStatusFlag() {
        // True even for error statuses such as 500. Use isSuccessful for 2xx.
        return response != null;
    }

    public boolean isSuccessful() {
        return response != null && response.isSuccessful();
    }

    public int getStatusCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    public String getResponseText() {
        return body;
    }

    @Override
    public String toString() {
        return "HttpResponse2{code=" + code + ", message='" + message + "', body='" + body + "'}";
    }
}
