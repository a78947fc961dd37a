package com.zaltavio.hbzy;

/**
 * 授权结果，以 JSON 广播给请求授权的外部应用：成功时带上当前用户的编号与姓名
 */
public class AuthorizationResponse {

    private final boolean success;
    private final String message;
    private final String userId;
    private final String userName;

    /**
     * Leaves userId and userName null, as for a refusal or failure.
     */
    public AuthorizationResponse(boolean success, String message) {
        this(success, message, null, null);
    }

    public AuthorizationResponse(boolean success, String message, String userId, String userName) {
        this.success = success;
        this.message = message;
        this.userId = userId;
        this.userName = userName;
    }
}
