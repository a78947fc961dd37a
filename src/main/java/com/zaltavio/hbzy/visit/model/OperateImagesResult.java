/*
 * Parses the server's reply to an image operation into a success flag and a status block. Its
 * accessors fall back to defaults when the block is absent.
 */
package com.zaltavio.hbzy.visit.model;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

public class OperateImagesResult implements IGsonEntity {
    public JsonBean json;

    public boolean result;

    public static class JsonBean implements IGsonEntity {
        public String STATUS;
        public String STATUS_DESC;
    }

    /**
     * 解析接口返回的结果
     */
    public static OperateImagesResult parseJson(String json) {
        OperateImagesResult result = GsonUtils.fromJson(json, OperateImagesResult.class);
        return result;
    }

    /**
     * Success needs both the result flag and a non-null json block.
     */
    public boolean isSuccessful() {
        return result && json != null;
    }

    public String getStatusCode() {
        // Without a json block the status is "0" and the message is empty, so callers need no null
        // check.
        return json != null ? json.STATUS : "0";
    }

    public String getMessage() {
        return json != null ? json.STATUS_DESC : "";
    }

}
