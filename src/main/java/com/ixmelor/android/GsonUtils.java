package com.ixmelor.android;

import com.google.gson.Gson;

/**
 * json与对象转换
 */
public abstract class GsonUtils {

    public static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
