/*
 * Upload request body: inquiry id, image type, user code and a list of images, each a random id
 * plus a base64 data URL. VisitImageApi builds it, checks isValid and posts getParams as jsonData.
 * On success it reads getUploadingImages back to cache the files. Both toString methods shorten
 * image content so log lines stay small.
 */
package com.zaltavio.hbzy.visit.model;

import android.text.TextUtils;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadImagesRequest implements IGsonEntity {
    public String INQUIRY_ID;
    public String IMG_TYPE;
    public String USER_CODE;


    public List<UploadingImageInfo> IMG_OBJ;

    public static class UploadingImageInfo implements IGsonEntity {
        /**
         * The full data URL from ImageCache.toDataUrl, which can be null if the file could not be
         * read.
         */
        public final String IMG;
        public final String ID;

        public UploadingImageInfo(String id, String img) {
            IMG = img;
            ID = id;
        }

        private String getImageSummary() {
            // Keeps the first 20 characters plus "..."; null and strings of 20 or fewer characters
            // are returned unchanged.
            if (IMG != null && IMG.length() > 20) {
                return IMG.substring(0, 20) + "...";
            }
            return IMG;
        }

        @Override
        public String toString() {
            return "UploadingImageInfo{" +
                    "IMG='" + getImageSummary() + '\'' +
                    ", ID='" + ID + '\'' +
                    '}';
        }
    }

    public UploadImagesRequest(String userCode, String inquiryId, String categoryId,  List<UploadingImageInfo> images) {
        INQUIRY_ID = inquiryId;
        IMG_TYPE = categoryId;
        USER_CODE = userCode;
        // The list reference is stored as given, so later changes by the caller show up in this
        // request.
        IMG_OBJ = images;
    }

    public boolean isValid() {
        // Needs all three ids non-empty and at least one image. convertToUploadingImages returns
        // null for empty input, which fails here.
        return !TextUtils.isEmpty(IMG_TYPE) &&
                !TextUtils.isEmpty(INQUIRY_ID) &&
                !TextUtils.isEmpty(USER_CODE) &&
                IMG_OBJ != null && !IMG_OBJ.isEmpty();
    }

    public int getUploadingImageCount() {
        // Zero for a null list, so toString and list sizing need no null check.
        return IMG_OBJ != null ? IMG_OBJ.size() : 0;
    }

    public List<UploadingImageInfo> getUploadingImages() {
        return IMG_OBJ;
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Serialises every image's full data URL, so the jsonData value grows with the number and
        // size of images.
        String json = GsonUtils.toJson(this);
        params.put("jsonData", json);
        return params;
    }

    @Override
    public String toString() {
        return "UploadImagesRequest{" +
                "INQUIRY_ID='" + INQUIRY_ID + '\'' +
                ", IMG_TYPE='" + IMG_TYPE + '\'' +
                ", USER_CODE='" + USER_CODE + '\'' +
                ", IMG_OBJ count=" + getUploadingImageCount() +
                '}';
    }
}
