/*
 * Asks the unread endpoint for the total number of unread mails, sending only the common
 * parameters, and reads the count from the MailUnreadCount key through parseJson.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.Map;

/**
 * 获取未读邮件总数
 * Mail api
 */
public interface QueryUnreadMailCount extends IGsonEntity {

    class Request extends MailApi.Request implements IGsonEntity {
        @Override
        public Map<String, String> getParams() {
            return getCommonParams();
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "unread";
        }
    }

    class Response extends MailApi.Response implements IGsonEntity {
        /**
         * This is a primitive int, so a reply without this key leaves it at 0.
         */
        public int MailUnreadCount;

        public static Response parseJson(String json) {
            return GsonUtils.fromJson(json, Response.class);
        }
    }
}
