// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor: the cursor type its queries return, an
// android.database.Cursor (see net.sqlcipher.database.SQLiteDatabase: no encryption).
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
