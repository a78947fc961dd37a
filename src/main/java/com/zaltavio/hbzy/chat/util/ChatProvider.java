/*
 * Android ContentProvider that exposes four chat tables (messages, conversations, groups, users)
 * of a SQLCipher database under one authority built from the application id. Every call matches
 * the incoming Uri against a table of integer codes: odd codes name a whole table and even codes
 * name a single row by numeric _id. query accepts both kinds for messages, conversations and
 * users; insert, delete and update accept only whole-table codes, each for its own subset of
 * tables. Inserts into conversation, group and user tables are refused unless the values carry
 * every column from ColumnLists. Each write posts a change notification, and query cursors
 * register on their Uri so observers can requery.
 */
package com.zaltavio.hbzy.chat.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.chat.ChatDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ChatProvider extends ContentProvider {

    /**
     * Built at class load from AppConfig, so the application id has to be available before this
     * class is first touched; the four content Uris below all hang off it.
     */
    public static final String AUTHORITY = AppConfig.getApplicationId() + ".provider.Chats";
    public static final Uri MESSAGE_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/T_IM_MESSAGE");
    public static final Uri CONVERSATION_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/T_IM_CONVERSATION");
    public static final Uri GROUP_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/T_IM_GROUP");
    public static final Uri USER_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/T_IM_USER");
    private static final UriMatcher URI_MATCHER;

    static {
        // -1 is the code match returns for a Uri that fits no pattern, which every switch below
        // sends to its default branch and an IllegalArgumentException.
        URI_MATCHER = new UriMatcher(-1);
        ChatProvider.URI_MATCHER.addURI(AUTHORITY, "T_IM_MESSAGE", 1);
        // The # wildcard only matches a numeric segment, so the even codes always carry a
        // digit-only row id in path segment 1.
        ChatProvider.URI_MATCHER.addURI(AUTHORITY, "T_IM_MESSAGE/#", 2);
        ChatProvider.URI_MATCHER.addURI(AUTHORITY, "T_IM_CONVERSATION", 3);
        ChatProvider.URI_MATCHER.addURI(AUTHORITY, "T_IM_CONVERSATION/#", 4);
        ChatProvider.URI_MATCHER.addURI(AUTHORITY, "T_IM_GROUP", 5);
        ChatProvider.URI_MATCHER.addURI(AUTHORITY, "T_IM_GROUP/#", 6);
        ChatProvider.URI_MATCHER.addURI(AUTHORITY, "T_IM_USER", 7);
        ChatProvider.URI_MATCHER.addURI(AUTHORITY, "T_IM_USER/#", 8);
    }

    /**
     * Asks the shared ChatDatabase for its handle on every call instead of keeping one, so each
     * operation uses whatever database that singleton holds at that moment.
     */
    private SQLiteDatabase getDatabase() {
        return ChatDatabase.INSTANCE.getDatabase();
    }

    @Override
    public String getType(final Uri uri) {
        // Null means no MIME type is reported for any Uri.
        return null;
    }

    public boolean onCreate() {
        // Does no setup; the database is reached lazily through getDatabase when the first
        // operation runs.
        return true;
    }

    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Each case only picks the table and, for single-row codes, a fixed _id filter;
        // projection, selection and sort from the caller are applied afterwards in the one
        // qb.query call.
        switch (ChatProvider.URI_MATCHER.match(uri)) {
            case 1: {
                qb.setTables("T_IM_MESSAGE");
                break;
            }
            case 2: {
                qb.setTables("T_IM_MESSAGE");
                qb.appendWhere("_id=");
                qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
                break;
            }
            case 3: {
                qb.setTables("T_IM_CONVERSATION");
                break;
            }
            case 5: {
                qb.setTables("T_IM_GROUP");
                break;
            }
            case 4: {
                qb.setTables("T_IM_CONVERSATION");
                qb.appendWhere("_id=");
                qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
                break;
            }
            case 7: {
                qb.setTables("T_IM_USER");
                break;
            }
            case 8: {
                qb.setTables("T_IM_USER");
                qb.appendWhere("_id=");
                qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
        // Grouping and having are passed as null, so aggregate queries through this provider
        // cannot use them.
        final Cursor ret = qb.query(this.getDatabase(), projection, selection, selectionArgs, null,
                null, sortOrder);
        if (ret != null) {
            // Ties the cursor to the requested Uri, so a notifyChange on that Uri or one of its
            // descendants (such as a new row id under the table) tells the cursor's observers to
            // reload.
            ret.setNotificationUri(this.getContext().getContentResolver(), uri);
        }
        return ret;
    }

    public Uri insert(final Uri uri, final ContentValues initialValues) {
        final int uriType = ChatProvider.URI_MATCHER.match(uri);
        // Works on a copy, so the caller's ContentValues are never changed, and a null argument
        // becomes an empty set instead of failing.
        final ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();
        Uri insertedId;
        switch (uriType) {
            // Messages are the only insert target with no required-column check; any values are
            // passed straight to the table.
            case 1: {
                final long id = this.getDatabase().insert("T_IM_MESSAGE", null, values);
                // The database insert reports failure as -1 instead of throwing, so the negative
                // id is turned into an SQLException here.
                if (id < 0L) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                // Appends the new row id to the table Uri, e.g. row 7 gives .../T_IM_MESSAGE/7,
                // which is the form the single-row query cases accept.
                insertedId = ContentUris.withAppendedId(ChatProvider.MESSAGE_CONTENT_URI, id);
                break;
            }
            case 3: {
                // Only checks that each key is present; a key present with a null value passes,
                // and extra keys are left for the database to accept or reject.
                for (final String colName : ColumnLists.getConversationColumns()) {
                    if (!values.containsKey(colName)) {
                        throw new IllegalArgumentException("Missing column: " + colName);
                    }
                }
                final long id = this.getDatabase()
                        .insert("T_IM_CONVERSATION", null, values);
                if (id < 0L) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                insertedId = ContentUris.withAppendedId(ChatProvider.CONVERSATION_CONTENT_URI, id);
                break;
            }
            case 5: {
                for (final String colName : ColumnLists.getGroupColumns()) {
                    if (!values.containsKey(colName)) {
                        throw new IllegalArgumentException("Missing column: " + colName);
                    }
                }
                final long id = this.getDatabase().insert("T_IM_GROUP", null, values);
                if (id < 0L) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                insertedId = ContentUris.withAppendedId(ChatProvider.GROUP_CONTENT_URI, id);
                break;
            }
            case 7: {
                for (final String colName : ColumnLists.getUserColumns()) {
                    if (!values.containsKey(colName)) {
                        throw new IllegalArgumentException("Missing column: " + colName);
                    }
                }
                final long id = this.getDatabase().insert("T_IM_USER", null, values);
                if (id < 0L) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                insertedId = ContentUris.withAppendedId(ChatProvider.USER_CONTENT_URI, id);
                break;
            }
            default: {
                throw new IllegalArgumentException("Cannot insert into URL: " + uri);
            }
        }
        // Notifies on the new row Uri; cursors registered on the whole table still hear it, since
        // observers of a Uri also see changes to its descendants.
        this.getContext().getContentResolver().notifyChange(insertedId, null);
        return insertedId;
    }

    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final int uriType = ChatProvider.URI_MATCHER.match(uri);
        int ret;
        // Only whole-table codes for messages, conversations and groups are handled; user Uris and
        // single-row Uris are rejected, so callers narrow the rows through selection instead.
        switch (uriType) {
            case 1: {
                ret = this.getDatabase().delete("T_IM_MESSAGE", selection, selectionArgs);
                break;
            }
            case 3: {
                ret = this.getDatabase()
                        .delete("T_IM_CONVERSATION", selection, selectionArgs);
                break;
            }
            case 5: {
                ret = this.getDatabase().delete("T_IM_GROUP", selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
            }
        }
        // Sent even when no row was deleted, so observers may reload for a no-op.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }

    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        final int uriType = ChatProvider.URI_MATCHER.match(uri);
        // Copies the values for the same reason as insert; an empty set reaches the database
        // update when null is passed.
        final ContentValues cvs = (values != null) ? new ContentValues(values)
                : new ContentValues();
        int ret;
        // Messages, conversations and users can be updated; group Uris and single-row Uris fall
        // through to the exception.
        switch (uriType) {
            case 1: {
                ret = this.getDatabase().update("T_IM_MESSAGE", cvs, selection, selectionArgs);
                break;
            }
            case 3: {
                ret = this.getDatabase().update("T_IM_CONVERSATION", cvs, selection, selectionArgs);
                break;
            }
            case 7: {
                ret = this.getDatabase().update("T_IM_USER", cvs, selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Cannot update URL: " + uri);
            }
        }
        this.getContext().getContentResolver().notifyChange(uri, null);
        // Returns the number of rows the database reports as changed; the change notification
        // before it is sent whatever that count is.
        return ret;
    }

    /**
     * Lists of columns that insert requires per table; each call builds a new list, so callers may
     * modify the result without affecting later checks.
     */
    public static final class ColumnLists {
        public static ArrayList<String> getConversationColumns() {
            final ArrayList<String> list = new ArrayList<String>();
            list.add("CHATTERID");
            list.add("ISGROUP");
            return list;
        }

        public static ArrayList<String> getGroupColumns() {
            final ArrayList<String> list = new ArrayList<String>();
            list.add("GROUPID");
            list.add("GROUPNAME");
            list.add("GROUPTYPE");
            list.add("ANNONCEMENT");
            list.add("CREATOR");
            return list;
        }

        public static ArrayList<String> getUserColumns() {
            final ArrayList<String> list = new ArrayList<String>();
            list.add("UID");
            list.add("SIGNATURE");
            list.add("SS");
            list.add("MS");
            list.add("AVATAR");
            list.add("ISME");
            return list;
        }
    }
}
