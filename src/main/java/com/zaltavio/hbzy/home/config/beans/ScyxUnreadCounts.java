package com.zaltavio.hbzy.home.config.beans;

import com.ixmelor.android.IGsonEntity;

/**
 * Unread counts arrive as strings and stay null when absent. Here result is a boolean, whereas
 * HomeConfigBean compares its result to the string "1".
 */
public class ScyxUnreadCounts implements IGsonEntity {

    private String xxtbUnread;
    private boolean result;
    private String yxggUnread;

    public String getXxtbUnread() {
        return xxtbUnread;
    }

    public void setXxtbUnread(String xxtbUnread) {
        this.xxtbUnread = xxtbUnread;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getYxggUnread() {
        return yxggUnread;
    }

    public void setYxggUnread(String yxggUnread) {
        this.yxggUnread = yxggUnread;
    }

    @Override
    public String toString() {
        return "ScyxUnreadCounts{" +
                "xxtbUnread='" + xxtbUnread + '\'' +
                ", result=" + result +
                ", yxggUnread='" + yxggUnread + '\'' +
                '}';
    }
}
