/*
 * Fetches the full details of one mail by its message id within a folder. Request adds messageId
 * and the folder id of the given Mailbox to the common parameters and targets the
 * CONTENT/attms/msgid endpoint. Response is built from the returned JSON by parseJson and keeps
 * every field as a raw string. Its getters map the upper-case keys to subject, sender, recipients,
 * copy list and body.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.Mailbox;

import java.util.Map;

/**
 * 获取EmailIndex 对应的邮件信息
 */
public interface QueryMailId extends IGsonEntity {

    class Request extends MailApi.Request implements IGsonEntity {
        final Mailbox mailBox;
        final String messageId;

        /**
         * The mailbox itself is kept rather than its id, so the folder id is read from it each
         * time getParams runs.
         */
        public Request(Mailbox mailBox, String id) {
            this.mailBox = mailBox;
            messageId = id;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> map = getCommonParams();
            map.put("messageId", messageId);
            map.put("Fromfolder", mailBox.getFolderId());
            return map;
        }


        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "CONTENT/attms/msgid";
        }
    }

    class Response extends MailApi.Response implements IGsonEntity {
        public String emailIndex;
        public String SUBJECT;
        public String SENDER;
        public String TO_LIST;
        public String CC_LIST;
        public String CONTENT;
        public String SENTDATE;
        public String SIZE;
        public String ATTACHMENTS;
        public String MIMETYPE;
        public String mailUnreadCount;

        public String getMailId() {
            return emailIndex;
        }

        public String getSubject() {
            return SUBJECT;
        }

        public String getFrom() {
            return SENDER;
        }

        public String getTo() {
            return TO_LIST;
        }

        public String getCC() {
            return CC_LIST;
        }

        public String getContent() {
            return CONTENT;
        }

        @Override
        public String toString() {
            return "{"
                    + "mailId:" + emailIndex
                    + ", subject:" + SUBJECT
                    + ", sender:" + SENDER
                    + '}';
        }

        public static Response parseJson(String json) {
            return GsonUtils.fromJson(json, Response.class);
        }
    }
}
