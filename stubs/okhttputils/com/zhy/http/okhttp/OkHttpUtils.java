// Stand-in for hongyangAndroid's okhttputils (OkHttpUtils): entry point that hands requests to the okhttp3 client given to initClient.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder(client);
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder(client);
    }
}
