/*
 * Builds and interprets the call that moves a group of mails out of one folder through the delete
 * endpoint. Request joins the mail ids into a single string and adds it, with the source folder
 * id, to the common parameters from the base request. Response is filled from the returned JSON by
 * parseJson and judges success from its single reuslt field.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.EmailHelper;
import com.zaltavio.mail.model.Mailbox;

import java.util.List;
import java.util.Map;

/**
 * 移除邮件到垃圾箱
 * Mail api
 */
public interface MoveMailToTrash extends IGsonEntity {

    class Request extends MailApi.Request implements IGsonEntity {
        final List<String> mailIds;
        final Mailbox mailBox;

        public Request(Mailbox mailBox, List<String> ids) {
            mailIds = ids;
            this.mailBox = mailBox;
        }

        @Override
        public Map<String, String> getParams() {
            // When the base request supplies no common map, getParams returns null rather than a
            // map holding only the mail fields.
            Map<String, String> params = getCommonParams();
            if (params != null) {
                // For example, ids "a" and "b" become one string joined by the helper's address
                // separator, sent as emailIndex.
                String mailIds = EmailHelper.INSTANCE.listToString(this.mailIds, EmailHelper.INSTANCE.getAddressSeparator());
                params.put("emailIndex", mailIds);
                params.put("Fromfolder", mailBox.getFolderId());
                return params;
            } else {
                return null;
            }
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "delete";
        }
    }

    class Response extends MailApi.Response implements IGsonEntity {
        public String reuslt;

        @Override
        public boolean isSuccessful() {
            // The literal is the receiver here, so a null reuslt gives false instead of throwing.
            return "ture".equalsIgnoreCase(reuslt);
        }

        @Override
        public String toString() {
            return "Response{"
                    + "reuslt='" + reuslt + '\''
                    + '}';
        }

        public static Response parseJson(String json) {
            return GsonUtils.fromJson(json, Response.class);
        }
    }
}
