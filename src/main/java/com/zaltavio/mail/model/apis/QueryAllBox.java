/*
 * Requests the list of mail folders and maps the reply into folder entries. Request sends only the
 * common parameters to the queryAllBox endpoint. Response is parsed from JSON by parseJson, keeps
 * the folders in data and treats a result of "1" as success. Each EmailFolder gives zh_name as its
 * label and index as its folder id.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.List;
import java.util.Map;

/**
 * 获取邮箱列表
 */
public interface QueryAllBox extends IGsonEntity {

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

    class Response implements IGsonEntity {
        public List<EmailFolder> data;
        public String result;

        /**
         * Exact, case-sensitive match, so a null result or any other value counts as failure.
         */
        public boolean isSuccessful() {
            return "1".equals(result);
        }

        public List<EmailFolder> getFolders() {
            // Returns the parsed list as is, so it is null when the reply had no data.
            return data;
        }

        public static Response parseJson(String json) {
            return GsonUtils.fromJson(json, Response.class);
        }

        public static class EmailFolder implements IGsonEntity {
            public String zh_name;
            public String index;
            public String en_name;

            public String getLabel() {
                return zh_name;
            }

            public String getFolderId() {
                return index;
            }

            @Override
            public String toString() {
                return "EmailFolder{"
                        + "zh_name='" + zh_name + '\''
                        + ", index='" + index + '\''
                        + ", en_name='" + en_name + '\''
                        + '}';
            }
        }
    }
}
