/*
 * Writes synchronized server data into a local SQLCipher table described by a LocalDataMeta,
 * filling in the storage hooks of DataSyncDaemon. The constructor opens the writable encrypted
 * database with the app's database password and fetches the shared meta store and user agent.
 * prepareSync clears the target rows, and the transaction hooks map onto SQLite's transaction
 * calls. Three processors turn JSON records into ContentValues, either inserting them as new rows
 * or saving them by the identity column. The record loops skip entries that lack the identity
 * field, stop between records when cancelled, and rethrow failures as an IllegalStateException
 * naming the meta.
 */
package com.ixmelor.android.daemon;

import android.content.ContentValues;
import android.content.Context;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.MetaProcessor;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.ServerResponse;
import com.ixmelor.android.agents.UserSession;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataStore;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.DatabaseUtil;
import com.ixmelor.android.util.LogUtil;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将同步得到的数据写入本地数据库。
 */
public class DatabaseSyncTask extends DataSyncDaemon {
	/**
	 * 数据同步是否已经停止。
	 */
	protected boolean stopped = false;

	protected final MetaProcessor dataStore;
	protected final SQLiteDatabase database;
	protected final UserSession userManager;
	
	public DatabaseSyncTask(Context context, LocalDataMeta meta,
			ResultCallback callback, Cancellable cancellable) {
		super(context, meta, callback, cancellable);
		
        // Every hook and processor below uses this one handle, so they share the same connection
        // and the same transaction.
        database = AppDatabaseHelper.getInstance(context).getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
        this.dataStore = LocalDataStore.getInstance(context);
		this.userManager = RememberedUserAgent.getInstance(context);
	}

	public DatabaseSyncTask(Context context, LocalDataMeta archiveMeta,
			ResultCallback callback) {
		this(context, archiveMeta, callback, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveMeta() {
		// Passes the whole current meta to the shared LocalDataStore for processing.
		dataStore.process(meta);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void prepareSync() {
		// 清空数据表上的数据。
		if (meta.getDataType() != -1) {
			// Only rows whose TPID matches this meta's data type are removed, leaving other types
			// in the same table alone; for example, data type 3 deletes rows with TPID '3'. A data
			// type of -1 empties the whole table.
			database.delete(meta.getLocalName(), "TPID = ?", new String[] {
					String.valueOf(meta.getDataType())
			});
		} else {
			database.delete(meta.getLocalName(), null, null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void beginTransaction() {
		database.beginTransaction();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void commitTransaction() {
		// Only marks the transaction successful. SQLite commits when endTransaction runs after
		// this mark and rolls back if the mark is missing, so endTransaction must still follow.
		database.setTransactionSuccessful();
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void endTransaction() {
		database.endTransaction();
	}

	/**
	 * 如果data不为空，则逐条插入数据；否则对每个key执行globalSql，并以key作为其末尾的参数值。
	 */
	@Override
	protected int processResponseWithKeys(ServerResponse data, List<String> keys,
			String globalSql) {

		if (LogUtil.isDebugLoggable()) {
			LogUtil.d("初始化更新数据(" + meta.toString() + ")");
		}
		
		SQLiteDatabase db = database;
		int count = 0;
		// With data, each record is inserted as a new row and counted. With null data the keys
		// list is walked instead, and the returned count stays 0.
		if (null != data) {
			try {
				int n = data.getDataCount();
				for (int i = 0; i < n
						&& !isCancelled(); i++) {
					JSONObject datum = data.getValueAt(i);
					if (null != datum) {
						JSONArray jsonNames = datum.names();
						// Records with no fields, or without the identity field, are skipped and
						// not counted.
						if (jsonNames.length() <= 0
								|| !datum.has(meta.getIdentityName())) {
							continue;
						}
						
						ContentValues cv = new ContentValues(jsonNames.length());
						for (int idx = 0; idx < jsonNames.length(); idx++) {
							String name = jsonNames.getString(idx);
							// Each value is stored in its string form, whatever its JSON type.
							cv.put(name, datum.getString(name));
						}
						
						// For user-owned data each row also carries the current user's uid, and a
						// logged-in user is asserted.
						if (meta.isUserOwner()) {
							String uid = userManager.getUser().getUid();
							Assert.isTrue(userManager.isLoggedIn(), "用户未登陆");
							cv.put("", uid);
						}
						
						// insert returns -1 on failure. That ends the whole batch, because the
						// exception thrown here is caught below and wrapped again.
						if (-1L != db.insert(meta.getLocalName(), null, cv)) {
							count += 1;
						} else {
							throw new IllegalStateException(new StringBuffer("初始化数据(")
								.append(meta.toString()).append("):")
								.append("插入数据表失败").toString());
						}
					}
				}

				if (LogUtil.isDebugLoggable()) {
					LogUtil.d("成功初始化数据(" + meta.toString() + ")");
				}
			} catch (Throwable e) {
				// Any failure, including a failed insert, is logged and then wrapped, so the
				// caller sees one IllegalStateException whose message names the meta.
				LogUtil.e(e.getMessage(), e);
				throw new IllegalStateException(new StringBuffer("初始化数据(")
						.append(meta.toString()).append("):")
						.append(e.getMessage())
						.toString(), e);
			}
		} else {
			for (String key : keys) {
				// The key is bound to a placeholder appended to the end of globalSql, so globalSql
				// must end where a value belongs. For example, keys ["7", "9"] run the statement
				// twice, once with each key.
				db.execSQL(globalSql + "?", new Object[] { key });
			}
		}
		
		return count;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int processPage(String response) {
		if (LogUtil.isDebugLoggable()) {
			LogUtil.d("同步更新数据(" + meta.toString() + ")");
		}
		
		try {
			SQLiteDatabase db = database;
			// The page is a JSON object whose array under "s" holds the records. If "s" is
			// missing, optJSONArray returns null, and the failure is reported through the catch
			// below.
			JSONObject data = new JSONObject(response);
			int count = 0;
			int n = data.optJSONArray("s").length();
			for (int i = 0; i < n
					&& !isCancelled(); i++) {
				// Entries that are not JSON objects come back null from optJSONObject and are
				// skipped.
				JSONObject datum = data.optJSONArray("s").optJSONObject(i);
				if (null != datum) {
					int jsonCount = datum.names().length();
					if (jsonCount <= 0
							|| !datum.has(meta.getIdentityName())) {
						continue;
					}
					
					ContentValues cv = new ContentValues(jsonCount);
					for (int idx = 0; idx < jsonCount; idx++) {
						String name = datum.names().get(idx).toString();
						cv.put(name, datum.getString(name));
					}
					
					if (meta.isUserOwner()) {
						String uid = userManager.getUser().getUid();
						Assert.isTrue(userManager.isLoggedIn(), "用户未登陆");
						cv.put("", uid);
					
						// User-owned rows are saved by the pair of the user column and the
						// identity column; other rows are saved by the identity column alone.
						DatabaseUtil.saveByColumns(db, meta.getLocalName(), new String[] {
								"", meta.getIdentityName()
						}, cv);
					} else {
						DatabaseUtil.saveByColumn(db, meta.getLocalName(),
								meta.getIdentityName(), cv);
					}

					// Counts each record handed to a save call, not the number of rows the save
					// changed.
					count += 1;
				}
			}

			if (LogUtil.isDebugLoggable()) {
				LogUtil.d("成功同步更新数据(" + meta.toString() + ")");
			}
			
			return count;
		} catch (Throwable e) {
			// Unlike processResponse, this prints the stack trace before wrapping the error.
			e.printStackTrace();
			throw new IllegalStateException(new StringBuffer("更新数据(")
					.append(meta.toString()).append("):")
					.append(e.getMessage())
					.toString(), e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int processResponse(ServerResponse data) {
		if (LogUtil.isDebugLoggable()) {
			LogUtil.d("同步更新数据(" + meta.toString() + ")");
		}

		try {
			SQLiteDatabase db = database;
			int count = 0;
			
			// Follows the same per-record rules as processPage, but reads records from the
			// ServerResponse. A null response fails here and is wrapped by the catch.
			int n = data.getDataCount();
			for (int i = 0; i < n
					&& !isCancelled(); i++) {
				JSONObject datum = data.getValueAt(i);
				if (null != datum) {
					JSONArray jsonNames = datum.names();
					if (jsonNames.length() <= 0
							|| !datum.has(meta.getIdentityName())) {
						continue;
					}
					
					ContentValues cv = new ContentValues(jsonNames.length());
					for (int idx = 0; idx < jsonNames.length(); idx++) {
						String name = jsonNames.getString(idx);
						cv.put(name, datum.getString(name));
					}
					
					if (meta.isUserOwner()) {
						String uid = userManager.getUser().getUid();
						Assert.isTrue(userManager.isLoggedIn(), "用户未登陆");
						cv.put("", uid);
						
						DatabaseUtil.saveByColumns(db, meta.getLocalName(), new String[] {
								"", meta.getIdentityName()
						}, cv);
					} else {
						DatabaseUtil.saveByColumn(db, meta.getLocalName(),
								meta.getIdentityName(), cv);
					}

					count += 1;
				}
			}

			if (LogUtil.isDebugLoggable()) {
				LogUtil.d("成功同步更新数据(" + meta.toString() + ")");
			}
			
			return count;
		} catch (Throwable e) {
			throw new IllegalStateException(new StringBuffer("更新数据(")
					.append(meta.toString()).append("):")
					.append(e.getMessage())
					.toString(), e);
		}		
	}
}
