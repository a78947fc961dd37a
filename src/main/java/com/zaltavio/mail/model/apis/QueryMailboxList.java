/*
 * Calls the same queryAllBox endpoint as QueryAllBox with only the common parameters. Its Response
 * declares no fields of its own, and isSuccessful reports true whatever the server returns.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.Map;

/**
 * 获取个人邮箱列表
 */
public interface QueryMailboxList extends IGsonEntity {
    class Response extends MailApi.Response implements IGsonEntity {
        public static Response parseJson(String json) {
            return GsonUtils.fromJson(json, Response.class);
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }
    }

    class Request extends MailApi.Request implements IGsonEntity {
        @Override
        public Map<String, String> getParams() {
            return getCommonParams();
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "queryAllBox";
        }
    }
}
