/*
 * Creates and upgrades the SQLCipher database file data.center.db at schema version 5 and hands
 * out one shared helper for it. getInstance looks the helper up in a static map keyed by database
 * name and creates it with the application context on first use. onCreate builds the DATA_VER,
 * OBJECT, VIEW, DCFAVOUR and DIMOBJECT tables and their indexes. onUpgrade applies schema changes
 * chosen by the old version number.
 */
package com.ixvolio.hbzydc.db;

import android.content.Context;

import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DataCenterHelper extends SQLiteOpenHelper{

	public static final String[] OBJECT_COLUMNS = new String[] {
		"OID", "ONAME", "OTYPE", "HALFPIN" , "ORDERNUM" , "SETID" , "VIEWSETS", "FAMOUS" ,"CODE"
	};
	
	public static final String[] VIEW_COLUMNS = new String[] {
		"VID", "VNAME", "PVID" , "ORDERNUM"
	};
	
	public static final String[] FAV_COLUMNS = new String[] {
		"FAVID", "FAVNAME", "ISHOME" , "FAVURL"
	};
	
	public static final String[] DIMOBJECT_COLUMNS = new String[] {
		"CODE", "NAME", "PCODE" , "ORDERNUM" , "HALFPIN" , "TYPE", "OBJECTTYPE"
	};
	
	public static final String[] FAVOUR_COLUMNS = new String[] {
		"RID", "TITLE", "OBJECTID" , "VIEWID" , "ENTERSETID" , "PAGECOUNT" , "PAGEINDEX", "SORTTARGET" , "FILTERINFO" , "SFIELD" , "MEASURES",
		"DRILLSMAP" , "SWITCHINFO" , "ISTHINK" , "PREENTERID" , "SELECTOBJECTVALUE" , "ISHOME"
	};
	
	public static final String[] DIMOBJECT_ALL_COLUMNS = new String[] {
		"CODE", "OID", "NAME", "PCODE" , "ORDERNUM" , "HALFPIN", "TYPE", "DIMNAME"
	};
	
	/**
	 * Keeps one helper per database name for the life of the process, so repeated getInstance
	 * calls reuse it.
	 */
	private static ConcurrentHashMap<String, SQLiteOpenHelper> helperCache = new ConcurrentHashMap<String, SQLiteOpenHelper>();
	
	public static SQLiteOpenHelper getInstance(Context context){
		// The application context is passed so that the cached helper does not keep the caller's
		// own context alive.
		SQLiteOpenHelper helper = getHelper(context.getApplicationContext(), "data.center.db");
		return helper;
	}
	
	private static SQLiteOpenHelper getHelper(Context context, String dbName){
		SQLiteOpenHelper helper =  null;
		Assert.notNull(context);
		Assert.notEmpty(dbName);
		if (helperCache.containsKey(dbName)) {
			helper = helperCache.get(dbName);
		} else {
			helper =  new DataCenterHelper(context, dbName, null);
			helperCache.put(dbName, helper);
		}
		return helper;
	}
	
	protected DataCenterHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {
		// Version 5 here must stay in step with the version checks in onUpgrade and the version
		// written in the onCreate log line.
		super(context, name, factory, 5);
	}

	protected void createDataVerTable(SQLiteDatabase database){
		database.execSQL("CREATE TABLE DATA_VER"
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ " SID VARCHAR(48), " 
				+ "LCV VARCHAR(24), " 
				+ "UPT TIMESTAMP"
				+ ")");
	}
	
	protected void createObjectTable(SQLiteDatabase database){
		database.execSQL("CREATE TABLE OBJECT"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "OID VARCHAR(48) , "
				+ "ONAME VARCHAR(48) ,  "
				+ "OTYPE VARCHAR(24) , "
				+ "HALFPIN VARCHAR(24) , "
				+ "ORDERNUM SMALLINT , "
				+ "SETID VARCHAR(48) , "
				+ "VIEWSETS TEXT , "
				+ "FAMOUS SMALLINT , "
				+ "CODE TEXT"
				+ ")");
		// These indexes back the DAO's lookups by OID, its HALFPIN searches and its SETID filters.
		database.execSQL("CREATE INDEX INDEX_OID ON OBJECT(OID) ");
		database.execSQL("CREATE INDEX INDEX_HALFPIN ON OBJECT(HALFPIN) ");
		database.execSQL("CREATE INDEX INDEX_SETID ON OBJECT(SETID) ");
	}
	
	/**
	 * Used only when upgrading from below version 5; an OBJECT table built by createObjectTable
	 * already has CODE.
	 */
	protected void addObjectCodeColumn(SQLiteDatabase database){
		database.execSQL("ALTER TABLE OBJECT ADD CODE TEXT");
	}

	protected void createViewTable(SQLiteDatabase database){
		database.execSQL("CREATE TABLE VIEW"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "VID VARCHAR(48) , "
				+ "VNAME VARCHAR(48) ,  "
				+ "PVID VARCHAR(48) , "
				+ "ORDERNUM SMALLINT"
				+ ")");
		database.execSQL("CREATE INDEX INDEX_VID ON VIEW(VID) ");
		database.execSQL("CREATE INDEX INDEX_PVID ON VIEW(PVID) ");
	}
	
	protected void createFavourTable(SQLiteDatabase database){
		database.execSQL("CREATE TABLE DCFAVOUR"
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "RID INTEGER , "
				+ "TITLE VARCHAR(200) , "
				+ "OBJECTID VARCHAR(200) , "
				+ "VIEWID VARCHAR(200) , "
				+ "ENTERSETID VARCHAR(200) , "
				+ "PAGECOUNT INTEGER , "
				+ "PAGEINDEX INTEGER , "
				+ "SORTTARGET VARCHAR(200) , "
				+ "FILTERINFO VARCHAR(1000) , "
				+ "SFIELD VARCHAR(1000) , "
				+ "MEASURES VARCHAR(200) , "
				+ "DRILLSMAP VARCHAR(1000) , "
				+ "SWITCHINFO VARCHAR(200) , "
				+ "ISTHINK VARCGAR(10) , "
				+ "PREENTERID VARCHAR(200) , "
				+ "SELECTOBJECTVALUE VARCHAR(200) , "
				+ "ISHOME SMALLINT DEFAULT 0"
				+ ")");
	}
	
	protected void addFavourHomeColumn(SQLiteDatabase database){
		database.execSQL("ALTER TABLE DCFAVOUR ADD ISHOME SMALLINT DEFAULT 0 ");
	}
	
	/**
	 * PCODE defaults to '', so rows with no parent have an empty PCODE, which the DAO's dimension
	 * queries match on.
	 */
	protected void createDimObjectTable(SQLiteDatabase database){
		database.execSQL("CREATE TABLE DIMOBJECT"
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "CODE TEXT , "
				+ "OID VARCHAR(48) , "
				+ "NAME VARCHAR(24) , "
				+ "PCODE VARCHAR(12) DEFAULT '', "
				+ "ORDERNUM SMALLINT , "
				+ "HALFPIN VAHRCHAR(24) , "
				+ "TYPE VARVHAR(24) , "
				+ "DIMNAME VARCHAR(24)"
				+ ")");
		database.execSQL("CREATE INDEX INDEX_DIM_CODE ON DIMOBJECT(CODE)");
		database.execSQL("CREATE INDEX INDEX_DIM_PCODE ON DIMOBJECT(PCODE)");
		database.execSQL("CREATE INDEX INDEX_DIM_HALFPIN ON DIMOBJECT(HALFPIN)");
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		LogUtil.i("准备创建本地数据库(版本[" + 5 + "])...");
		// Any error is caught and logged rather than thrown to the caller.
		try {
			createDataVerTable(database);
			createObjectTable(database);
			createViewTable(database);
			createFavourTable(database);
			createDimObjectTable(database);
			LogUtil.i("成功创建本地数据库");
		} catch (Throwable e) {
			LogUtil.e("创建本地数据库，错误信息:" + e.getMessage(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The steps are cumulative, and each one runs when its condition holds; e.g. from version
		// 1 this creates DCFAVOUR and DIMOBJECT and then adds CODE to OBJECT.
		if(oldVersion < 2){
			createFavourTable(database);
		}
		if(oldVersion < 3){
			createDimObjectTable(database);
		}
		
		// This starts at version 2 because a DCFAVOUR table created by the step above already has
		// ISHOME. The ALTER is caught so that a failure there does not stop the later steps.
		if(oldVersion > 1 && oldVersion < 4){
			try {
				addFavourHomeColumn(database);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(oldVersion < 5){
			addObjectCodeColumn(database);
		}
		
		LogUtil.i("本地数据库版本准备从版本[" + oldVersion + "]更新至版本[" + newVersion + "]...");
	}

}
