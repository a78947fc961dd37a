/*
 * Describes the call that marks every mail in one folder as read. Besides the common parameters,
 * the request sends only the folder id, and the response reports a reuslt flag.
 * MailRestApi.markAllMailRead treats the call as done only when isSuccessful holds.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.Mailbox;

import java.util.Map;

/*
注意：整个邮箱标记已读
 */
public interface MarkAllMailRead extends IGsonEntity {
    class Request extends MailApi.Request implements IGsonEntity {
        private final Mailbox mailbox;

        public Request(final Mailbox mailbox){
            this.mailbox = mailbox;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = getCommonParams();
            if(params != null) {
                params.put("Fromfolder", mailbox.getFolderId());

                return params;
            }
            return null;
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "signReadAll";
        }
    }

    class Response extends MailApi.Response {
        public String reuslt;       // ture/false

        @Override
        public boolean isSuccessful() {
            // Exact, case-sensitive match on ture; DeleteMail's response ignores case instead.
            return "ture".equals(reuslt);
        }

        public static Response parseJson(final String json) {
            return GsonUtils.fromJson(json, Response.class);
        }

        @Override
        public String toString() {
            return "Response(" + getJsonContent() + "）";
        }
    }
}
