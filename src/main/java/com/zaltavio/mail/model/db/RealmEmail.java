/*
 * Stores one mail in the local Realm database, keyed by mailId, with header fields, body, status,
 * size and attachment data held as plain values. Public getters and setters forward to the
 * realmGet$ and realmSet$ accessors, which read and write the fields. getAttachmentList turns the
 * stored attachment string into MailAttachment objects tied to this mail's mailbox and id. isRead
 * and setRead encode the read state as text in status.
 */
package com.zaltavio.mail.model.db;

import android.text.TextUtils;

import com.zaltavio.mail.model.EmailHelper;
import com.zaltavio.mail.model.Mailbox;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class RealmEmail extends RealmObject {
    /**
     * As the primary key, mailId is unique, so no two stored mails can share an id.
     */
    @PrimaryKey
    private String mailId;
    /**
     * This holds the mailbox id as text, and getAttachmentList converts it back with
     * Mailbox.fromId.
     */
    private String mailbox;

    private String date;
    private String from;
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    private String content;
    private String mimeType;
    /**
     * setRead writes "READ" or "UNREAD" here, while setStatus stores any text unchanged; isRead
     * recognises only "READ".
     */
    private String status;
    private long size;
    /**
     * hasAttachment and attachments are set apart, and both must be set for getAttachmentList to
     * return anything.
     */
    private boolean hasAttachment;
    /**
     * All attachment names sit in one string, which EmailHelper.getAttachments splits into a list.
     */
    private String attachments;
    private boolean requireFeedback;

    /**
     * Realm needs a public no-argument constructor so that it can create instances itself.
     */
    public RealmEmail() {
    }

    /**
     * Returns null, not an empty list, when hasAttachment is false, the stored string is null, or
     * the string yields no names. Otherwise each name becomes a server-side MailAttachment. For
     * example, a string listing two files gives two entries that share this mail's mailbox and id,
     * so their downloaded state, cache path and download all resolve against this mail. A new list
     * is built on every call.
     */
    public List<MailAttachment> getAttachmentList() {
        if (realmGet$hasAttachment() && realmGet$attachments() != null) {
            List<String> attachmentNames = EmailHelper.INSTANCE.getAttachments(realmGet$attachments());
            if (!attachmentNames.isEmpty()) {
                List<MailAttachment> list = new ArrayList<>(attachmentNames.size());
                for (String name : attachmentNames) {
                    list.add(new MailAttachment(Mailbox.fromId(realmGet$mailbox()), realmGet$mailId(), name));
                }
                return list;
            }
        }
        return null;
    }

    public void setAttachments(String attachments) {
        realmSet$attachments(attachments);
    }

    public void setRequireFeedback(boolean requireFeedback) {
        realmSet$requireFeedback(requireFeedback);
    }

    public String getMailId() {
        return realmGet$mailId();
    }

    public void setMailId(String mailId) {
        realmSet$mailId(mailId);
    }

    public String getMailbox() {
        return realmGet$mailbox();
    }

    public void setMailbox(String mailbox) {
        realmSet$mailbox(mailbox);
    }

    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        realmSet$date(date);
    }

    public String getFrom() {
        return realmGet$from();
    }

    public void setFrom(String from) {
        realmSet$from(from);
    }

    public String getTo() {
        return realmGet$to();
    }

    public void setTo(String to) {
        realmSet$to(to);
    }

    public String getCc() {
        return realmGet$cc();
    }

    public void setCc(String cc) {
        realmSet$cc(cc);
    }

    public String getBcc() {
        return realmGet$bcc();
    }

    public void setBcc(String bcc) {
        realmSet$bcc(bcc);
    }

    public String getSubject() {
        return realmGet$subject();
    }

    public void setSubject(String subject) {
        realmSet$subject(subject);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public void setMimeType(String mimeType) {
        realmSet$mimeType(mimeType);
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public void setSize(long size) {
        realmSet$size(size);
    }

    public boolean hasAttachment() {
        return realmGet$hasAttachment();
    }

    public void setHasAttachment(boolean hasAttachment) {
        realmSet$hasAttachment(hasAttachment);
    }

    public boolean isRead() {
        // Case-insensitive, so "read" also counts, while a null or "UNREAD" status gives false.
        return "READ".equalsIgnoreCase(realmGet$status());
    }

    public void setRead(boolean read) {
        // This is the only place here that writes a status value of its own rather than one passed
        // in.
        realmSet$status(read ? "READ" : "UNREAD");
    }

    public boolean hasContent() {
        // A null or empty body counts as no content.
        return !TextUtils.isEmpty(realmGet$content());
    }

    @Override
    public String toString() {
        // The text includes the full body and every address field, not just the id.
        return "RealmEmail{" +
                "mailId='" + realmGet$mailId() + '\'' +
                ", mailbox='" + realmGet$mailbox() + '\'' +
                ", date='" + realmGet$date() + '\'' +
                ", from='" + realmGet$from() + '\'' +
                ", to='" + realmGet$to() + '\'' +
                ", cc='" + realmGet$cc() + '\'' +
                ", bcc='" + realmGet$bcc() + '\'' +
                ", subject='" + realmGet$subject() + '\'' +
                ", content='" + realmGet$content() + '\'' +
                ", mimeType='" + realmGet$mimeType() + '\'' +
                ", status='" + realmGet$status() + '\'' +
                ", size=" + realmGet$size() +
                ", hasAttachment=" + realmGet$hasAttachment() +
                ", attachments=" + realmGet$attachments() +
                ", requireFeedback=" + realmGet$requireFeedback() +
                '}';
    }

    /**
     * These accessors are the only direct reads and writes of the fields. mimeType, size,
     * requireFeedback and attachments have no public getters and are read back only through them,
     * as toString does.
     */
    public boolean realmGet$requireFeedback() {
        return requireFeedback;
    }

    public String realmGet$attachments() {
        return attachments;
    }

    public void realmSet$size(long j) {
        size = j;
    }

    public void realmSet$hasAttachment(boolean z) {
        hasAttachment = z;
    }

    public void realmSet$requireFeedback(boolean z) {
        requireFeedback = z;
    }

    public void realmSet$mailId(String str) {
        mailId = str;
    }

    public String realmGet$mailId() {
        return mailId;
    }

    public void realmSet$mailbox(String str) {
        mailbox = str;
    }

    public String realmGet$mailbox() {
        return mailbox;
    }

    public void realmSet$date(String str) {
        date = str;
    }

    public String realmGet$date() {
        return date;
    }

    public void realmSet$from(String str) {
        from = str;
    }

    public String realmGet$from() {
        return from;
    }

    public void realmSet$to(String str) {
        to = str;
    }

    public String realmGet$to() {
        return to;
    }

    public void realmSet$cc(String str) {
        cc = str;
    }

    public String realmGet$cc() {
        return cc;
    }

    public void realmSet$bcc(String str) {
        bcc = str;
    }

    public String realmGet$bcc() {
        return bcc;
    }

    public void realmSet$subject(String str) {
        subject = str;
    }

    public String realmGet$subject() {
        return subject;
    }

    public void realmSet$content(String str) {
        content = str;
    }

    public String realmGet$content() {
        return content;
    }

    public void realmSet$mimeType(String str) {
        mimeType = str;
    }

    public String realmGet$mimeType() {
        return mimeType;
    }

    public void realmSet$status(String str) {
        status = str;
    }

    public String realmGet$status() {
        return status;
    }

    public void realmSet$attachments(String str) {
        attachments = str;
    }

    public long realmGet$size() {
        return size;
    }

    public boolean realmGet$hasAttachment() {
        return hasAttachment;
    }
}
