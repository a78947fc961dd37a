/*
 * Keeps one helper per database name and creates a key/value table when the database is first
 * made, then lets the parent notify its listeners of each lifecycle event.
 */
package com.ixmelor.android.db;

import android.content.Context;

import com.ixmelor.android.util.Assert;

import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * <p/>
 * <b>每个数据库名只会有唯一实例</b>
 * <p/>
 */
public class PreferenceDbHelper extends ListenableDbHelper {

    /**
     * Shared by all callers; the synchronized getInstance methods make the check-then-put below
     * atomic.
     */
    private static ConcurrentHashMap<String, SQLiteOpenHelper> instances = new ConcurrentHashMap<>();

    protected PreferenceDbHelper(Context context, String name) {
        super(context, name, null, 1);
        Assert.notEmpty(name);
    }

    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        return getInstance(context, "zaltavio.preferences.db");
    }

    public static synchronized SQLiteOpenHelper getInstance(Context context,
                                                            final String name) {

        Assert.notNull(context);
        Assert.notEmpty(name);

        // Repeated calls with the same name return the helper made on the first call, even if a
        // different context is passed.
        if (instances.containsKey(name)) {
            return instances.get(name);
        } else {
            instances.put(name, new PreferenceDbHelper(context, name));
        }
        return instances.get(name);
    }

    protected void createTables(SQLiteDatabase db) {
        // ON CONFLICT REPLACE on the VK key makes inserting an existing key replace its row, so
        // each key holds one value.
        db.execSQL("create table MOBDITS_PREFERENCES(VK text primary key on conflict replace, VE text)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Tables are created before listeners get CREATE so they can rely on the table existing.
        createTables(db);
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
