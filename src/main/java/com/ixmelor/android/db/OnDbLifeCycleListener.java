package com.ixmelor.android.db;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * <p>
 * Listener to SQLite lifecycle events, include <b>CREATE</b>,<b>UPGRADE</b>,<b>OPEN</b> and
 * <b>CLOSE</b>.
 */
public interface OnDbLifeCycleListener {

    enum LifeCycle {
        CREATE, UPGRADE, OPEN, CLOSE
    }

    /**
     * version is the stored schema version, except for UPGRADE, which passes the target version.
     */
    void onLifeCycleEvent(LifeCycle lifeCycle, SQLiteDatabase db, int version);

}
