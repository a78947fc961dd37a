package com.zaltavio.mail.model.db;

import android.text.TextUtils;

import com.zaltavio.mail.model.EmailHelper;
import com.zaltavio.mail.model.Mailbox;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class RealmEmail extends RealmObject {
    @PrimaryKey
    private String mailId;
    private String mailbox;

    private String date;
    private String from;
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    private String content;
    private String mimeType;
    private String status;
    private long size;
    private boolean hasAttachment;
    private String attachments;
    private boolean requireFeedback;

    public RealmEmail() {
    }

    public List<MailAttachment> getAttachmentList() {
        if (z() && B() != null) {
            List<String> attachmentNames = EmailHelper.INSTANCE.getAttachments(B());
            if (!attachmentNames.isEmpty()) {
                List<MailAttachment> list = new ArrayList<>(attachmentNames.size());
                for (String name : attachmentNames) {
                    list.add(new MailAttachment(Mailbox.fromId(o()), n(), name));
                }
                return list;
            }
        }
        return null;
    }

    public void setAttachments(String attachments) {
        x(attachments);
    }

    public void setRequireFeedback(boolean requireFeedback) {
        e(requireFeedback);
    }

    public String getMailId() {
        return n();
    }

    public void setMailId(String mailId) {
        m(mailId);
    }

    public String getMailbox() {
        return o();
    }

    public void setMailbox(String mailbox) {
        n(mailbox);
    }

    public String getDate() {
        return p();
    }

    public void setDate(String date) {
        o(date);
    }

    public String getFrom() {
        return q();
    }

    public void setFrom(String from) {
        p(from);
    }

    public String getTo() {
        return r();
    }

    public void setTo(String to) {
        q(to);
    }

    public String getCc() {
        return s();
    }

    public void setCc(String cc) {
        r(cc);
    }

    public String getBcc() {
        return t();
    }

    public void setBcc(String bcc) {
        s(bcc);
    }

    public String getSubject() {
        return u();
    }

    public void setSubject(String subject) {
        t(subject);
    }

    public String getContent() {
        return v();
    }

    public void setContent(String content) {
        u(content);
    }

    public void setMimeType(String mimeType) {
        v(mimeType);
    }

    public void setStatus(String status) {
        w(status);
    }

    public void setSize(long size) {
        b(size);
    }

    public boolean hasAttachment() {
        return z();
    }

    public void setHasAttachment(boolean hasAttachment) {
        d(hasAttachment);
    }

    public boolean isRead() {
        return "READ".equalsIgnoreCase(x());
    }

    public void setRead(boolean read) {
        w(read ? "READ" : "UNREAD");
    }

    public boolean hasContent() {
        return !TextUtils.isEmpty(v());
    }

    @Override
    public String toString() {
        return "RealmEmail{" +
                "mailId='" + n() + '\'' +
                ", mailbox='" + o() + '\'' +
                ", date='" + p() + '\'' +
                ", from='" + q() + '\'' +
                ", to='" + r() + '\'' +
                ", cc='" + s() + '\'' +
                ", bcc='" + t() + '\'' +
                ", subject='" + u() + '\'' +
                ", content='" + v() + '\'' +
                ", mimeType='" + w() + '\'' +
                ", status='" + x() + '\'' +
                ", size=" + y() +
                ", hasAttachment=" + z() +
                ", attachments=" + B() +
                ", requireFeedback=" + A() +
                '}';
    }

    public boolean A() {
        return requireFeedback;
    }

    public String B() {
        return attachments;
    }

    public void b(long j) {
        size = j;
    }

    public void d(boolean z) {
        hasAttachment = z;
    }

    public void e(boolean z) {
        requireFeedback = z;
    }

    public void m(String str) {
        mailId = str;
    }

    public String n() {
        return mailId;
    }

    public void n(String str) {
        mailbox = str;
    }

    public String o() {
        return mailbox;
    }

    public void o(String str) {
        date = str;
    }

    public String p() {
        return date;
    }

    public void p(String str) {
        from = str;
    }

    public String q() {
        return from;
    }

    public void q(String str) {
        to = str;
    }

    public String r() {
        return to;
    }

    public void r(String str) {
        cc = str;
    }

    public String s() {
        return cc;
    }

    public void s(String str) {
        bcc = str;
    }

    public String t() {
        return bcc;
    }

    public void t(String str) {
        subject = str;
    }

    public String u() {
        return subject;
    }

    public void u(String str) {
        content = str;
    }

    public String v() {
        return content;
    }

    public void v(String str) {
        mimeType = str;
    }

    public String w() {
        return mimeType;
    }

    public void w(String str) {
        status = str;
    }

    public String x() {
        return status;
    }

    public void x(String str) {
        attachments = str;
    }

    public long y() {
        return size;
    }

    public boolean z() {
        return hasAttachment;
    }
}
