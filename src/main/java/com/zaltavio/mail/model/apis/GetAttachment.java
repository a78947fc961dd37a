/*
 * Builds the download request for one attachment of one mail. No JSON reply is parsed, because
 * MailRestApi streams the file straight to disk, so Response adds nothing to the base class.
 */
package com.zaltavio.mail.model.apis;

import android.text.TextUtils;

import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.Mailbox;

import java.util.Map;

public interface GetAttachment extends IGsonEntity {
    class Request extends MailApi.Request implements IGsonEntity {
        final Mailbox mailBox;
        final String mailId;
        final String attachmentName;

        public Request(final Mailbox mailbox, final String mailId, final String name) {
            mailBox = mailbox;
            this.mailId = mailId;
            this.attachmentName = name;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = getCommonParams();
            if(params != null) {
                params.put("emailIndex", this.mailId);
                params.put("Fromfolder", this.mailBox.getFolderId());
                params.put("attname", this.attachmentName);
                return params;
            }
            return null;
        }

        /**
         * Must be checked before getParams, which dereferences mailBox. TextUtils.isEmpty rejects
         * both null and empty values for the id and the name.
         */
        public boolean isParamsValid(){
            return mailBox != null && !TextUtils.isEmpty(mailId) && !TextUtils.isEmpty(attachmentName);
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "attname/attms";
        }
    }

    class Response extends MailApi.Response implements IGsonEntity {
    }
}
