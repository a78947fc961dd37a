// Stand-in for K-9 Mail's com.fsck.k9.mailstore.LocalMessage: a stored message, the members the comparators call.
package com.melletix.k9.mailstore;

public class LocalMessage {
    private final String subject;
    private final boolean attachments;

    public LocalMessage(String subject, boolean attachments) {
        this.subject = subject;
        this.attachments = attachments;
    }

    public String getSubject() {
        return subject;
    }

    public boolean hasAttachments() {
        return attachments;
    }
}
