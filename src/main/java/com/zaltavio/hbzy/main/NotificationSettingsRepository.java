/*
 * Static helpers that call the server's push-notice endpoints for the logged-in user. The URL
 * templates are built once, when the class loads, from the AppConfig server URL. The current uid
 * is filled in on every call.
 */
package com.zaltavio.hbzy.main;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;

import java.util.Map;

public abstract class NotificationSettingsRepository {
    private static final String GET_NOTICE_STATUS_URL = AppConfig.getServerUrl()
            + "remote/pushInfo/getNoticeStatus/%s";
    private static final String UPDATE_NOTICE_STATUS_URL = AppConfig.getServerUrl()
            + "remote/pushInfo/updateNoticeStatus/%s/%s/%s";


    private static String buildGetStatusUrl() {
        String uid = RememberedUserAgent.getLoggedUid();
        return String.format(GET_NOTICE_STATUS_URL, uid);
    }

    private static String buildUpdateStatusUrl(int noticeType, boolean isOpen) {
        String uid = RememberedUserAgent.getLoggedUid();
        // The boolean is sent as a digit, e.g. notice type 3 opened becomes
        // ".../updateNoticeStatus/<uid>/3/1".
        return String.format(UPDATE_NOTICE_STATUS_URL, uid, noticeType, isOpen ? 1 : 0);
    }

    public static NotificationSettings getNotificationSettings() {
        // Status is read with a POST, and the response text goes straight to the JSON parser.
        String resultString = HttpUtils.postForString(buildGetStatusUrl());
        return NotificationSettings.parseJson(resultString);
    }

    public static boolean updateNoticeStatus(int noticeType, boolean isOpen) {
        final HttpResponse2 r = HttpUtils.get(buildUpdateStatusUrl(noticeType, isOpen), (Map) null);
        // True only when the HTTP call succeeds and the JSON body's "result" is true; fastjson's
        // getBooleanValue gives false when that key is absent.
        return r.isSuccessful() && com.alibaba.fastjson.JSON.parseObject(r.getBody()).getBooleanValue("result");
    }
}
