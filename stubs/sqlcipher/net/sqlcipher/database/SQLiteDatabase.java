// Stand-in for SQLCipher for Android's SQLiteDatabase. It stores WITHOUT encryption: every call goes
// to a plain android.database.sqlite.SQLiteDatabase (the real SQLite that Robolectric runs), and the
// password given to SQLiteOpenHelper is ignored. loadLibs loads nothing, as there is no native library.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {
    final android.database.sqlite.SQLiteDatabase db;

    /** Only named by callers, which pass null; cursors are always the default ones. */
    public interface CursorFactory {
    }

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new WrappedCursor(db.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new WrappedCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return new WrappedCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }
}
