package com.zaltavio.hbzy.home.config.beans;

import com.ixmelor.android.IGsonEntity;

/**
 * Unread counts per category, kept as the strings received. Callers must parse them before
 * comparing or adding them, and a missing count stays null. result is a plain boolean flag.
 */
public class UnreadBeans implements IGsonEntity {

    private String zyxwUnread;
    private boolean result;
    private String marktingUnread;
    private String zyggUnread;
    private String hydtUnread;
    private String jjyxtbUnread;

    public String getZyxwUnread() {
        return zyxwUnread;
    }

    public void setZyxwUnread(String zyxwUnread) {
        this.zyxwUnread = zyxwUnread;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMarktingUnread() {
        return marktingUnread;
    }

    public void setMarktingUnread(String marktingUnread) {
        this.marktingUnread = marktingUnread;
    }

    public String getZyggUnread() {
        return zyggUnread;
    }

    public void setZyggUnread(String zyggUnread) {
        this.zyggUnread = zyggUnread;
    }

    public String getHydtUnread() {
        return hydtUnread;
    }

    public void setHydtUnread(String hydtUnread) {
        this.hydtUnread = hydtUnread;
    }

    public String getJjyxtbUnread() {
        return jjyxtbUnread;
    }

    public void setJjyxtbUnread(String jjyxtbUnread) {
        this.jjyxtbUnread = jjyxtbUnread;
    }

    @Override
    public String toString() {
        // Prints every field, and null ones appear as "null".
        return "UnreadBeans{" +
                "zyxwUnread='" + zyxwUnread + '\'' +
                ", result=" + result +
                ", marktingUnread='" + marktingUnread + '\'' +
                ", zyggUnread='" + zyggUnread + '\'' +
                ", hydtUnread='" + hydtUnread + '\'' +
                ", jjyxtbUnread='" + jjyxtbUnread + '\'' +
                '}';
    }
}
