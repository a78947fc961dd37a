/*
 * Represents a mail folder by its server folder id and display label, plus an icon resource for
 * display. Five built-in folders are fixed constants. Folders read from the server's box query get
 * their icon by matching their id against those constants. Equality goes by folder id alone, and
 * fromId resolves an id through MailboxManager.
 */
package com.zaltavio.mail.model;

import com.zaltavio.hbzy.R;
import com.zaltavio.mail.model.apis.QueryAllBox;

public final class Mailbox {

    public static final Mailbox INBOX = new Mailbox("收件箱", "Inbox", R.drawable.shoujianxiang_icon);
    public static final Mailbox SENT = new Mailbox("发件箱", "Sent", R.drawable.fasong1_icon);
    public static final Mailbox DELETED = new Mailbox("已删除", "Delbox", R.drawable.yishanchuyoujian_icon);
    public static final Mailbox DRAFTS = new Mailbox("草稿箱", "Drafts", R.drawable.caogaoxiang_icon);
    public static final Mailbox TRASH = new Mailbox("垃圾箱", "Trash", R.drawable.lajixiang_icon);

    private final String folderId;
    private final String label;
    /**
     * Public and mutable, unlike id and label; set by the three-argument constructor or by
     * resolveIcon.
     */
    public int iconResId = 0;

    public Mailbox(final QueryAllBox.Response.EmailFolder folder){
        this.label = folder.getLabel();
        this.folderId = folder.getFolderId();
        resolveIcon();
    }

    public Mailbox(String label, String id, int iconResId){
        this.label = label;
        this.folderId = id;
        this.iconResId = iconResId;
    }

    /**
     * Matching is exact and case-sensitive. Example: a server folder with id Sent gets SENT's
     * icon, while any unmatched id, or a null id, gets the default drawable.
     */
    private void resolveIcon(){
        if(INBOX.folderId.equals(this.folderId))
            iconResId = INBOX.iconResId;
        else if(SENT.folderId.equals(this.folderId))
            iconResId = SENT.iconResId;
        else if(DELETED.folderId.equals(this.folderId))
            iconResId = DELETED.iconResId;
        else if(DRAFTS.folderId.equals(this.folderId))
            iconResId = DRAFTS.iconResId;
        else if(TRASH.folderId.equals(this.folderId))
            iconResId = TRASH.iconResId;
        else iconResId = R.drawable.tianjiazixing_icon;
    }

    public String getFolderId(){
        return folderId;
    }

    public String getLabel(){
        return label;
    }

    @Override
    public boolean equals(Object mailbox) {
        // Label and icon are ignored. A Mailbox with a null folderId equals nothing, not even
        // itself.
        return folderId != null && mailbox instanceof Mailbox && this.folderId.equals(((Mailbox) mailbox).getFolderId());
    }

    public static Mailbox fromId(String id) {
        // Concatenating with an empty string turns a null id into the text null before the lookup.
        return MailboxManager.INSTANCE.queryMailboxById("" + id);
    }

    @Override
    public String toString() {
        return "Mailbox{" +
                "label='" + label + '\'' +
                ", id='" + folderId + '\'' +
                '}';
    }
}
