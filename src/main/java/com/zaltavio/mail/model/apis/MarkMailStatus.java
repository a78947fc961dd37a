/*
 * Describes the call that sets the read state of chosen mails in one folder. The ids are joined
 * with EmailHelper's separator into emailIndex, and the read flag goes out as signType.
 * MailRestApi.markMailStatus posts the request and reads back the reuslt flag.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.EmailHelper;
import com.zaltavio.mail.model.Mailbox;

import java.util.List;
import java.util.Map;

/*
signType："1" 标已读，"0" 标未读
 */
public interface MarkMailStatus extends IGsonEntity {
    class Request extends MailApi.Request implements IGsonEntity {
        private final Mailbox mailbox;
        private final List<String> mailIds;
        /**
         * Holds the requested state, not the current state of the mails.
         */
        private final boolean hasRead;

        public Request(final Mailbox mailbox, final List<String> mailIds, boolean markRead){
            this.mailbox = mailbox;
            this.mailIds = mailIds;
            this.hasRead = markRead;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = getCommonParams();
            if(params != null) {
                params.put("Fromfolder", mailbox.getFolderId());
                params.put("emailIndex", EmailHelper.INSTANCE.listToString(mailIds, EmailHelper.INSTANCE.getAttachmentSeparator()));
                params.put("signType", hasRead ? "1" : "0" );
                return params;
            }
            return null;
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "sign";
        }
    }

    class Response extends MailApi.Response {
        public String reuslt;       // ture/false

        @Override
        public boolean isSuccessful() {
            // Case-sensitive, as in MarkAllMailRead.
            return "ture".equals(reuslt);
        }

        public static Response parseJson(final String json) {
            return GsonUtils.fromJson(json, Response.class);
        }

        @Override
        public String toString() {
            // Shows the raw JSON only if setJsonContent was called, which
            // MailRestApi.markMailStatus does not do.
            return "Response(" + getJsonContent() + "）";
        }
    }
}
