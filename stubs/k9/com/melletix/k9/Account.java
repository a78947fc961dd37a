// Stand-in for K-9 Mail's com.fsck.k9.Account (here under com.melletix.k9): the account settings the app's mail settings screen reads and saves.
package com.melletix.k9;

import android.content.SharedPreferences;

public class Account {
    /** K-9's default number of messages shown in a folder */
    private static final int DEFAULT_DISPLAY_COUNT = 25;

    private final String uuid;
    private int displayCount;
    private boolean autoFetch;

    Account(Preferences preferences, String uuid) {
        this.uuid = uuid;
        displayCount = preferences.storage.getInt(uuid + ".displayCount", DEFAULT_DISPLAY_COUNT);
        autoFetch = preferences.storage.getBoolean(uuid + ".autoFetch", false);
    }

    public String getUuid() {
        return uuid;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    /** Whether mails are fetched on a schedule (no K-9 name can be told: the callers' name). */
    public boolean au() {
        return autoFetch;
    }

    public void u(boolean autoFetch) {
        this.autoFetch = autoFetch;
    }

    /** Writes the settings; the first account saved becomes the default one. */
    public boolean save(Preferences preferences) {
        SharedPreferences.Editor editor = preferences.storage.edit()
                .putInt(uuid + ".displayCount", displayCount)
                .putBoolean(uuid + ".autoFetch", autoFetch);
        if (!preferences.storage.contains("defaultAccountUuid")) {
            editor.putString("defaultAccountUuid", uuid);
        }
        return editor.commit();
    }
}
