/*
 * Asks the getNewMail endpoint for changes in one folder. Request is built with the mailbox and a
 * requested count, then given the locally known ids through setMailIds. getParams then sends them
 * as a joined uid list together with their highest id. Response carries the new entries in the
 * same shape as GetMailList items, a deleteList of id-and-status summaries, and the total and
 * unread counts. hasUpdate is true when either list is non-empty.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.EmailHelper;
import com.zaltavio.mail.model.Mailbox;

import java.util.List;
import java.util.Map;

public interface SyncSpecifiedMails extends IGsonEntity {

    class Request extends MailApi.Request implements IGsonEntity {
        /**
         * This field is not final and the constructor does not set it, so setMailIds must run
         * before getParams, or the helper receives null.
         */
        private List<String> mailIds;
        final int requestCount;
        final Mailbox mailBox;

        public Request(Mailbox mailBox, int requestCount) {
            this.requestCount = requestCount;
            this.mailBox = mailBox;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = getCommonParams();
            if (params != null) {
                String mailIds = EmailHelper.INSTANCE.listToString(this.mailIds, EmailHelper.INSTANCE.getAddressSeparator());
                String maxId = EmailHelper.INSTANCE.getMaxId(this.mailIds);

                params.put("Count", String.valueOf(requestCount));
                params.put("Fromfolder", mailBox.getFolderId());

                // When the helper finds no highest id, localUidMax is still sent, as an empty
                // string, rather than left out.
                params.put("localUidMax", maxId == null ? "" : maxId);
                params.put("uidlist", "" + mailIds);
                return params;
            } else {
                return null;
            }
        }

        public void setMailIds(List<String> ids) {
            mailIds = ids;
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "load/getNewMail";
        }
    }

    class Response extends MailApi.Response implements IGsonEntity {
        public int MessageCount;
        public  List<GetMailList.Response.EmailListItem> MessagList;
        public List<EmailSummary> deleteList;
        public int MailUnreadCount;

        public boolean hasUpdate() {
            // For example, no new mails but one entry in deleteList still counts as an update.
            return (MessagList != null && !MessagList.isEmpty())
                    || (deleteList != null && !deleteList.isEmpty());
        }

        public int getNewMailCount() {
            // A missing list counts as 0 new mails rather than throwing.
            return MessagList != null ? MessagList.size() : 0;
        }

        public int getUnreadMailCount() {
            // This is a primitive int, so a reply without the key reads as 0.
            return MailUnreadCount;
        }

        public List<GetMailList.Response.EmailListItem> getMailList() {
            return MessagList;
        }

        public int getTotalCount() {
            return MessageCount;
        }

        public static Response parseJson(String json) {
            return GsonUtils.fromJson(json, Response.class);
        }

        public static class EmailSummary implements IGsonEntity {
            public String emailIndex;
            public String MAIL_STATUS;

            @Override
            public String toString() {
                return "EmailSummary{"
                        + "emailIndex='" + emailIndex + '\''
                        + ", MAIL_STATUS='" + MAIL_STATUS + '\''
                        + '}';
            }
        }
    }
}
