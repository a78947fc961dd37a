package com.zaltavio.hbzy.utils;

import org.json.JSONObject;

/** The outcome of an operation on the server with the data it answered (e.g. the face match's statusCode and img_id). */
public class OperationDataResult {
    private final boolean success;
    private final String message;
    private final JSONObject data;

    /**
     * data is kept as given, not copied, so later changes to that object show through getData.
     */
    public OperationDataResult(boolean success, String message, JSONObject data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
