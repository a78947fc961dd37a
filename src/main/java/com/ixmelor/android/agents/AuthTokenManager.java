package com.ixmelor.android.agents;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmelor.android.MobDits;

/**
 * 访问服务的 authToken：登录与登录日志返回新的 authToken，响应头表明它是否过期
 */
public abstract class AuthTokenManager {

    public static final TokenStore tokenStore = new TokenStore();

    public static class TokenStore {

        private static SharedPreferences preferences() {
            return MobDits.appContext.getSharedPreferences("AUTH_TOKEN", Context.MODE_PRIVATE);
        }

        public static String getAuthToken() {
            // Null until a token has been saved.
            return preferences().getString("authToken", null);
        }

        public static void saveAuthToken(String authToken) {
            preferences().edit().putString("authToken", authToken).apply();
        }

        /**
         * 保存登录日志响应带回的新 authToken
         */
        public static void saveToken(String payload) {
            // The payload is stored as given, without parsing.
            saveAuthToken(payload);
        }
    }

    /**
     * 响应头 msg、result、status 所表示的 authToken 状态
     */
    public static class RefreshAuthTokenResponse {
        private final String msg;
        private final String result;
        private final String status;

        public RefreshAuthTokenResponse(String msg, String result, String status) {
            this.msg = msg;
            this.result = result;
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public boolean authTokenExpired() {
            // Only status "401" means expired, and a null status never does. msg and result play
            // no part.
            return "401".equals(status);
        }

        @Override
        public String toString() {
            return "RefreshAuthTokenResponse{msg='" + msg + "', result='" + result + "', status='" + status + "'}";
        }
    }
}
