/*
 * Stores a composed mail as a draft through the Draftsbox endpoint. Request copies the
 * EmailEntity's folder id, to, cc and bcc addresses, subject, body and receipt flag onto the
 * common parameters. Attachments stay out of that map: getAttachments exposes their paths and
 * getFileKey names their field. Response is parsed from JSON and succeeds when result equals
 * "true" in any letter case.
 */
package com.zaltavio.mail.model.apis;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.mail.model.EmailEntity;

import java.util.List;
import java.util.Map;

public interface SaveMailToDraft extends IGsonEntity {

    class Request extends MailApi.Request implements IGsonEntity {
        final EmailEntity email;

        public Request(EmailEntity email) {
            this.email = email;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = getCommonParams();
            if (params != null) {
                // String.valueOf turns the mailbox id and the receipt flag into text, so a false
                // flag is sent as "false".
                params.put("Fromfolder", String.valueOf(email.getMailboxId()));
                params.put("to", email.getToAddresses());
                params.put("cc", email.getCCAddresses());
                params.put("bcc", email.getBccAddresses());
                params.put("subject", email.getSubject());
                params.put("content", email.getContent());
                params.put("receipt", String.valueOf(email.requireFeedback()));

                return params;
            } else {
                return null;
            }
        }

        /**
         * This is the field name for the attachment files, which are carried apart from the
         * parameter map.
         */
        public String getFileKey() {
            return "attaList";
        }

        public List<String> getAttachments() {
            return email.getAttachments();
        }

        @Override
        public String getUrl() {
            return MAIL_URL_BASE + "Draftsbox";
        }
    }

    class Response extends MailApi.Response implements IGsonEntity {
        public String result;

        @Override
        public boolean isSuccessful() {
            // The literal is the receiver, so a null result counts as failure.
            return "true".equalsIgnoreCase(result);
        }

        @Override
        public String toString() {
            return "Response{"
                    + "reuslt='" + result + '\''
                    + '}';
        }

        public static Response parseJson(String json) {
            return GsonUtils.fromJson(json, Response.class);
        }
    }

}
