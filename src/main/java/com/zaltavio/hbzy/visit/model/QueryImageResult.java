/*
 * Parses a reply to an image query. getImages prefers IMG_TYPE_LIST and falls back to IMG_LIST, so
 * both the homepage and detail queries in VisitImageApi use this one class.
 */
package com.zaltavio.hbzy.visit.model;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.List;

public class QueryImageResult implements IGsonEntity {
    /**
     * A missing key leaves this false, so isSuccessful fails.
     */
    public boolean result;// 接口是否查找成功
    public JsonBean json;

    public static class JsonBean implements IGsonEntity {
        public List<ImageInfo> IMG_TYPE_LIST;

        public List<ImageInfo> IMG_LIST;

        public int STATUS;

        public List<ImageInfo> getImages() {
            return IMG_TYPE_LIST != null ? IMG_TYPE_LIST : IMG_LIST;
        }

    }

    /**
     * 解析接口返回的结果
     */
    public static QueryImageResult parseJson(String json) {
        QueryImageResult result = GsonUtils.fromJson(json, QueryImageResult.class);
        return result;
    }

    public boolean isSuccessful() {
        return result && json != null;
    }

    public boolean isEditable() {
        // Editable only when STATUS is 0; a missing json block counts as not editable.
        return (json != null && json.STATUS == 0);
    }

    public List<ImageInfo> getImages() {
        // Throws NullPointerException when json is null; VisitImageApi checks isSuccessful first.
        return json.getImages();
    }
}
