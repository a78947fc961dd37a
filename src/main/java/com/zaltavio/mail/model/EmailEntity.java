/*
 * Carries the data of an outgoing email: target mailbox, To, Cc and Bcc lists, subject, body,
 * feedback flag and attachment list. Each recipient list is joined into one string with
 * EmailHelper's address separator on first request, and the result is cached in a private field.
 * isValid combines the has-no checks with a non-null mailbox, and getMailboxId reads the folder id
 * of that mailbox.
 */
package com.zaltavio.mail.model;

import android.text.TextUtils;

import com.ixmelor.android.IGsonEntity;

import java.util.List;

public class EmailEntity implements IGsonEntity {

    /**
     * Not final, unlike the other fields, so setMailbox can attach or replace the mailbox after
     * construction; getMailboxId needs it to be non-null.
     */
    Mailbox mailBox;

    final List<String> to;
    final List<String> cc;
    final List<String> bcc;

    final String subject;
    final String content;
    final boolean requireFeedback;
    final List<String> attachments;

    /**
     * Cache of the joined To list; once filled it is not rebuilt, so later changes to the contents
     * of the to list are not reflected.
     */
    private String toAddresses;

    private String ccAddresses;

    private String bccAddresses;

    public EmailEntity(Mailbox mailbox, List<String> to, List<String> cc, List<String> bcc, String subject,
                       String content, boolean requireFeedback, List<String> attachments) {
        mailBox = mailbox;

        this.to = to;
        this.cc = cc;
        this.bcc = bcc;

        this.subject = subject;
        this.content = content;
        this.requireFeedback = requireFeedback;
        this.attachments = attachments;
    }

    public void setMailbox(Mailbox box){
        this.mailBox = box;
    }

    public boolean isValid() {
        // All four must hold: a mailbox is set, content is non-empty, the joined To string is
        // non-empty and the subject is non-empty; Cc and Bcc are not checked.
        return mailBox != null && !hasNoContent() && !hasNoReceiver() && !hasNoSubject();
    }

    public boolean hasNoReceiver() {
        return TextUtils.isEmpty(getToAddresses());
    }

    public boolean hasNoSubject() {
        return TextUtils.isEmpty(subject);
    }

    public boolean hasNoContent() {
        return TextUtils.isEmpty(content);
    }

    public String getMailboxId() {
        return mailBox.getFolderId();
    }

    public String getToAddresses() {
        // An empty cache counts as missing, so a list that joins to an empty string is joined
        // again on every call.
        if (TextUtils.isEmpty(toAddresses)) {
            toAddresses = EmailHelper.INSTANCE.listToString(to, EmailHelper.INSTANCE.getAddressSeparator());
        }
        return toAddresses;
    }

    public String getCCAddresses() {
        if (TextUtils.isEmpty(ccAddresses)) {
            ccAddresses = EmailHelper.INSTANCE.listToString(cc, EmailHelper.INSTANCE.getAddressSeparator());
        }
        return ccAddresses;
    }

    public String getBccAddresses() {
        if (TextUtils.isEmpty(bccAddresses)) {
            bccAddresses = EmailHelper.INSTANCE.listToString(bcc, EmailHelper.INSTANCE.getAddressSeparator());
        }
        return bccAddresses;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public boolean requireFeedback() {
        return requireFeedback;
    }

    @Override
    public String toString() {
        // to, cc, bcc and attachments are joined afresh here, but the last three entries go
        // through the getters, so printing an entity also fills the address caches.
        return "EmailEntity{" +
                "mailBox=" + mailBox +
                ", to=" + EmailHelper.INSTANCE.listToString(to, EmailHelper.INSTANCE.getAddressSeparator()) +
                ", cc=" + EmailHelper.INSTANCE.listToString(cc, EmailHelper.INSTANCE.getAddressSeparator()) +
                ", bcc=" + EmailHelper.INSTANCE.listToString(bcc, EmailHelper.INSTANCE.getAddressSeparator()) +
                ", subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", requireFeedback=" + requireFeedback +
                ", attachments=" + EmailHelper.INSTANCE.listToString(attachments, EmailHelper.INSTANCE.getAttachmentSeparator()) +
                ", toAddresses='" + getToAddresses() + '\'' +
                ", ccAddresses='" + getCCAddresses() + '\'' +
                ", bccAddresses='" + getBccAddresses() + '\'' +
                '}';
    }

}
