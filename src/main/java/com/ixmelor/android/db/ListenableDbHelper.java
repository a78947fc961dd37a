/*
 * Extends the SQLCipher open helper so registered OnDbLifeCycleListener objects are told about
 * CREATE, UPGRADE, OPEN and CLOSE of the database. Each callback loops over the listener list in
 * order, and a null list means no one is notified. onOpen keeps the opened database in a field so
 * that close can hand that same object to listeners before the helper shuts it.
 */
package com.ixmelor.android.db;

import android.content.Context;

import com.zaltavio.base.security.ZaltavioSecurity;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * <p/>
 * 监听者可以根据数据库的生命周期进行数据库逻辑操作
 * <p/>
 */
public class ListenableDbHelper extends SQLiteOpenHelper {

    private List<OnDbLifeCycleListener> listeners = null;

    private SQLiteDatabase database = null;

    public ListenableDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        if (this.listeners != null) {
            for (OnDbLifeCycleListener lsn : this.listeners) {
                lsn.onLifeCycleEvent(OnDbLifeCycleListener.LifeCycle.CREATE, db, db.getVersion());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (this.listeners != null) {
            for (OnDbLifeCycleListener lsn : this.listeners) {
                // Listeners receive only the new version; oldVersion is not passed on.
                lsn.onLifeCycleEvent(OnDbLifeCycleListener.LifeCycle.UPGRADE, db, newVersion);
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {

    	this.database = db;

        if (this.listeners != null) {
            for (OnDbLifeCycleListener lsn : this.listeners) {
                lsn.onLifeCycleEvent(OnDbLifeCycleListener.LifeCycle.OPEN, db, db.getVersion());
            }
        }
    }

    @Override
    public synchronized void close() {

        synchronized (this) {
            // this is to inform the listeners to be cleanup.

            if (this.listeners != null && this.database != null) {

                // Gets the writable database with the stored password so it is open while
                // listeners handle CLOSE; the returned object is not used, and listeners get the
                // field set by onOpen.
                this.getWritableDatabase(ZaltavioSecurity.getDatabasePassword());

                for (OnDbLifeCycleListener lsn : this.listeners) {
                    lsn.onLifeCycleEvent(OnDbLifeCycleListener.LifeCycle.CLOSE, database, database.getVersion());
                }
            }

            // The parent close runs after all listeners have been told, and also when there are
            // none.
            super.close();
        }
    }
}
