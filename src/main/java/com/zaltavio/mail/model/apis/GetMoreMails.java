/*
 * Describes the load-more call. The request sends the local ids as one uidlist string together
 * with a count, and the response returns new mails, mails to delete and a uid list.
 * MailRestApi.getMoreMails fills emailIdList through setEmailIdList before posting and attaches
 * the raw JSON, which the inherited isSuccessful tests.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.Mailbox;

import java.util.List;
import java.util.Map;

public interface GetMoreMails extends IGsonEntity {
    class Request extends MailApi.Request implements IGsonEntity {
        // 本地已有邮件的索引，拼接后作为 uidlist 传递
        private String emailIdList;
        final int requestCount;
        final Mailbox mailBox;

        public Request(Mailbox mailBox, int count) {
            this.requestCount = count;
            this.mailBox = mailBox;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = getCommonParams();
            if(params != null) {
                params.put("Count", String.valueOf(requestCount));
                params.put("Fromfolder", mailBox.getFolderId());
                // If setEmailIdList was not called, null is stored under uidlist.
                params.put("uidlist", emailIdList);
                return params;
            }
            return null;
        }

        public void setEmailIdList(String emailIdList) {
            this.emailIdList = emailIdList;
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "load/getMoreAndNew";
        }
    }

    class Response extends MailApi.Response{
        public int MailUnreadCount;
        public int MessageCount;
        /**
         * Reuses GetMailList's list item type and SyncSpecifiedMails' summary type.
         */
        public List<GetMailList.Response.EmailListItem> MessagList;
        public List<SyncSpecifiedMails.Response.EmailSummary> deleteList;
        public List<SyncSpecifiedMails.Response.EmailSummary> uidList;

        public List<GetMailList.Response.EmailListItem> getMailList(){
            return MessagList;
        }

        /**
         * uidList is not checked, so a reply carrying only uidList reports no update.
         */
        public boolean hasUpdate(){
            return (MessagList != null && !MessagList.isEmpty())
                    || (deleteList != null && !deleteList.isEmpty());
        }

        public static Response parseJson(final String json) {
            return GsonUtils.fromJson(json, Response.class);
        }

        /**
         * Counts the returned list rather than reading a server field, giving 0 when the list is
         * absent.
         */
        public int getNewMailCount(){
            return MessagList == null ? 0 : MessagList.size();
        }

        public int getTotalCount(){
            return MessageCount;
        }
        public int getUnreadCount(){
            return MailUnreadCount;
        }
    }
}
