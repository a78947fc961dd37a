/*
 * Defines the request for one mail's full content and the response filled from the server's JSON.
 * Response field names, upper-case ones included, serve as the JSON keys; with Gson's default
 * naming, a renamed field would no longer be filled.
 */
package com.zaltavio.mail.model.apis;

import android.text.TextUtils;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.Mailbox;

import java.util.List;
import java.util.Map;

public interface GetMailDetail extends IGsonEntity {
    class Request extends MailApi.Request implements IGsonEntity {
        final Mailbox mailBox;
        final String mailId;
        public Request(Mailbox mailBox, String mailId){
            this.mailBox = mailBox;
            this.mailId = mailId;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = getCommonParams();
            if(params != null) {
                // The mail id goes under the key emailIdex here, while the delete, attachment and
                // mark requests use emailIndex.
                params.put("emailIdex", this.mailId);
                params.put("Fromfolder", this.mailBox.getFolderId());
                return params;
            }
            return null;
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "CONTENT/attms";
        }
    }

    class Response extends MailApi.Response implements IGsonEntity {
        public String emailIndex;
        public String SUBJECT;
        public String SENTDATE;
        public String SENDER;
        public String TO_LIST;
        public String CC_LIST;
        public String BCC_LIST;
        public String CONTENT;
        public String MIMETYPE;
        public String SIZE;
        public List<String> ATTACHMENTS;
        public String mailUnreadCount;

        public String getMailId(){
            return emailIndex;
        }
        public List<String> getAttachments() {
            return ATTACHMENTS;
        }

        /**
         * False for both a missing and an empty ATTACHMENTS list.
         */
        public boolean hasAttachments(){
            return ATTACHMENTS != null && !ATTACHMENTS.isEmpty();
        }

        /**
         * Success means the server returned a non-empty mail id, not merely that JSON arrived, as
         * in the base class.
         */
        @Override
        public boolean isSuccessful() {
            return !TextUtils.isEmpty(emailIndex);
        }

        public static Response parseJson(final String json) {
            return GsonUtils.fromJson(json, Response.class);
        }

        @Override
        public String toString() {
            return "Response{" +
                    "mailUnreadCount='" + mailUnreadCount + '\'' +
                    ", emailIndex='" + emailIndex + '\'' +
                    ", SUBJECT='" + SUBJECT + '\'' +
                    ", SENTDATE='" + SENTDATE + '\'' +
                    ", SENDER='" + SENDER + '\'' +
                    ", TO_LIST='" + TO_LIST + '\'' +
                    ", CC_LIST='" + CC_LIST + '\'' +
                    ", BCC_LIST='" + BCC_LIST + '\'' +
                    ", CONTENT='" + CONTENT + '\'' +
                    ", MIMETYPE='" + MIMETYPE + '\'' +
                    ", SIZE='" + SIZE + '\'' +
                    ", ATTACHMENTS=" + ATTACHMENTS +
                    '}';
        }
    }
}
