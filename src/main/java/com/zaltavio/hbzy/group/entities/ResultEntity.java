/*
 * Generic server reply with a result code and an error message; the list responses compare against
 * SUCCESS too, and isSuccessful is false for null, FAILED or any other value.
 */
package com.zaltavio.hbzy.group.entities;

import com.ixmelor.android.IGsonEntity;
import com.zaltavio.hbzy.group.JsonUtils;

public class ResultEntity implements IGsonEntity {
    public String result, errormsg;

    public static final String FAILED = "0";
    public static final String SUCCESS = "1";

    public static ResultEntity parseJson(String json) {
        return JsonUtils.fromJson(json, ResultEntity.class);
    }

    public boolean isSuccessful() {
        return SUCCESS.equals(result);
    }

    @Override
    public String toString() {
        return "ResultEntity{" +
                "result='" + result + '\'' +
                ", errormsg='" + errormsg + '\'' +
                '}';
    }
}
