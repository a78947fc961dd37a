package com.zaltavio.mail.model.db;

import android.text.TextUtils;

import com.zaltavio.mail.model.EmailHelper;
import com.zaltavio.mail.model.Mailbox;

import io.realm.RealmObject;
import io.realm.aw;

import java.util.ArrayList;
import java.util.List;

public class RealmEmail extends RealmObject implements aw {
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

    @Override
    public boolean A() {
        return requireFeedback;
    }

    @Override
    public String B() {
        return attachments;
    }

    @Override
    public void b(long j) {
        size = j;
    }

    @Override
    public void d(boolean z) {
        hasAttachment = z;
    }

    @Override
    public void e(boolean z) {
        requireFeedback = z;
    }

    @Override
    public void m(String str) {
        mailId = str;
    }

    @Override
    public String n() {
        return mailId;
    }

    @Override
    public void n(String str) {
        mailbox = str;
    }

    @Override
    public String o() {
        return mailbox;
    }

    @Override
    public void o(String str) {
        date = str;
    }

    @Override
    public String p() {
        return date;
    }

    @Override
    public void p(String str) {
        from = str;
    }

    @Override
    public String q() {
        return from;
    }

    @Override
    public void q(String str) {
        to = str;
    }

    @Override
    public String r() {
        return to;
    }

    @Override
    public void r(String str) {
        cc = str;
    }

    @Override
    public String s() {
        return cc;
    }

    @Override
    public void s(String str) {
        bcc = str;
    }

    @Override
    public String t() {
        return bcc;
    }

    @Override
    public void t(String str) {
        subject = str;
    }

    @Override
    public String u() {
        return subject;
    }

    @Override
    public void u(String str) {
        content = str;
    }

    @Override
    public String v() {
        return content;
    }

    @Override
    public void v(String str) {
        mimeType = str;
    }

    @Override
    public String w() {
        return mimeType;
    }

    @Override
    public void w(String str) {
        status = str;
    }

    @Override
    public String x() {
        return status;
    }

    @Override
    public void x(String str) {
        attachments = str;
    }

    @Override
    public long y() {
        return size;
    }

    @Override
    public boolean z() {
        return hasAttachment;
    }
}
