/*
 * Like the detail request but without an image type: user code and inquiry id, serialised into one
 * jsonData parameter for the homepage image query.
 */
package com.zaltavio.hbzy.visit.model;

import android.text.TextUtils;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.HashMap;
import java.util.Map;

public class HomepageRequest implements IGsonEntity {
    public final String INQUIRY_ID;
    public final String USER_CODE;

    public HomepageRequest(String userCode, String inquiryId) {
        INQUIRY_ID = inquiryId;
        USER_CODE = userCode;
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        String json = GsonUtils.toJson(this);
        params.put("jsonData", json);
        return params;
    }

    /**
     * Both ids must be non-null and non-empty; the user code comes from the session and may be
     * empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(INQUIRY_ID) &&
                !TextUtils.isEmpty(USER_CODE);
    }

}
