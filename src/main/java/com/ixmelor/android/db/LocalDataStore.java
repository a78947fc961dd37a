/*
 * Stores and restores per-user version and initialization state of local data sets in the DATA_VER
 * and DATA_INITS tables of the app database. One shared instance, built from the application
 * context, loads eight known metas on creation. loadMeta reads table rows into a meta object and
 * process writes the meta's current state back; both key rows by owner uid and data code, with an
 * empty owner for metas that are not user owned, and both cache the meta the first time its data
 * code is seen.
 */
package com.ixmelor.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.MetaProcessor;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.DatabaseUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.TimeUtils2;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * <h6>
 * LocalDataMeta的数据存取类
 * </h6>
 * <h7>数据本地化模型元数据存取类</h7>
 */
public class LocalDataStore implements MetaProcessor {

	/**
	 * Read back by position in loadMeta: index 1 is the local version and index 2 the ISO update
	 * time.
	 */
	private static final String[] VER_COLUMNS = new String[] {
			"SID",
			"LCV",
			"UPT",
			"RDT",
			"OWUID"	
	};
	
	/**
	 * Read back by position in loadMeta: indexes 1 to 4 feed snapInitData as VS, CT, LI and the
	 * ISO time UPT.
	 */
	private static final String[] INIT_COLUMNS = new String[] {
			"DID",
			"VS",
			"CT",
			"LI",
			"UPT",
			"OWUID"
	};
	
	private static final String WHERE_INIT = "OWUID"+" = ? AND DID = ?";
	
	private static final String WHERE_VER = "OWUID"+" = ? AND SID = ?";
	
	private static final String[] INIT_KEY_COLUMNS = new String[] {
		"OWUID",
		"DID"
	};
	
	private static final String[] VER_KEY_COLUMNS = new String[] {
		"OWUID",
		"SID"
	};
	
	private static LocalDataStore instance;

	protected final SQLiteDatabase database;

	protected final RememberedUserAgent agent;
	
	/**
	 * 数据缓存，使用DataCode唯一标识，见LocalDataMeta#getDataCode()
	 */
	protected Map<String,LocalDataMeta> metaCache = Collections.synchronizedMap(
			new LinkedHashMap<String, LocalDataMeta>());

	private LocalDataStore(Context context) {
		Assert.notNull(context);

		database = AppDatabaseHelper.getInstance(context)
		          .getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
		agent = RememberedUserAgent.getInstance(context);
		loadMeta(LocalDataMeta.Employee);
		loadMeta(LocalDataMeta.Unit);
		loadMeta(LocalDataMeta.Organizational);
		loadMeta(LocalDataMeta.Phone);
		loadMeta(LocalDataMeta.SelfApp);
		loadMeta(LocalDataMeta.News);
		loadMeta(LocalDataMeta.NewsType);
		loadMeta(LocalDataMeta.Notify);
	}

	public static LocalDataStore getInstance(Context context) {
		Assert.notNull(context);
		synchronized (LocalDataStore.class) {
			if (instance == null) {
				// Keeping only the application context means the long-lived instance holds no
				// activity or other short-lived context.
				instance = new LocalDataStore(context.getApplicationContext());
			}
		}
		return instance;
	}

	public LocalDataMeta loadMeta(LocalDataMeta meta) {
		Assert.notNull(meta);
		
		// Loads the logged user when the remembered uid is empty, so the owner key below is filled
		// when possible.
		if (!StringUtils.hasText(agent.getUser().getUid())) {
			agent.loadLoggedUser();
		}
		
		String owuid = agent.getUser().getUid();
		if (meta.isUserOwner()) {
			Assert.notEmpty(owuid);
		} else {
			// Metas that are not user owned use an empty owner, so their rows are the same for
			// every user.
			owuid = "";
		}
		
		Cursor cursor = DatabaseUtil.queryByColumns(database, "DATA_VER", VER_KEY_COLUMNS,
				new String[] {owuid,meta.getDataCode()}, VER_COLUMNS);
		try {
		if (cursor.moveToNext()) { 
			meta.setVersion(cursor.getInt(1));
			Date updateTime = TimeUtils2.parseIsoDate(cursor.getString(2));
			meta.setUpdateTime(updateTime);
		} else {
			// No version row means the data was never stored: the meta gets version 0 and no
			// update time.
			meta.setVersion(0);
			meta.setUpdateTime(null);
		}} finally {
			cursor.close();
		}
		
		cursor = DatabaseUtil.queryByColumns(database, "DATA_INITS", INIT_KEY_COLUMNS,
				new String[] {owuid,meta.getDataCode()}, INIT_COLUMNS);
		try {
		if (cursor.moveToNext()) { 
			meta.snapInitData(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
					TimeUtils2.parseIsoDate(cursor.getString(4)));
		}} finally {
			cursor.close();
		}
		// The first meta stored for a data code stays cached; a later object with the same code is
		// filled and returned but not cached.
		if (!metaCache.containsKey(meta.getDataCode())) {
			metaCache.put(meta.getDataCode(), meta);
		}
		
		return meta;
	}
	
	@Override
	public LocalDataMeta process(LocalDataMeta meta) {
		Assert.notNull(meta);
		
		if (!StringUtils.hasText(agent.getUser().getUid())) {
			agent.loadLoggedUser();
		}
		String owuid = agent.getUser().getUid();
		if (meta.isUserOwner()) {
			Assert.notEmpty(owuid);
		} else {
			owuid = "";
		}
		
		// Three outcomes for local-rooted data: a positive version is written to DATA_VER and the
		// pending init row dropped; a snapped init with version 0 saves its progress to
		// DATA_INITS; otherwise the init row is removed. Data that is not local rooted has both
		// rows deleted.
		if (meta.isDataLocalRooted()) {
			if (meta.getVersion() > 0) {
				ContentValues values = new ContentValues(5);
				// Keeps the meta's own time when set, else stamps now and writes it back so the
				// object and the row agree.
				Date now = meta.getUpdateTime() != null ? meta.getUpdateTime() : TimeUtils2.now();
				meta.setUpdateTime(now);
				values.put("UPT", TimeUtils2.formatIso(now));
				values.put("LCV", meta.getVersion());
				
				if (DatabaseUtil.existsByColumns(database, "DATA_VER", VER_KEY_COLUMNS,
						new String[] {owuid,meta.getDataCode()})) { 
					database.update("DATA_VER", values, WHERE_VER,
							new String[] {owuid,meta.getDataCode()});
				} else {
					// Key columns are added only for a new row; the update path matches them
					// through WHERE_VER.
					values.put("OWUID", owuid);
					values.put("SID", meta.getDataCode());
					database.insert("DATA_VER", null, values);
				}
				meta.finishedInitData();
				database.delete("DATA_INITS", WHERE_INIT, new String[] {owuid,meta.getDataCode()});
			} else if (meta.isInitDataSnapped()) {
				LocalDataMeta.DataInitMeta initMeta = meta.getInitMeta();
				ContentValues values = new ContentValues(5);
				values.put("DID", meta.getDataCode());
				values.put("VS", initMeta.getVersion2());
				values.put("CT", initMeta.getCount());
				values.put("LI", initMeta.getFrom());
				values.put("OWUID", owuid);
				values.put("UPT", TimeUtils2.formatIso(initMeta.getTime2()));
				DatabaseUtil.saveByColumns(database, "DATA_INITS", INIT_KEY_COLUMNS, values);
			} else {
				database.delete("DATA_INITS", WHERE_INIT, new String[] {owuid,meta.getDataCode()});
			}
		} else {
			database.delete("DATA_VER", WHERE_VER, new String[] {owuid,meta.getDataCode()});
			database.delete("DATA_INITS", WHERE_INIT, new String[] {owuid,meta.getDataCode()});
		}
		if (!metaCache.containsKey(meta.getDataCode())) {
			metaCache.put(meta.getDataCode(), meta);
		}
		
		return meta;
	}
}
