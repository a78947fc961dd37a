/*
 * Wraps one SQLCipher database handle and turns its rows into entity objects for documents,
 * channels, client and installed apps, icon positions, idioms, third-party apps with their menus,
 * and notice records. Most readers run a query, walk the cursor into a list and close the cursor
 * before returning. queryDocuments, the two queryRemind methods, queryAppInstalls,
 * queryChildChannels, queryDocumentsPlain and queryIdioms instead return an open cursor, which the
 * caller must close. buildChannelCodeList turns a channel and its children into a quoted,
 * comma-separated FIDLIST string, which the document, count and UPTM methods splice into IN (...)
 * clauses. Per-channel sync times live in T_CHANNELINFO and T_DOCUPDATETIME, and
 * getUpdatedChannelCodes compares the two.
 */
package com.ixmelor.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.apps.AppInstallInfo;
import com.ixmelor.android.myentity.AppItem;
import com.ixmelor.android.myentity.Channel;
import com.ixmelor.android.myentity.Document;
import com.ixmelor.android.myentity.ExternalAppItem;
import com.ixmelor.android.myentity.SortableEntity;
import com.ixmelor.android.myentity.ThirdApp;
import com.ixmelor.android.myentity.ThirdAppMenu;
import com.ixmelor.android.util.DatabaseUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.TimeUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang.ArrayUtils;

import timber.log.Timber;

public class LocalDataAccess {
	/**
	 * Table names are resolved once from LocalDataMeta entries; remindTableName is the table the
	 * remind queries read.
	 */
	protected static final String newsTableName = LocalDataMeta.News
			.getLocalName();
	protected static final String notifyTableName = LocalDataMeta.Notify
			.getLocalName();
	protected static final String coDocsTableName = LocalDataMeta.CoDocs
			.getLocalName();
	protected static final String standardTableName = LocalDataMeta.Standard
			.getLocalName();
	protected static final String remindTableName = LocalDataMeta.Remind
			.getLocalName();
	protected static final String workNewsTableName = LocalDataMeta.WorkNews
			.getLocalName();

	public static final String[] newsColumns = new String[] { "_id",
			"TID", "TITL",
			"CRTM", "AUID",
			"AUTM", "TUID",
			"TPID", "PMS",
			"ATTS", "ENABLED",
			"DPID", "STATUS",
			"AUNAME", "FAVOUR",
			"FID"

	};
	/**
	 * Same columns as newsColumns plus BGTM and EDTM, the begin and end times.
	 */
	public static final String[] newsColumnsWithTimes = new String[] {
			"_id", "TID",
			"TITL", "CRTM",
			"AUID", "AUTM",
			"TUID", "TPID",
			"PMS", "ATTS",
			"ENABLED", "DPID",
			"STATUS", "AUNAME",
			"FAVOUR", "FID",
			"BGTM", "EDTM"

	};
	public static final String[] noticeColumns = new String[] {
			"_id", "TID",
			"TITL", "CRTM",
			"AUID", "AUTM",
			"TUID", "TPID",
			"PMS", "ATTS",
			"ENABLED", "DPID",
			"STATUS", "AUNAME",
			"FAVOUR", "FID"

	};

	public static final String[] standardColumns = new String[] {
			"_id", "TID",
			"TITL", "CRTM",
			"AUID", "AUTM",
			"TUID", "TPID",
			"PMS", "ATTS",
			"ENABLED", "DPID",
			"STATUS", "AUNAME",
			"FAVOUR", "FID"

	};
	public static final String[] remindColumns = new String[] {
			"_id", "TID",
			"TITL", "CRTM",
			"AUID", "AUTM",
			"TUID", "TPID",
			"PMS", "ATTS",
			"ENABLED", "DPID",
			"STATUS", "AUNAME",
			"FAVOUR", "FID"

	};

	/**
	 * 第三方应用信息 表中列
	 */
	public static final String[] thirdAppColumns = new String[] { // 第三方应用信息
			"_id",  
			"APP_ID",
			"APP_NAME",// 名称
			"LOGO",  // 图标
			"KEY",
			"RECEIVE_URL",
			"BELONG",
			"ACCESS_MODE",
			"BELONG_DEPT",
			"DESCRIPTION",  // 描述
			"ORDER_NUM",
			"ENABLED",
		
	};
	
	public static final String[] thirdAppMenuColumns = new String[] { // 第三方应用菜单
		"_id",  
		"MENU_ID",  // 菜单id
		"PARENT_MENU_ID",// 上一级菜单id
		"APP_ID",
		"MENU_NAME",// 菜单名称
		"MENU_TYPE",  // 菜单类型
		"MENU_VALUE",  // 菜单值
		"MENU_LEVEL",
		"ORDER_NUM",
		"ENABLED",
		
	};
	
	/**
	 * Projection that both queryRemind methods pass to queryDocuments; it carries FLOWINSTANCEID
	 * and HANDLE, which the openable filter tests, and STATUS, which the done/undone filter tests.
	 */
	public static final String[] documentColumns = new String[] {
			"_id", 
			"AID",
			"OWUID",
			"TITL",
			"TFRM",
			"TLVL",
			"CLAZZ",
			"STATUS",
			"CRTM", 
			"ENABLED",
			"URL",
			"FLOWINSTANCEID",
			"FNTM",
			"HANDLE"
	};
	

	protected SQLiteDatabase database;

	/**
	 * Row count used in the LIMIT clause "0 , 200" (offset 0, at most 200 rows) when
	 * queryDocuments gets the limit flag.
	 */
	private int pageSize=200;
	private String defaultOrder = " CRTM DESC";
	private String crtmOrder = "CRTM DESC";
	private String crtmOrderDesc = "CRTM DESC";
	private String fidCrtmOrder = "FID , CRTM DESC";
	/**
	 * appNameOrder sorts third-party apps by APPNAME_QP; orderNumOrder sorts menus by ORDER_NUM.
	 */
	private String appNameOrder = "APPNAME_QP";
	private String orderNumOrder = "ORDER_NUM";

	/**
	 * Joins the main and per-user install tables on appid. readAppInstalls reads the result by
	 * column position, so the select list order must not change. The query already ends in a where
	 * clause, so queryAppInstalls can append " and deleted = ?".
	 */
	private String appInstallQuery = "select m._id , m.title , m.icon , m.install , m.appversion , m.linkstyle , m.link , m.linktoconfig , u.appversion ," + 
			" u.location , u.owuid , u.deleted , m.appid" +
			" from t_main_appinstall m , t_user_appinstall u where m.appid = u.appid ";
	private String clientAppQuery = "select * from T_CLIENTAPP";
	private String channelQuery = "select * from T_CHANNEL";
	private String installedAppQuery = "select * from T_INSTALLEDAPP";
	private String documentsQuery = "select * from T_DOCUMENTS";
	private String docUpdateTimeQuery = "select UPDATETIME from T_DOCUPDATETIME";
	private String channelInfoQuery = "select LATESTTIME from T_CHANNELINFO";

	public LocalDataAccess(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Splits on single spaces after trimming. A run of spaces leaves empty tokens; "".endsWith(x)
	 * is true only when x is empty, so those are removed and i is stepped back because the array
	 * shifts left. Example: "a  b" gives ["a","","b"], then ["a","b"]. Null or blank input gives
	 * an empty array.
	 */
	protected String[] splitKeywords(String keysString) {
		if (!StringUtils.hasText(keysString)) {
			return new String[0];
		}

		String[] strings = keysString.trim().split(" ");
		for (int i = 0; i < strings.length; i++) {
			if ("".endsWith(strings[i])) {
				strings = (String[]) ArrayUtils.remove(strings, i);
				i--;
			}

		}
		return strings;
	}

	/**
	 * Passes the flags to queryDocuments as ContentValues keys. Only the done list (undone false)
	 * gets the limit flag, so it is capped at pageSize rows, while the undone list is bounded by
	 * its 31-day window instead.
	 */
	public Cursor queryRemindByFlags(String owuid, boolean openable,
			boolean undone) {
		ContentValues values = new ContentValues();
		values.put("remind_openable", openable);
		values.put("remind_undone", undone);
		if (!undone)
			values.put("limit", true);
		return queryDocuments(false, remindTableName, documentColumns,
				"FLOWINSTANCEID , TITL", "STATUS , CRTM DESC", values, owuid);
	}

	/**
	 * Like queryRemindByFlags but adds title keywords and never sets the limit flag, so all
	 * matching rows come back.
	 */
	public Cursor queryRemindByTitle(String owuid, String title,
			boolean openable, boolean undone) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("remind_openable", openable);
		values.put("remind_undone", undone);
		return queryDocuments(false, remindTableName, documentColumns,
				"FLOWINSTANCEID , TITL", "STATUS , CRTM DESC", values, owuid);
	}

	protected Cursor queryDocuments(boolean flag, String tableName,
			String columns[], String groupby, String orderby,
			ContentValues values, String oduid, int... ids) {
		// Options arrive as ContentValues keys; a missing key means the filter is off, and a null
		// map returns null instead of a cursor.
		if (values == null)
			return null;
		String auname = values.containsKey("author") ? values
				.getAsString("author") : null;
		String titlekey = values.containsKey("title") ? values
				.getAsString("title") : null;
		long starttime = values.containsKey("starttime") ? values
				.getAsLong("starttime") : 0L;
		long endtime = values.containsKey("endtime") ? values
				.getAsLong("endtime") : 0L;
		boolean reOpenable = values.containsKey("remind_openable") ? values
				.getAsBoolean("remind_openable").booleanValue() : false;
		boolean reUndone = values.containsKey("remind_undone") ? values
				.getAsBoolean("remind_undone").booleanValue() : false;

		boolean limit = values.containsKey("limit") ? values
				.getAsBoolean("limit") : false;
		// selectionArgs is sized from the filters that bind a "?": one per title keyword plus
		// author, start, end and owner when present. Example: title "a b" and an owner gives 3
		// slots, ["%a%","%b%", owner].
		String cts[] = splitKeywords(titlekey);
		int paramCount = cts.length;
		if (StringUtils.hasText(auname))
			paramCount++;
		if (starttime > 0L)
			paramCount++;
		if (endtime > 0L)
			paramCount++;
		if (StringUtils.hasText(oduid))
			paramCount++;
		// Keyword args fill slots 0 to cts.length-1, so the other bound args start right after
		// them; the append order below must match this slot order.
		int arg_index = cts.length;
		String selection = "ENABLED = 1 ";
		String selectionArgs[] = new String[paramCount];
		// With no ids, or a first id of -1, there is no id filter. Otherwise the ids are inlined
		// as numbers, matched against TPID when flag is true and FID otherwise. Example: ids {3,7}
		// gives "ENABLED = 1  and FID in (3,7) ".
		if (ids.length > 0 && ids[0] != -1) {
			StringBuffer sb = new StringBuffer("(");
			for (int i = 0, j = ids.length; i < j; i++)
				sb.append(ids[i] + ",");

			String fids = "FID";
			if (flag)
				fids = "TPID";
			sb.deleteCharAt(sb.length() - 1);
			selection = "ENABLED = 1  and " + fids + " in " + sb.append(") ")
					.toString();
		}
		// Each keyword adds its own LIKE clause, so a row must contain every keyword somewhere in
		// TITL.
		for (int i = 0; i < cts.length; i++) {
			selection = (new StringBuilder(String.valueOf(selection)))
					.append(" and titl like ? ").toString();
			selectionArgs[i] = (new StringBuilder("%")).append(cts[i])
					.append("%").toString();
		}

		if (StringUtils.hasText(auname)) {
			selection = (new StringBuilder(String.valueOf(selection)))
					.append("and auname like ? ").toString();
			selectionArgs[arg_index] = (new StringBuilder("%")).append(auname)
					.append("%").toString();
			arg_index++;
		}
		// Times are epoch milliseconds; 0 or less leaves the bound off. They are formatted as ISO
		// strings and compared through DATETIME() so text timestamps compare as times.
		if (starttime > 0L) {
			selection = (new StringBuilder(String.valueOf(selection)))
					.append("and DATETIME(CRTM) >= DATETIME(?) ").toString();
			selectionArgs[arg_index] = TimeUtils2.formatIso(new Date(starttime));
			arg_index++;
		}
		if (endtime > 0L) {
			selection = (new StringBuilder(String.valueOf(selection)))
					.append("and DATETIME(CRTM) <= DATETIME(?) ").toString();
			selectionArgs[arg_index] = TimeUtils2.formatIso(new Date(endtime));
			arg_index++;
		}
		if (StringUtils.hasText(oduid)) {
			selection = (new StringBuilder(String.valueOf(selection)))
					.append(" and OWUID = ?").toString();
			selectionArgs[arg_index] = oduid;
		}
		// The openable filter binds no argument, so it does not count toward paramCount.
		if (reOpenable) {
			selection = (new StringBuilder(String.valueOf(selection)))
					.append(" and FLOWINSTANCEID is not null and FLOWINSTANCEID <> 0 and FLOWINSTANCEID <> '' and handle <> 0")
					.toString();
		}
		String newGroup = groupby;
		// Undone means STATUS = -1 created from the start of day 31 days ago onward, and the
		// group-by is dropped. When the key is present but false, the query asks for STATUS = 1
		// instead; when the key is absent, STATUS is not filtered.
		if (reUndone) {
			selection = (new StringBuilder(String.valueOf(selection)))
					.append(" and STATUS = -1 and DATETIME(CRTM) >= date('now','start of day','-31 day') ")
					.toString();
			newGroup = null;
		} else if (values.containsKey("remind_undone")) {
			selection = (new StringBuilder(String.valueOf(selection)))
					.append(" and STATUS = 1").toString();
		}
		String limitstr = null;
		if (limit) {
			limitstr = "0 , " + pageSize;
		}
		return database.query(tableName, columns, selection, selectionArgs,
				newGroup, null, orderby, limitstr);
	}

	/**
	 * T_CLIAPPVERINFOR is used as a single row with _id 1; the column name comes from the caller,
	 * and an update changes nothing if that row does not exist.
	 */
	public void setAppVersionField(String field, String version) {
		ContentValues cv = new ContentValues();
		cv.put(field, version);
		database.update("T_CLIAPPVERINFOR", cv, "_id=?",
				new String[] { "1" });
	}

	/**
	 * Returns -1 when the row is absent or the column value is null.
	 */
	public int getAppVersionInt(String filed) {
		ContentValues agentold = DatabaseUtil.getRow(database, "T_CLIAPPVERINFOR",
				"_id", "1", new String[] { filed });
		if (agentold == null)
			return -1;
		if (agentold.getAsInteger(filed) != null)
			return agentold.getAsInteger(filed).intValue();
		else
			return -1;
	}

	public void updateHasPms(String code, int hasPms) {
		ContentValues cv = new ContentValues();
		cv.put("HASPMS", Integer.valueOf(hasPms));
		database.update("T_CLIENTAPP", cv, "CODE = ?", new String[] { code });

	}

	/**
	 * Counts documents per channel, keyed by channel title (the CODE column). Returns null for a
	 * null or empty list. The documents counted must have a null STATUS, which markDocumentRead
	 * replaces with 1.
	 */
	public Map<String, Integer> countUnreadDocuments(List<Channel> lc) {
		Map<String, Integer> countMap = null;
		if (lc == null || lc.size() == 0) {
			return null;
		}
		countMap = new HashMap<String, Integer>(lc.size());
		
		String today = TimeUtils2.formatIso(new Date());
		String yesterday = TimeUtils2.yesterdayDateTime();
		
		for (int i = 0; i < lc.size(); i++) {
			Cursor cursor;
			String channels = "";
			Channel ch = lc.get(i);
			// A channel whose HASSUBTYPE flag is set counts its own FIDLIST plus those of its
			// enabled children; otherwise only its own FIDLIST, quoted.
			if( ch.isVisible()){
				channels = buildChannelCodeList(ch.getName(), ch.getIconUrl());
			}else{
				channels=quoteLiteral(lc.get(i).getIconUrl());  
			}
			
			
			// The image URL holds TYPELABLE. Meeting and notice channels count documents whose end
			// time is later than now; all others count documents created after yesterday's time.
			if (!lc.get(i).getImageUrl().contains("meeting") && !lc.get(i).getImageUrl().contains("notice")) {
				cursor = database.query("T_DOCUMENTS", new String[] { "count(*)" },
					"ENABLED = 1 AND DATETIME(CRTM) > DATETIME(?) AND CHANNELID IN ("
					+ channels + ") AND STATUS is null",
					new String[] { yesterday }, null, null, null);
				
			} else {

				cursor = database.query("T_DOCUMENTS", new String[] { "count(*)" },
					"ENABLED = 1 AND DATETIME(EDTM) > DATETIME(?) AND CHANNELID IN ("
					+ channels + ") AND STATUS is null",
					new String[] { today }, null, null, null);

			}
			
			
			
			
			// count(*) yields one row, so each channel gets an entry, 0 when nothing matches.
			if (cursor.moveToNext()) {
				countMap.put(lc.get(i).getTitle(), cursor.getInt(0));
			}
			if (!cursor.isClosed())
				cursor.close();
		}
		return countMap;
	}
	
	/**
	 * Returns channel codes whose server-side LATESTTIME is newer than the locally stored
	 * UPDATETIME. The left join keeps channels that have no T_DOCUPDATETIME row, so their
	 * UPDATETIME reads as null.
	 */
	public List<String> getUpdatedChannelCodes(){
		// 返回更新过的频道code
		List<String> updateChannels = new ArrayList<String>();
		Date channelUpdateTime= null;
		Date docUpdateTime = null;
		String sql = "select a.CHANNELCODE,a.LATESTTIME,b.UPDATETIME from T_CHANNELINFO a left join T_DOCUPDATETIME b on a.CHANNELCODE = b.CHANNELCODE";
		Cursor cursor = database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			String channelCode= cursor.getString(cursor.getColumnIndex("CHANNELCODE"));
			String channelUpdateTimeStr= cursor.getString(cursor.getColumnIndex("LATESTTIME"));
			String docUpdateTimeStr= cursor.getString(cursor.getColumnIndex("UPDATETIME"));
			channelUpdateTime = TimeUtils2.parseIsoDate(channelUpdateTimeStr);
			docUpdateTime = TimeUtils2.parseIsoDate(docUpdateTimeStr);
			
			// A channel time of epoch 0 is never reported; a nonzero channel time with no stored
			// document time counts as updated.
			if(channelUpdateTime!= null && docUpdateTime ==null && channelUpdateTime.getTime()!=0){  // 有时间记录，且更新时间为null,说明更新过
				updateChannels.add(channelCode);
				
			}else if(channelUpdateTime!= null && docUpdateTime!=null){
				// With both times present, the channel is reported only when the stored time is
				// strictly earlier; equal times mean nothing new.
				if((docUpdateTime.before(channelUpdateTime)) &&channelUpdateTime.getTime()!=0){
					// 时间大于上一次的获取
					updateChannels.add(channelCode);
				}
				
			}
			
		}
		
		if(!cursor.isClosed()){
			cursor.close();
			
		}
		return updateChannels;
	}
	

	/**
	 * True when T_DOCUPDATETIME has at least one row for the code; used to choose between
	 * refreshDocUpdateTime and insertDocUpdateTime.
	 */
	public boolean hasDocUpdateTime(String channelcode) {
		// 判断有无数据
		Cursor cursor = database
				.rawQuery(
						"select * from T_DOCUPDATETIME where CHANNELCODE =?",
						new String[] { channelcode });
		boolean hasRec = false;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			hasRec = true;
		}
		// 关闭游标
		if (!cursor.isClosed())
			cursor.close();
		return hasRec;
	}

	/**
	 * channelcodes is spliced in raw, so it must already be a comma-separated list of quoted
	 * literals such as buildChannelCodeList produces. An aggregate with no GROUP BY returns one
	 * row, so when nothing matches the result is that row's null rather than the "0" default.
	 */
	public String getMaxUpTime(String channelcodes) {
		  //返回最大的更新时间
		String maxUptm = "0";
		String sqlmax = "select MAX(UPTM) from T_DOCUMENTS where CHANNELID in ("
				+ channelcodes + ")";
		Cursor cursorMax = database.rawQuery(sqlmax, null);
		while (cursorMax.moveToNext()) {
			maxUptm = cursorMax.getString(cursorMax
					.getColumnIndex("MAX(UPTM)"));
		}
		// 关闭游标
		if (!cursorMax.isClosed())
			cursorMax.close();
		return maxUptm;
	}
	
	/**
	 * Same as getMaxUpTime but takes the smallest UPTM; the same list format and one-row rule
	 * apply.
	 */
	public String getMinUpTime(String channelcodes) {
		  //返回最小的更新时间
		String maxUptm = "0";
		String sqlmax = "select MIN(UPTM) from T_DOCUMENTS where CHANNELID in ("
				+ channelcodes + ")";
		Cursor cursorMax = database.rawQuery(sqlmax, null);
		while (cursorMax.moveToNext()) {
			maxUptm = cursorMax.getString(cursorMax
					.getColumnIndex("MIN(UPTM)"));
		}
		// 关闭游标
		if (!cursorMax.isClosed())
			cursorMax.close();
		return maxUptm;
	}
	

	// 更新文章获取时间表
	public void refreshDocUpdateTime(String channelcode,String channelcodes) {

		// Stores the newest UPTM of the listed channels as the channel's UPDATETIME. The update
		// only touches an existing row; insertDocUpdateTime creates one.
		String maxUpTime = getMaxUpTime(channelcodes);
		ContentValues values = new ContentValues(1);
		values.put("UPDATETIME", maxUpTime);
		database.update("T_DOCUPDATETIME", values, "CHANNELCODE= ? ",
				new String[] { String.valueOf(channelcode) });

	}

	// 添加文章更新时间记录
	public void insertDocUpdateTime(String channelcode,String channelcodes) {
		// 取出最大更新时间，插入到T_DOCUPDATETIME表中
		String sql = "insert into T_DOCUPDATETIME(CHANNELCODE,UPDATETIME) values(?"
				+ ",(select MAX(UPTM) from T_DOCUMENTS where CHANNELID in("
				+ channelcodes + ")))";
		// The code is bound as a parameter while the subselect computes MAX(UPTM) inside the same
		// statement, so the stored time matches what getMaxUpTime would return.
		database.execSQL(sql, new Object[] { channelcode });
	}
	
	/**
	 * Table and key column both come from the LocalDataMeta entry, so one method serves every
	 * table that has a FAVOUR column. Returns the number of rows changed.
	 */
	public int updateFavour(LocalDataMeta ldm,int favour, String id) {
		ContentValues values = new ContentValues(1);
		values.put("FAVOUR", Integer.valueOf(favour));
		return database
				.update(ldm.getLocalName(), values, ldm.getIdentityName()+" = ?", new String[] { id });
	}
	
	/**
	 * With enabledOnly, rows whose user-side deleted flag is 0 are kept; otherwise every joined
	 * row is returned.
	 */
	public Cursor queryAppInstalls(boolean enabledOnly) {
		if (enabledOnly)
			return database.rawQuery(appInstallQuery + " and deleted = ? ", new String[] { "0" });
		else
			return database.rawQuery(appInstallQuery, null);
	}
	
	public List<AppInstallInfo> getAppInstalls(boolean enabledOnly)
	{
		return readAppInstalls(queryAppInstalls(enabledOnly));
	}

	/**
	 * enabledOnly keeps rows that are enabled, have HASPMS 1 and have APPTYPE "ECM"; without it
	 * the query equals queryAllClientApps.
	 */
	private Cursor queryClientApps(boolean enabledOnly) {
		if (enabledOnly)
			return database.rawQuery(clientAppQuery + " where enabled = ? and haspms = ? and APPTYPE = ?", new String[] { "1", "1", "ECM" });
		else
			return database.rawQuery(clientAppQuery, null);
	}
	private Cursor queryAllClientApps() {
		return database.rawQuery(clientAppQuery, null);
	}
	
	/*
	 * 部门包含在用户部门中的应用排在前面，按去掉该部门后剩余部门串的长度排序；
	 * 其余应用按自然顺序排在后面
	*/
	public List<SortableEntity> getClientAppsSorted(boolean enabledOnly, String uid)
	{
		// With zero or one app the list is returned as read; sorting needs the user's department
		// string.
		List<SortableEntity> app_list = readClientApps(queryClientApps(enabledOnly));
		if(app_list.size()>1)
		{
			List<SortableEntity> app_list2 = new ArrayList<SortableEntity>();
			String user_dept = getUserDept(uid);
			
			Map<SortableEntity, String> sorted_map = new HashMap<SortableEntity, String>();
			List<SortableEntity> pinyin_list = new ArrayList<SortableEntity>();
			for(SortableEntity ap : app_list)
			{
				// compare_sum is the user's department with the app's department text removed. If
				// nothing changed, the app goes to the alphabetical list. A null user department
				// or null app department also keeps it unchanged, and so does an empty app
				// department, since replacing "" removes nothing.
				String compare_sum = (user_dept == null || ap.getSummary() == null) ? user_dept : user_dept.replace(ap.getSummary(), "");
				if(TextUtils.equals(user_dept, compare_sum)) {
					pinyin_list.add(ap);
				}
				else {
					// Apps whose department appears in the user's department are ranked by how
					// much is left. Example: user "A01B02", app "A01B02" leaves "" (length 0) and
					// comes before app "B02", which leaves "A01" (length 3).
					sorted_map.put(ap, compare_sum);
				}
			}
			
			if(sorted_map.size()>0)
			{
				
				if(sorted_map.size()==1)
				{
					app_list2.add(sorted_map.keySet().iterator().next());
				}
				else 
				{
					// With two or more ranked apps the map is rebuilt in order; a single entry
					// needs no sort.
					sorted_map = sortByNameLength(sorted_map);
					app_list2.addAll(sorted_map.keySet());
				}
			}
			if(pinyin_list.size()>0)
			{
				// The remaining apps use SortableEntity's natural order and always follow the
				// ranked ones.
				Collections.sort(pinyin_list);
				app_list2.addAll(pinyin_list);
			}
			
			return app_list2;
		}
		else return app_list;
	}

	private Map<SortableEntity, String> sortByNameLength(Map<SortableEntity, String> sorted_map)
	{
		// Sorts entries by remainder length ascending, breaking ties with compareSortKey, then
		// copies them into a LinkedHashMap, whose iteration keeps that order for keySet().
		List<Map.Entry<SortableEntity, String>> info = new LinkedList(sorted_map.entrySet());
		Collections.sort(info, new Comparator() {
			public int compare(Object obj, Object obj1) {
				 Map.Entry o1 = (Map.Entry) obj;
				 Map.Entry o2 = (Map.Entry) obj1;
				 return compareEntries(o1,o2);
			}
			
			public int compareEntries(Map.Entry<SortableEntity, String> o1,
					Map.Entry<SortableEntity, String> o2)
			{
				 int com = o1.getValue().length() - o2.getValue().length();
				 if(com == 0)
				 {
					 com = (o1.getKey()).compareSortKey(o2.getKey());
				 }
				 return com;
			}
		});
		Map<SortableEntity, String> sorted_map2 = new LinkedHashMap();
		for (java.util.Map.Entry<SortableEntity, String> entry : info) {
			sorted_map2.put(entry.getKey(), entry.getValue());
			
		}
		return sorted_map2;
	}
	public List<SortableEntity> getClientApps(boolean enabledOnly)
	{
		return readClientApps(queryClientApps(enabledOnly));
	}
	public List<SortableEntity> getAllClientApps()
	{
		return readClientApps(queryAllClientApps());
	}

	
	/**
	 * Maps T_CLIENTAPP columns onto the generic SortableEntity fields: CODE to title, NAME to
	 * subtitle, APPTYPE to link, DEPARTMENT to summary, HASPMS to sort order and ENABLED to flag.
	 * The cursor is closed here.
	 */
	private List<SortableEntity> readClientApps(Cursor cur) {
		List<SortableEntity> abs = new ArrayList<SortableEntity>();
		while (cur.moveToNext()) {
			SortableEntity hak = new SortableEntity();
			hak.setTitle(cur.getString(cur.getColumnIndex("CODE")));
			hak.setSubtitle(cur.getString(cur.getColumnIndex("NAME")));
			hak.setLink(cur.getString(cur.getColumnIndex("APPTYPE")));
			hak.setSummary(cur.getString(cur.getColumnIndex("DEPARTMENT")));
			hak.setSortOrder(cur.getInt(cur.getColumnIndex("HASPMS")));
			hak.setFlag(cur.getInt(cur.getColumnIndex("ENABLED")));
			abs.add(hak);
		}

		if (!cur.isClosed())
			cur.close();
		return abs;
	}
	
	/**
	 * Reads the user's DPID from USER_REMS; if several rows match, the last one wins, and it is
	 * null when none do.
	 */
	private String getUserDept(String uid)
	{
		String returnVal = null;
		Cursor c= database.query("USER_REMS", new String[] { "DPID" }, "UID = ? ",
				new String[] { uid }, null, null, null);
		while (c.moveToNext()) {
			returnVal =  c.getString(0);
		}
		c.close();
		return returnVal;
	}

	/**
	 * enabledOnly keeps enabled channels at level 1.
	 */
	private Cursor queryChannels(boolean enabledOnly) {
		if (enabledOnly)
			return database.rawQuery(channelQuery+" where enabled = ? and levl = ?", new String[] { "1" , "1" });
		else
			return database.rawQuery(channelQuery, null);
	}
	public List<Channel> getChannels(boolean enabledOnly)
	{
		return readChannels(queryChannels(enabledOnly), false);
	}
	
	/**
	 * Matches fid as a substring of FIDLIST, keeps the "comeeting" channel, and returns the first
	 * match or null.
	 */
	public Channel findChannelByFid(String fid)
	{
		List<Channel> channels = readChannels(database.rawQuery(channelQuery+" where fidlist like ? ", new String[] {"%"+fid+"%"}), true);
		if(channels!=null&&channels.size()>0)
			return channels.get(0);
		else
			return null;
	}

	/**
	 * The "comeeting" channel is skipped unless includeComeeting is true. Fields map as CODE to
	 * title, NAME to summary, TYPELABLE to image URL, FIDLIST to icon URL and HASSUBTYPE to
	 * visible; other code reads these fields under those names.
	 */
	private List<Channel> readChannels(final Cursor cur, boolean includeComeeting) {
		List<Channel> channels = new ArrayList<Channel>();
		while (cur.moveToNext()) {
			final String channelCode = cur.getString(cur.getColumnIndex("CODE"));
			if("comeeting".equals(channelCode) && !includeComeeting)
			{
				continue;
			}
			Channel channel = new Channel();
			channel.setSortIndex(cur.getInt(cur
					.getColumnIndex("_id")));
			channel.setName(cur.getString(cur
					.getColumnIndex("CURRENTID")));
			channel.setDescription(cur.getString(cur
					.getColumnIndex("PARENTID")));
			channel.setTitle(cur.getString(cur.getColumnIndex("CODE")));
			
			channel.setSummary(cur.getString(cur
					.getColumnIndex("NAME")));
			channel.setDetail(cur.getString(cur
					.getColumnIndex("OWNERAPP")));
			channel.setImageUrl(cur.getString(cur
					.getColumnIndex("TYPELABLE")));
			channel.setLink(cur.getString(cur
					.getColumnIndex("LOGO")));
			channel.setIconUrl(cur.getString(cur
					.getColumnIndex("FIDLIST")));
			channel.setVisible(cur.getInt(cur
					.getColumnIndex("HASSUBTYPE")));
			channel.setType(cur.getInt(cur
					.getColumnIndex("ENABLED")));
			channel.setLevel(cur.getInt(cur
					.getColumnIndex("LEVL")));
			channel.setItemType("channel");
			channels.add(channel);
		}
		if (!cur.isClosed())
			cur.close();
		return channels;
	}
	/**
	 * Starts from the enabled top-level channels. A channel with a stored T_ICONLOCATION row takes
	 * that position; a new one takes its 1-based list index, which is also saved so later calls
	 * see the same order. The list is then sorted by AppItem's natural order.
	 */
	public List<AppItem> getIconItems()
	{
		List<AppItem> aps = new ArrayList<AppItem>();
		aps.addAll(getChannels(true));
		for (int i = 1; i <= aps.size(); i++) {
			AppItem ap = aps.get(i-1);
			int loc = this.getIconLocation(ap.getTitle());
			
			if(-1!=loc)
			{
				ap.setOrder(loc);
			}else
			{
				//插入新的icon顺序
				ap.setOrder(i);
				this.saveIconLocation(ap.getTitle(), ap.getSummary(), i);
			}
		}
		Collections.sort(aps);
		return aps;
	}
	
	/**
	 * Clears and refills the caller's list in place with the given channels, then assigns
	 * positions as getIconItems does; the returned list is the same object that was passed in.
	 */
	public List<AppItem> assignIconLocations(List<AppItem> items, List<Channel> channels)
	{
		items.clear();
		items.addAll(channels);
		for (int i = 1; i <= items.size(); i++) {
			AppItem ap = items.get(i-1);
			int loc = this.getIconLocation(ap.getTitle());
			
			if(-1!=loc)
			{
				ap.setOrder(loc);
			}else
			{
				//插入新的icon顺序
				ap.setOrder(i);
				this.saveIconLocation(ap.getTitle(), ap.getSummary(), i);
			}
		}
		Collections.sort(items);
		return items;
	}
	
    /**
     * Reads Android-app rows with HASPMS 1 and fills each item with fixed summary, file name and
     * package values. The Java check repeats the SQL filter on count and type before adding the
     * item.
     */
    public List<ExternalAppItem> getAndroidApps() {
    	List<ExternalAppItem> ads = new ArrayList<ExternalAppItem>();
		Cursor cur = database.rawQuery(clientAppQuery+" where apptype = ? and haspms = ?", new String[]{"ANDROIDAPP", "1"});
		while (cur.moveToNext()) {
			ExternalAppItem ae = new ExternalAppItem();
			ae.setSortIndex(cur.getInt(cur.getColumnIndex("_id")));
			ae.setCount(cur.getInt(cur.getColumnIndex("HASPMS")));
			ae.setTitle(cur.getString(cur.getColumnIndex("CODE")));
			ae.setSummary("数据中心");
			
			ae.setAppType(cur.getString(cur.getColumnIndex("APPTYPE")));
			ae.setNote("HNZYDC_setup.1.0(r1).apk");
			ae.setPackageName("com.ixvolio.hnzydc");
			
			if(ae.getCount()==1 && ae.getAppType().equals("ANDROIDAPP")) 
			{
				ads.add(ae);
			}
		}

		if (!cur.isClosed())
			cur.close();
		return ads;
    }
    
	/**
	 * save icon location
	 * @param code
	 * @param name
	 * @param location
	 */
	public void saveIconLocation(String code, String name, int location)
	{
		// Always inserts; it does not check for an existing row with the same code.
		insertIconLocation(code, name, location); 
	}
	public void insertIconLocation(String code, String name, int location) {
		ContentValues values = new ContentValues(3);
		values.put("CODE", code);
		values.put("NAME", name);
		values.put("LOCATION", location);
		database.insert("T_ICONLOCATION", null, values);
	}
	
	/**
	 * Returns the LOCATION of the last matching row parsed as an int, or -1 when no row or only
	 * null locations exist.
	 */
	private int getIconLocation(String code)
	{
		int ret = -1;
		Cursor cur = database.rawQuery("select LOCATION from T_ICONLOCATION where code = ?", new String[] { String.valueOf(code) });
		while(cur.moveToNext())
		{
			String sloc = cur.getString(cur.getColumnIndex("LOCATION"));
			if(sloc!=null)
			{
				ret = Integer.parseInt(sloc);
			}
		}
		if (!cur.isClosed())
			cur.close();
		return ret;
	}
	
	public void updateIconLocation(String column, Object value, String code)
	{
		ContentValues values = new ContentValues(1);
		// The value is stored as its string form, so LOCATION is written as text; getIconLocation
		// parses it back with Integer.parseInt.
		values.put(column, String.valueOf(value)); 
		database.update("T_ICONLOCATION", values, "CODE = ? ",
				new String[] { code });
	}

	public List<Channel> getChildChannels(boolean enabledOnly, String parentCode) {
		return readChannelList(queryChildChannels(enabledOnly, parentCode));

	}
	
	/**
	 * Produces the parent's own code followed by each enabled child's FIDLIST, each quoted and
	 * comma-separated. Example: parent "x" with children "y" and "z" gives 'x','y','z'. The parent
	 * entry is always present, so deleting the last character always removes a trailing comma.
	 */
	public String buildChannelCodeList(String parentCode, String parentChannelCode)
	{
		// 加入本级
		List<Channel> channelList  = getChildChannels(true, parentCode);
		String arrayList[] = new String[channelList.size()];
		StringBuffer sb = new StringBuffer();
		sb.append(quoteLiteral(parentChannelCode));
		sb.append(",");
		
		for (int i = 0; i < channelList.size(); i++) {
			arrayList[i] = channelList.get(i).getIconUrl();
			sb.append(quoteLiteral(arrayList[i]));
			sb.append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		String channelCodes = sb.toString();
		return channelCodes;
	}

	/**
	 * Wraps a value in single quotes and doubles any inner quote, so a'b becomes 'a''b'.
	 * String.valueOf turns null into the text null, giving 'null'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Finds children by PARENTID; enabledOnly also requires enabled = 1.
	 */
	public Cursor queryChildChannels(boolean enabledOnly, String parentCode) {
		if (enabledOnly)
			return database.rawQuery(channelQuery
					+ " where PARENTID = ? and enabled = ?", new String[] {
					parentCode, "1" });
		return database.rawQuery(channelQuery + " where PARENTID = ? ",
				new String[] { parentCode });

	}

	/**
	 * Returns the first channel with this code, or null when none exists.
	 */
	public Channel findChannelByCode(String code) {
		Channel channel = null;
		List<Channel> channels = readChannelList(database.rawQuery(channelQuery
				+ " where code = ?", new String[] { code }));
		if (channels != null && channels.size() > 0)
			channel = channels.get(0);
		return channel;
	}

	/**
	 * Same column mapping as readChannels, but it skips no channel and leaves the item type unset.
	 */
	public List<Channel> readChannelList(final Cursor cur) {
		List<Channel> channels = new ArrayList<Channel>();
		while (cur.moveToNext()) {
			Channel channel = new Channel();
			channel.setSortIndex(cur.getInt(cur.getColumnIndex("_id")));
			channel.setName(cur.getString(cur.getColumnIndex("CURRENTID")));
			channel.setDescription(cur.getString(cur.getColumnIndex("PARENTID")));
			channel.setTitle(cur.getString(cur.getColumnIndex("CODE")));
			channel.setSummary(cur.getString(cur.getColumnIndex("NAME")));
			channel.setDetail(cur.getString(cur.getColumnIndex("OWNERAPP")));
			channel.setImageUrl(cur.getString(cur.getColumnIndex("TYPELABLE")));
			channel.setLink(cur.getString(cur.getColumnIndex("LOGO")));
			channel.setIconUrl(cur.getString(cur.getColumnIndex("FIDLIST")));
			channel.setVisible(cur.getInt(cur.getColumnIndex("HASSUBTYPE")));
			channel.setType(cur.getInt(cur.getColumnIndex("ENABLED")));
			channel.setLevel(cur.getInt(cur.getColumnIndex("LEVL")));
			channels.add(channel);
		}
		if (!cur.isClosed())
			cur.close();
		return channels;
	}



	
	
	/**
	 * One T_ATTRACH row per attachment; attrLable goes into ATTRNAME, which deleteAttachment
	 * matches on.
	 */
	public void insertAttachment(String paperId,String attachId,String channelId,String updateTime,  String attrLable) {
		ContentValues values = new ContentValues(5);
		values.put("PAPERID", paperId);
		values.put("CONTENTID", attachId);
		values.put("OWNERAPP", channelId);
		values.put("DOCCRTM", updateTime);
		values.put("ATTRNAME", attrLable);	
		
		database.insert("T_ATTRACH", null, values);
	}

	public void deleteAttachment(String attrName) {

		database.delete("T_ATTRACH",
				"ATTRNAME = ?", new String[] { attrName });
	}	

	public List<Document> getDocuments(boolean enabledOnly, String channelCodes, String parentChannelCode) {
		return readDocuments(queryDocumentsPlain(enabledOnly, channelCodes, parentChannelCode));
	}

	/**
	 * channelCodes must be a quoted list as from buildChannelCodeList. For notice or meeting
	 * parents, documents whose EDTM is after CURRENT_DATE come first, each group newest first.
	 * Other enabled documents are ordered by CRTM descending; without enabledOnly the order is
	 * unspecified.
	 */
	public Cursor queryDocumentsPlain(boolean enabledOnly, String channelCodes, String parentChannelCode) {
		if (enabledOnly) {
			if(parentChannelCode != null && (parentChannelCode.contains("notice") || parentChannelCode.contains("meeting"))  )
				return database.rawQuery(documentsQuery + " where enabled = ? and CHANNELID in ("
					+ channelCodes + ") order by (CASE WHEN EDTM > CURRENT_DATE THEN 0 ELSE 1 END), CRTM DESC",new String[] { "1" });
			else{
				String queryString=documentsQuery + " where enabled = 1 and CHANNELID in ("
						+ channelCodes + ") ";
				return database.rawQuery(documentsQuery + " where enabled = ? and CHANNELID in ("
					+ channelCodes + ") order by CRTM DESC",new String[] { "1" });
				
			}
			
		}
		return database.rawQuery(documentsQuery + " where CHANNELID in ("
				+ channelCodes + ")", null);

	}


	public List<Document> getDocumentsSorted(boolean enabledOnly, String channelCodes, String parentChannelCode) {
		return readDocuments(queryDocumentsSorted(enabledOnly, channelCodes, parentChannelCode));
	}

	/**
	 * Like queryDocumentsPlain but compares EDTM with the current timestamp, so a document ending
	 * later today still sorts as current.
	 */
	private Cursor queryDocumentsSorted(boolean enabledOnly, String channelCodes, String parentChannelCode) {
		if (enabledOnly) {
			if(parentChannelCode != null && (parentChannelCode.contains("notice") || parentChannelCode.contains("meeting"))  )
				return database.rawQuery(documentsQuery
					+ " where enabled = ? and CHANNELID in (" + channelCodes + ") order by (CASE WHEN DATETIME(EDTM) > DATETIME(CURRENT_TIMESTAMP) THEN 0 ELSE 1 END),CRTM DESC",
					new String[] { "1" });
			else{
				return database.rawQuery(documentsQuery
						+ " where enabled = ? and CHANNELID in (" + channelCodes + ") order by CRTM DESC",
						new String[] { "1" });
				
			}
			
		}
		return database.rawQuery(documentsQuery + " where CHANNELID in ("
				+ channelCodes + ")", null);

	}

	/**
	 * Builds one Document per row and closes the cursor.
	 */
	private List<Document> readDocuments(Cursor cur) {
		List<Document> documents = new ArrayList<Document>();
		Map<String, String> additonMap = null;
		while (cur.moveToNext()) {
			Document document = new Document();
			document.setAid(cur.getString(cur.getColumnIndex("AID")));
			
			document.setPageId(cur.getString(cur.getColumnIndex("PAPERID")));
			document.setChannelId(cur.getString(cur.getColumnIndex("CHANNELID")));
			document.setTitl(cur.getString(cur.getColumnIndex("TITL")));
			document.setTfrm(cur.getString(cur.getColumnIndex("TFRM")));
			document.setUrl(cur.getString(cur.getColumnIndex("URL")));
			document.setCrtm(cur.getString(cur.getColumnIndex("CRTM")));
			
			// This second setCrtm stores UPTM, so the document's crtm value ends up as UPTM and
			// the CRTM read above does not survive.
			document.setCrtm(cur.getString(cur.getColumnIndex("UPTM")));
			document.setAutm(cur.getString(cur.getColumnIndex("AUTM")));
			
			document.setBgtm(cur.getString(cur.getColumnIndex("BGTM")));
			document.setEdtm(cur.getString(cur.getColumnIndex("EDTM")));
			document.setAttrLable(cur.getString(cur.getColumnIndex("ATTRLABLE")));
			document.setAdditon(cur.getString(cur.getColumnIndex("ADDITION")));
			
			// When ADDITION holds a meetingplace pair, its value becomes the meeting place.
			if(document.getAdditon()!=null){
				additonMap = this.parseAdditionMap(document.getAdditon());
				String metPlace = additonMap.get("meetingplace");
				if(metPlace!=null){
					document.setMeetingPlace(metPlace);				
				}
			}
			document.setPms(cur.getString(cur.getColumnIndex("PMS")));
			document.setEnable(cur.getInt(cur.getColumnIndex("ENABLED")));
			document.setStatus(cur.getInt(cur.getColumnIndex("STATUS")));
			documents.add(document);		
			
		}		
		if (!cur.isClosed())
			cur.close();
		return documents;
	}			
	

	/**
	 * Parses only the first key=value pair: "meetingplace=Hall" gives {meetingplace=Hall}, "a=b=c"
	 * gives {a=b}, and a string without "=" gives an empty map.
	 */
	private Map<String, String> parseAdditionMap(String additon) {
		Map<String, String> additonMap = new HashMap<String, String>();
		if(additon == null)
			return null;
		String s[];
		try {
			s = additon.split("=");
			if(s.length>1){
				if(s[1]!=null){
					additonMap.put(s[0], s[1]);
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return additonMap;
		
	}
	
	// 查询文章的创建时间 通过文章标识
	public String getDocCreateTime(String paperId) {
		// Returns "0" when no document has this paper id; with several, the last row read wins.
		String crtm = "0";
		String sql = "select CRTM from T_DOCUMENTS where PAPERID = ?";
		Cursor cur = database.rawQuery(sql, new String[] { paperId });
		while (cur.moveToNext()) {
			crtm = cur.getString(cur.getColumnIndex("CRTM"));
		}
		if (!cur.isClosed())
			cur.close();
		return crtm;
	}

	/**
	 * Setting STATUS to 1 takes the document out of countUnreadDocuments, which counts only rows
	 * whose STATUS is null.
	 */
	public void markDocumentRead(String aid)
	{
		ContentValues values = new ContentValues();
		values.put("STATUS", 1);
		database.update("T_DOCUMENTS", values,
				"AID=?",
				new String[] { aid });
	}

	// 查询数据更新时间表
	public String getDocUpdateTime(String channelcode) {
		// Returns "0" when no row exists for the channel; with several, the last row read wins.
		String updateTime = "0";
		Cursor cursor = database.rawQuery(docUpdateTimeQuery
				+ " where CHANNELCODE = ?", new String[] { channelcode });
		while (cursor.moveToNext()) {
			updateTime = cursor.getString(cursor
					.getColumnIndex("UPDATETIME"));
		}
		if (!cursor.isClosed())
			cursor.close();
		return updateTime;
	}
	
	/**
	 * Same pattern as getDocUpdateTime but reads LATESTTIME from T_CHANNELINFO.
	 */
	public String getChannelLatestTime(String channelcode) {
		String updateTime = "0";
		Cursor cursor = database.rawQuery(channelInfoQuery
				+ " where CHANNELCODE = ?", new String[] { channelcode });
		while (cursor.moveToNext()) {
			updateTime = cursor.getString(cursor
					.getColumnIndex("LATESTTIME"));
		}
		if (!cursor.isClosed())
			cursor.close();
		return updateTime;
	}

	/**
	 * The column name comes from the caller, and the value is written as its string form.
	 */
	public  void updateUserAppInstall(String column, Object value, String appid)
	{
		ContentValues values = new ContentValues(1);
		values.put(column, String.valueOf(value)); 
		database.update("T_USER_APPINSTALL", values, "APPID = ? ",
				new String[] { appid });
	}

	/**
	 * Positions follow appInstallQuery's select list: 1 title, 2 icon, 5 link style, 6 link, 7
	 * link config, 9 location, 11 deleted, 12 appid.
	 */
	private List<AppInstallInfo> readAppInstalls(Cursor cur) {
		List<AppInstallInfo> abs = new ArrayList<AppInstallInfo>();
		while (cur.moveToNext()) {
			AppInstallInfo hai = new AppInstallInfo();
			hai.setAppid(cur.getString(12));
			hai.setLocation(cur.getInt(9));
			hai.setLink(cur.getString(6));
			hai.setLinkStyle(cur.getString(5));
			hai.setTitle(cur.getString(1));
			hai.setIcon(cur.getString(2));
			hai.setDeleted(cur.getInt(11));
			hai.setLinkConfig(cur.getString(7));
			abs.add(hai);
		}
		if (!cur.isClosed())
			cur.close();
		return abs;
	}

	/**
	 * Most-used idioms first.
	 */
	public Cursor queryIdioms() {
		return database.query("T_IDIOM", new String[] {
				"_id", "WORD",
				"TIMES" }, null, null, null, null,
				"TIMES DESC");
	}
	public void insertIdiom(String word)
	{
		ContentValues values = new ContentValues(1);
		values.put("WORD", word); 
		database.insert("T_IDIOM", null, values);
	}
	public void deleteIdiom(String idiomId)
	{
		database.delete("T_IDIOM", "_id = ?",
				new String[] { idiomId });
	}
	/**
	 * Writes times+1, so the caller passes the current count; the first argument is matched
	 * against the idiom's _id.
	 */
	public  void incrementIdiomTimes(String appid, int times)
	{
		ContentValues values = new ContentValues(1);
		values.put("TIMES", times+1); 
		updateIdiom(appid, values);
	}
	public  void updateIdiomWord(String idiomId, String newWord)
	{
		ContentValues values = new ContentValues(1);
		values.put("WORD", newWord); 
		updateIdiom(idiomId, values);
		
	}
	private void updateIdiom(String idiomId, ContentValues values)
	{
		database.update("T_IDIOM", values, "_id = ? ",
				new String[] { idiomId });
	}

	/**
	 * Only rows with VISIBLE 1 are returned, sorted by APPNAME_QP.
	 */
	public List<ThirdApp> getThirdApps()
	{
		Cursor c= database.query(LocalDataMeta.ThirdApp.getLocalName(),
				thirdAppColumns, 
				"VISIBLE = ? ",
				new String[] { "1" },
				null, null, appNameOrder);
		List<ThirdApp> ret_val = new ArrayList<ThirdApp>();
		while(c.moveToNext()){
			ThirdApp hai = new ThirdApp();
			hai.accessMode = c.getInt(c.getColumnIndex("ACCESS_MODE"));
			hai.appId = c.getString(c.getColumnIndex("APP_ID"));
			hai.appName = c.getString(c.getColumnIndex("APP_NAME"));
			hai.belong = c.getString(c.getColumnIndex("BELONG"));
			hai.belongDept = c.getString(c.getColumnIndex("BELONG_DEPT"));
			hai.enabled = c.getString(c.getColumnIndex("ENABLED"));
			hai.description = c.getString(c.getColumnIndex("DESCRIPTION"));
			hai.key = c.getString(c.getColumnIndex("KEY"));
			hai.logo = c.getString(c.getColumnIndex("LOGO"));
			hai.receiveUrl = c.getString(c.getColumnIndex("RECEIVE_URL"));
			ret_val.add(hai);
		}
		if (!c.isClosed())
			c.close();
		return ret_val;
	}
	/**
	 * Returns the first row matching the key, or null when there is none.
	 */
	public ThirdApp getThirdAppByKey(String key)
	{
		Cursor c= database.query(LocalDataMeta.ThirdApp.getLocalName(),
				thirdAppColumns, 
				"KEY = ? ",
				new String[] { key },
				null, null, appNameOrder);
		while(c.moveToNext()){
			ThirdApp hai = new ThirdApp();
			hai.accessMode = c.getInt(c.getColumnIndex("ACCESS_MODE"));
			hai.appId = c.getString(c.getColumnIndex("APP_ID"));
			hai.appName = c.getString(c.getColumnIndex("APP_NAME"));
			hai.belong = c.getString(c.getColumnIndex("BELONG"));
			hai.belongDept = c.getString(c.getColumnIndex("BELONG_DEPT"));
			hai.enabled = c.getString(c.getColumnIndex("ENABLED"));
			hai.description = c.getString(c.getColumnIndex("DESCRIPTION"));
			hai.key = c.getString(c.getColumnIndex("KEY"));
			hai.logo = c.getString(c.getColumnIndex("LOGO"));
			hai.receiveUrl = c.getString(c.getColumnIndex("RECEIVE_URL"));
			if (!c.isClosed())
				c.close();
			return hai;
		}
		return null;
	}
	/**
	 * Loads two menu levels: top-level menus (PARENT_MENU_ID '0') in ORDER_NUM order, then one
	 * query per top-level menu for its direct children. Deeper levels are not loaded, and children
	 * stays null for a menu with no submenus.
	 */
	public List<ThirdAppMenu> getThirdAppMenus(String appid)
	{
		// first
		Cursor c= database.query(LocalDataMeta.ThirdAppMenu.getLocalName(),
				thirdAppMenuColumns, 
				"PARENT_MENU_ID = '0' and " +
				"APP_ID = ? ",
				new String[] { appid },
				null, null, orderNumOrder);
		List<ThirdAppMenu> ret_val = new ArrayList<ThirdAppMenu>();
		while(c.moveToNext()){
			ret_val.add(readThirdAppMenu(c));
		}
		if (!c.isClosed())
			c.close();
		// second
		for(ThirdAppMenu tp : ret_val)
		{
			c= database.query(LocalDataMeta.ThirdAppMenu.getLocalName(),
					thirdAppMenuColumns, 
					"PARENT_MENU_ID = ? and " +
					"APP_ID = ? ",
					new String[] { tp.menuId, appid },
					null, null, orderNumOrder);
			while(c.moveToNext()){
				if(tp.children==null)
				{
					tp.children = new ArrayList<ThirdAppMenu>();
				}
				ThirdAppMenu tc = readThirdAppMenu(c);
				tp.children.add(tc);
			}
			if (!c.isClosed())
				c.close();
		}
		return ret_val;
	}
	
	/**
	 * Reads the current cursor row without moving it.
	 */
	private ThirdAppMenu readThirdAppMenu(Cursor c)
	{
		ThirdAppMenu tp = new ThirdAppMenu();
		tp.menuValue = c.getString(c.getColumnIndex("MENU_VALUE"));
		tp.appId = c.getString(c.getColumnIndex("APP_ID"));
		tp.menuId = c.getString(c.getColumnIndex("MENU_ID"));
		tp.menuLevel = c.getInt(c.getColumnIndex("MENU_LEVEL"));
		tp.menuName = c.getString(c.getColumnIndex("MENU_NAME"));
		tp.menuType = c.getString(c.getColumnIndex("MENU_TYPE"));
		tp.parentMenuId = c.getString(c.getColumnIndex("PARENT_MENU_ID"));
		return tp;
	}
	/**
	 * Upserts on the pair (id, datatype): hasGgRecord decides whether to insert a new row or
	 * overwrite every field of the existing one.
	 */
	public void saveGgRecord(String ggid,
							 String ggbt,
							 String ggtime,
							 String ggtype,
							 String ggfj,
							 String noticeread,
							 String ggFaBuDw){
		ContentValues cv=new ContentValues(6);
		cv.put("id", ggid);
		cv.put("datatitle", ggbt);
		cv.put("datatime", ggtime);
		cv.put("datatype", ggtype);
		cv.put("datafjtype", ggfj);
		cv.put("noticeread", noticeread);
		cv.put("author", ggFaBuDw);
		if(!hasGgRecord(ggid,ggtype))
		{
			database.insert("T_GGTABLE", null, cv);
		}
		else
		{
			// update
			database.update("T_GGTABLE", cv, "id = ? and datatype=?",
					new String[] { ggid,ggtype });
		}
	}
	
	/**
	 * An empty or null type deletes nothing; otherwise every record of that type is removed and
	 * the count is logged.
	 */
	public void deleteGgRecordsByType(String ggType){
		if(!TextUtils.isEmpty(ggType))
		{
			int deleted = database.delete("T_GGTABLE",
					"datatype=?",
					new String[] { ggType });
			Timber.d("deleteGGTableRecordByType: deleted:"+deleted);
		}
		
	}
	
	/**
	 * The read flag is stored as the text "1" or "0" on the row matching both id and type.
	 */
	public void updateGgReadStatus (String ggId, String ggType, boolean isNoticeRead)
	{
		ContentValues cv=new ContentValues(1);
		cv.put("noticeread", (isNoticeRead?"1":"0"));
		// update
		database.update("T_GGTABLE", cv, "id = ? and datatype=?",
				new String[] { ggId,ggType });
	}
	

	
	// 查询数据库中此公告是否存在
	public Boolean hasGgRecord(String ggid, String type) {
		Cursor cursor = null;
		// The cursor is closed before each return; the finally block covers a query or move that
		// throws, closing it only if it is still open.
		try {
			cursor = database
					.rawQuery(
							"SELECT id from T_GGTABLE  WHERE id = ? and datatype=? ", new String[]{ggid,type});

			if (cursor.moveToNext()) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		} finally {
			if (cursor != null &&!cursor.isClosed())
				cursor.close();
		}
	}
}
