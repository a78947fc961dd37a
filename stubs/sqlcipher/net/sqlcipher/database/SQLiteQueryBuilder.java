// Stand-in for SQLCipher for Android's SQLiteQueryBuilder: an android.database.sqlite.SQLiteQueryBuilder
// run on the plain database under the stand-in SQLiteDatabase (no encryption).
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public void appendWhere(CharSequence inWhere) {
        builder.appendWhere(inWhere);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return new WrappedCursor(builder.query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder));
    }
}
