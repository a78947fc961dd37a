/*
 * Describes the folder list call: the request asks for Count mails from one folder, and the
 * response holds counters plus list items. Success is not read from the JSON.
 * MailRestApi.getMailList sets it through markRequestSuccess once parsing works, and hasEmails
 * needs that flag as well as a non-empty list. GetMoreMails reuses EmailListItem for its message
 * list.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.Mailbox;

import java.util.List;
import java.util.Map;

public interface GetMailList extends IGsonEntity {
    class Request extends MailApi.Request implements IGsonEntity {
        final Mailbox mailBox;
        final int count;
        public Request(final Mailbox mailBox, int count){
            this.mailBox = mailBox;
            this.count = count;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = getCommonParams();
            if(params != null) {
                params.put("Fromfolder", mailBox.getFolderId());
                // No range check is made here, so a zero or negative count reaches the server
                // unchanged.
                params.put("Count", String.valueOf(count));
                return params;
            }
            return null;
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "list";
        }
    }

    class Response extends MailApi.Response implements IGsonEntity {
        public int MailUnreadCount;
        public int MessageCount;
        public int newMailCount;
        public List<EmailListItem> emailList;
        /**
         * Set only through markRequestSuccess; a Response built directly, as MailRestApi does on
         * failure, keeps false.
         */
        private boolean requestSuccess;

        public int getUnreadCount() {
            return MailUnreadCount;
        }

        public  int getTotalCount(){
            return MessageCount;
        }
        public int getNewMailCount(){
            return newMailCount;
        }

        public List<EmailListItem> getEmails(){
            return emailList;
        }

        @Override
        public boolean isSuccessful() {
            return requestSuccess;
        }

        public void markRequestSuccess(boolean success){
            this.requestSuccess = success;
        }

        /**
         * Example: a parsed body with an empty emailList gives false even though isSuccessful is
         * true.
         */
        public boolean hasEmails(){
            return requestSuccess && emailList != null && !emailList.isEmpty();
        }

        public static Response parseJson(final String json) {
            return GsonUtils.fromJson(json, Response.class);
        }

        @Override
        public String toString() {
            return "Response{" +
                    "MailUnreadCount=" + MailUnreadCount +
                    ", MessageCount=" + MessageCount +
                    ", emailList=" + emailList +
                    '}';
        }

        /**
         * Shape of one list entry; emailIndex is numeric here, while other responses carry mail
         * ids as strings.
         */
        public static class EmailListItem implements IGsonEntity{
            public String to;
            public String cc;
            public String isATTACHMENTS;
            public int emailIndex;
            public String subject;
            public String sentDate;
            public String from;
            public String content;
            public String attachments;
            public String mimeType;
            public int size;
            public String status;

            /**
             * Converts the numeric index to the string id used by the requests; for example, 42
             * becomes "42".
             */
            public String getMailId(){
                return "" + emailIndex;
            }

            @Override
            public String toString() {
                return "EmailListItem{" +
                        "to='" + to + '\'' +
                        ", cc='" + cc + '\'' +
                        ", isATTACHMENTS='" + isATTACHMENTS + '\'' +
                        ", emailIndex=" + emailIndex +
                        ", subject='" + subject + '\'' +
                        ", sentDate='" + sentDate + '\'' +
                        ", from='" + from + '\'' +
                        ", content='" + content + '\'' +
                        ", attachments='" + attachments + '\'' +
                        ", mimeType='" + mimeType + '\'' +
                        ", size=" + size +
                        ", status='" + status + '\'' +
                        '}';
            }
        }
    }
}
