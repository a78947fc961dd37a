// Part of the SQLCipher for Android stand-in: an android.database.sqlite cursor given the
// net.sqlcipher.Cursor type.
package net.sqlcipher.database;

import android.database.CursorWrapper;

final class WrappedCursor extends CursorWrapper implements net.sqlcipher.Cursor {
    WrappedCursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
