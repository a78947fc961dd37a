// Stand-in for K-9 Mail's com.fsck.k9.Preferences (here under com.melletix.k9; callers also name it f): the mail accounts, kept in SharedPreferences.
package com.melletix.k9;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Preferences {
    private static Preferences preferences;
    final SharedPreferences storage;

    private Preferences(Context context) {
        storage = context.getApplicationContext().getSharedPreferences("k9_accounts", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = new Preferences(context);
        }
        return preferences;
    }

    /** The default account, or null while none was saved. */
    public Account getDefaultAccount() {
        return getAccount(storage.getString("defaultAccountUuid", null));
    }

    /** The saved account of that uuid, or null. */
    public Account getAccount(String uuid) {
        return uuid != null && storage.contains(uuid + ".displayCount") ? new Account(this, uuid) : null;
    }

    /** A new account; it becomes the default one when saved first. */
    public Account newAccount() {
        return new Account(this, UUID.randomUUID().toString());
    }
}
