/*
 * Builds the body of a delete-images call. It holds the user code and one entry per image id, and
 * is sent as a single jsonData form parameter once isValid has confirmed that both are present.
 */
package com.zaltavio.hbzy.visit.model;

import android.text.TextUtils;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteImagesRequest implements IGsonEntity {
    public List<DeletedImageInfo> IMG_LIST;

    public static class DeletedImageInfo implements IGsonEntity{
        public String IMG_ID;

        public DeletedImageInfo(String imageID) {
            IMG_ID = imageID;
        }
    }

    public String USER_CODE;

    public DeleteImagesRequest(String userCode, List<String> imageIds) {
        // A null or empty id list leaves IMG_LIST null rather than empty, so isValid rejects it.
        // Ids are wrapped in order, with duplicates and null ids kept as given.
        if (imageIds != null && !imageIds.isEmpty()) {
            IMG_LIST = new ArrayList<>(imageIds.size());
            for (String imageId : imageIds) {
                IMG_LIST.add(new DeletedImageInfo(imageId));
            }
        } else {
            IMG_LIST = null;
        }
        // The user code is stored as given; an empty value is caught later by isValid, not here.
        USER_CODE = userCode;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(USER_CODE) &&
                IMG_LIST != null && !IMG_LIST.isEmpty();
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The whole object, nested entries included, is serialised to one JSON string and sent
        // under the single key jsonData.
        String json = GsonUtils.toJson(this);
        params.put("jsonData", json);
        return params;
    }

}
