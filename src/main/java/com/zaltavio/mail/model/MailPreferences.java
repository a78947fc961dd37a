/*
 * Stores mail settings per logged-in account in RealmPreference, prefixing each key with the
 * account uid. Getters that find no stored value return a default and write it back, so later
 * reads find it.
 */
package com.zaltavio.mail.model;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.base.database.RealmPreference;

public abstract class MailPreferences {
    public static void setFetchCount(int fetchCount) {
        // Values below 1 are replaced by 10; for example, setFetchCount(0) stores 10.
        if (fetchCount < 1) fetchCount = 10;
        RealmPreference.putInt(getAccountPrefix() + "MAIL_COUNT_OF_FETCHING_MAILS", fetchCount);
    }

    public static int getFetchCount() {
        Integer fetchCount = RealmPreference.getInt(getAccountPrefix() + "MAIL_COUNT_OF_FETCHING_MAILS");
        if (fetchCount == null) {
            setFetchCount(10);
            fetchCount = 10;
        } else if (fetchCount < 1) {
            setFetchCount(10);
            fetchCount = 10;
        }
        return fetchCount;
    }

    public static void setAutoFetch(boolean autoFetch) {
        RealmPreference.putBoolean(getAccountPrefix() + "MAIL_AUTO_FETCH_MAILS", autoFetch);
    }

    public static boolean isAutoFetch() {
        Boolean fetch = RealmPreference.getBoolean(getAccountPrefix() + "MAIL_AUTO_FETCH_MAILS");
        // Auto fetch and the Wi-Fi prompt both default to true when unset.
        if (fetch == null) {
            setAutoFetch(true);
            fetch = true;
        }
        return fetch;
    }

    public static void setPromptIfWifiUnavailable(boolean flag) {
        RealmPreference.putBoolean(getAccountPrefix() + "PROMPT_IF_WIFI_NOT_AVAILABLE", flag);
    }

    public static boolean isPromptIfWifiUnavailable() {
        Boolean flag = RealmPreference.getBoolean(getAccountPrefix() + "PROMPT_IF_WIFI_NOT_AVAILABLE");
        if (flag == null) {
            setPromptIfWifiUnavailable(true);
            flag = true;
        }
        return flag;
    }

    public static void setMailboxListJson(String json) {
        RealmPreference.putString(getAccountPrefix() + "MAILBOX_LIST_JSON", json);
    }

    /**
     * Unlike the other getters, no default is written when nothing is stored.
     */
    public static String getMailboxListJson() {
        return RealmPreference.getString(getAccountPrefix() + "MAILBOX_LIST_JSON");
    }

    /**
     * The logged uid is used as it is; with a null uid, Java string concatenation yields keys that
     * start with "null".
     */
    private static String getAccountPrefix() {
        return RememberedUserAgent.getLoggedUid();
    }
}
