/*
 * Hands out a RealmSharedPreferences store built from the application context rather than the
 * caller's context.
 */
package com.ixmelor.android.util;

import android.content.Context;

import com.zaltavio.base.database.RealmSharedPreferences;

public class DatabaseProvider {

    public static RealmSharedPreferences getDatabase(Context cxt) {
        return RealmSharedPreferences.create(cxt.getApplicationContext());
    }
}
