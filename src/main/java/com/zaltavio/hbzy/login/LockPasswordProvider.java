/*
 * Serves read-only queries on the MOBDITS_PREFERENCES table of the SQLCipher-encrypted preference
 * database through lockPasswordUri. Only query does any work; insert, update, delete and getType
 * return null or 0 and change nothing.
 */
package com.zaltavio.hbzy.login;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.ixmelor.android.db.PreferenceDbHelper;
import com.ixmelor.android.AppConfig;
import com.zaltavio.base.security.ZaltavioSecurity;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class LockPasswordProvider extends ContentProvider {
	
	private SQLiteDatabase database;
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Formatted from the application id; it has to match the authority declared for this provider
	 * and is the host of lockPasswordUri.
	 */
	public static final String authority = String.format("%s.provider.lockpassword", AppConfig.getApplicationId());
	public static final Uri lockPasswordUri = Uri.parse("content://" + authority + "/lockpassword");
	static {
		// 注册lockpassword路径
		uriMatcher.addURI(authority, "lockpassword", 1);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int match = uriMatcher.match(uri);
		SQLiteQueryBuilder build = new SQLiteQueryBuilder();
		// Opened on each query with the key from ZaltavioSecurity.getDatabasePassword, which
		// SQLCipher needs to read the file.
		database=PreferenceDbHelper.getInstance(getContext()).getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
		// Only code 1 sets a table; other URIs reach the query with none set.
		switch (match) {
		case 1:
			build.setTables("MOBDITS_PREFERENCES");
			break;
		}
		net.sqlcipher.Cursor cursor = null;
		// Query errors are printed and swallowed, so callers get a null cursor instead of an
		// exception.
		try {
			cursor = build.query(database, projection, selection,
					selectionArgs, null, null, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
