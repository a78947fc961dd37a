/*
 * Describes the delete-mail call. The request joins the mail ids with EmailHelper's separator into
 * one emailIndex value next to the source folder, and the response reads a single reuslt flag.
 * MailRestApi.deleteMails builds the request, posts it, and treats the delete as done only when
 * isSuccessful holds.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.EmailHelper;
import com.zaltavio.mail.model.Mailbox;

import java.util.List;
import java.util.Map;

public interface DeleteMail extends IGsonEntity {
    class Request extends MailApi.Request implements IGsonEntity {
        final List<String> mailIds;
        final Mailbox mailBox;
        public Request(Mailbox mailBox, List<String> mailIds) {
            this.mailIds = mailIds;
            this.mailBox = mailBox;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = getCommonParams();
            // getCommonParams is null when no user is logged in; null is passed on so sendRequest
            // skips the post.
            if(params != null) {
                params.put("emailIndex", EmailHelper.INSTANCE.listToString(mailIds, EmailHelper.INSTANCE.getAttachmentSeparator()));
                params.put("Fromfolder", mailBox.getFolderId());
                return params;
            }
            return null;
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "deleteOverMail";
        }
    }

    class Response extends MailApi.Response implements IGsonEntity {
        public String reuslt;       // ture/false

        @Override
        public boolean isSuccessful() {
            // Matches ture in any letter case; any other value, or a missing field, counts as
            // failure.
            return "ture".equalsIgnoreCase(reuslt);
        }

        @Override
        public String toString() {
            return "Response{" +
                    "reuslt='" + reuslt + '\'' +
                    '}';
        }

        public static Response parseJson(final String json) {
            return GsonUtils.fromJson(json, Response.class);
        }
    }
}
