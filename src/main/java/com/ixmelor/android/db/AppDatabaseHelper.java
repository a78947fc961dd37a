/*
 * Builds and upgrades the app's local SQLCipher database, and keeps one open helper per database
 * file name in a static cache. getInstance and getHelper hand out that cached helper. onCreate
 * runs a long list of create-table methods for a new file. onUpgrade chains version steps gated on
 * the stored version, and several steps reuse the same create methods. The app-install tables are
 * filled from AppConfigParser's app list, and a marker in the SharedPreferences from
 * DatabaseProvider records which schemaVersion that list was loaded for. The static appContext set
 * by the constructor is shared with the static refresh method.
 */
package com.ixmelor.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixmelor.android.apps.AppConfigParser;
import com.ixmelor.android.apps.AppInstallInfo;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.DatabaseProvider;
import com.ixmelor.android.util.LogUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The constructor is protected, so code outside the package or subclasses gets instances only
 * through getInstance or getHelper, which reuse the cached helper for a given file name.
 */
public class AppDatabaseHelper extends ListenableDbHelper{
    /**
     * Value written as the app-install marker after the install tables are filled. It is separate
     * from the database version 12 passed to the parent constructor, so a database can be at
     * version 12 while its install tables are reloaded only when this marker differs.
     */
    public static int schemaVersion=4;
    /**
     * SharedPreferences key under which fillAppInstallData and refreshAppInstallIfStale store
     * schemaVersion; the key string is used exactly as written when reading it back.
     */
    public static String mainAppVersionKey = "main_app_vesion";
	/**
	 * Cache of helpers keyed by database file name. It is private and filled only in getHelper,
	 * which stores only AppDatabaseHelper instances, so every value can be cast to
	 * AppDatabaseHelper.
	 */
	private static ConcurrentHashMap<String, SQLiteOpenHelper> openHelpers =new ConcurrentHashMap<String, SQLiteOpenHelper>();
	
	
	/**
	 * Passes the application context, so the cached helper, and the static appContext its
	 * constructor sets, outlive any Activity that calls this. Every call returns the same cached
	 * helper for the fixed file name.
	 */
	public static AppDatabaseHelper getInstance(Context context){
		return (AppDatabaseHelper) getHelper(context.getApplicationContext(), "zaltavio.db");
	}
	
	/**
	 * Shared by all instances and by the static refreshAppInstallIfStale. Each constructor call
	 * overwrites it, so it holds the context of the most recently built helper, and it stays null
	 * until the first helper is built.
	 */
	private static Context appContext;
	
	/**
	 * Asserts a non-null context and a non-empty name, then returns the cached helper for that
	 * name or builds one and caches it. The context is used as given, unlike getInstance, which
	 * converts it to the application context first.
	 */
	public static SQLiteOpenHelper getHelper(Context context, String name){
		Assert.notNull(context);
		Assert.notEmpty(name);
		SQLiteOpenHelper helper = null;
		// A cache hit ignores the context argument, so the helper keeps the context it was first
		// built with.
		if(openHelpers.containsKey(name)){
			helper=openHelpers.get(name);
		}else{
			helper = new AppDatabaseHelper(context, name, null);
			openHelpers.put(name, helper);
		}
		
		return helper;
	}
	
	/**
	 * Passes 12 as the database version to the parent. Under SQLiteOpenHelper rules, a new file
	 * goes through onCreate and a file stored at a lower version goes through onUpgrade with that
	 * old version.
	 */
	protected AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory,12);
		appContext=context;
	}
	
	/**
	 * Already includes ALOC and FORCEDUP, so a new database never needs addAppInfoColumns.
	 * FORCEDUP defaults to 0 when an insert leaves it out.
	 */
	protected void createAppInfoTable(SQLiteDatabase db){
		String appInfo = "create table T_APPINFO" 
            	+ "(_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "AID VARCHAR(64)	not null," 
				+ "CNAME 	VARCHAR(128),"
            	+ "SVER VARCHAR(128)," 
				+ "NVER INTEGER,"
            	+ "UPTM TIMESTAMP," 
				+ "RTMF VARCHAR(64)," 
				+ "UPLOG VARCHAR(1024)," 
            	+ "ENABLED SMALLINT, " 
				+ "PAGEURL VARCHAR(1024), " 
				+ "ALOC VARCHAR(1024) , " 
				+ "FORCEDUP SMALLINT  DEFAULT 0 )";
		db.execSQL(appInfo);
	}
	
	/**
	 * Used only by the version 5 upgrade step. Both ALTERs throw if a column already exists, and
	 * the caller catches that and logs it.
	 */
	protected void addAppInfoColumns(SQLiteDatabase db){
		String alter = "ALTER TABLE T_APPINFO ADD ALOC VARCHAR(1024)";
		db.execSQL(alter);
		
		alter = "ALTER TABLE T_APPINFO ADD FORCEDUP SMALLINT DEFAULT 0 ";
		db.execSQL(alter);
	}
	
	/**
	 * DATA_VER rows are keyed by the SID text. The version 9 step deletes specific SIDs, and
	 * resetDataVersionLcv sets LCV to 0 on every row.
	 */
	protected void createDataTables(SQLiteDatabase db){
        String dataVersion = "CREATE TABLE DATA_VER"+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " SID VARCHAR(48),"
                + " OWUID VARCHAR(48),"
                + " LCV INTEGER,"
                + " RDT INTEGER,"
                + " UPT TIMESTAMP)";
        db.execSQL(dataVersion);
        
        String dataInits = "CREATE TABLE DATA_INITS"+
            "(" 
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
            + " DID VARCHAR(48)," 
            + " OWUID VARCHAR(48)," 
            + " VS INTEGER," 
            + " CT INTEGER,"
            + " LI INTEGER,"
            + " UPT TIMESTAMP)";
        db.execSQL(dataInits);
        
        
        // UID is the primary key, so USER_REMS holds at most one row per user id, and a second
        // plain insert with the same UID breaks the constraint.
        String userRems= "CREATE TABLE USER_REMS"+
    		"(UID VARCHAR(24) " +
    		"PRIMARY KEY," +
    		" LOGGED SMALLINT," +
    		" WPWD VARCHAR(48)," +
    		" RPWD SMALLINT," +
    		" UPT TIMESTAMP," +
    		" CNAME VARCHAR(64)," +
    		" TNAME VARCHAR(128)," +
    		" DNAME VARCHAR(128)," +
    		" DPID VARCHAR(48) ," +
    		" MOBILE VARCHAR(48))";
    	db.execSQL(userRems);
	}
	
	/**
	 * Called only from onCreate. No upgrade step creates or alters S_EMPLOYEE or S_UNIT.
	 */
	protected void createEmployeeAndUnitTables(SQLiteDatabase db){
		    String employee = "create table S_EMPLOYEE "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,  "
                + " OWUID                  VARCHAR(48),"
                + " UID                  VARCHAR(48),  "
                + " CNAME                VARCHAR(48),  "
                + " FNAME                VARCHAR(128),  "
                + " SNAME                VARCHAR(24),  "
                + " TNAME                VARCHAR(128),  "
                + " SNUM                VARCHAR(48),  "
                + " FNUM                VARCHAR(128),  "
                + " DPID                 VARCHAR(24),  "
                + " DPNAME                 VARCHAR(128),  "
                + " NID                  VARCHAR(2),  "
                + " PID                  VARCHAR(2),  "
                + " GENDER               VARCHAR(1),  "
                + " MARRIED              VARCHAR(2),  "
                + " PSTID                VARCHAR(12),  "
                + " CPSID                VARCHAR(2),  "
                + " IDCARD               VARCHAR(24),  "
                + " BORNDAY              DATE,  "
                + " BORNPLACE            VARCHAR(24),  "
                + " MOBILE               VARCHAR(48),  "
                + " TELEPHONE            VARCHAR(48),  "
                + " FAXNUMBER            VARCHAR(48),  "
                + " SHORTPHONE           VARCHAR(12),  "
                + " HOMEPHONE            VARCHAR(48),  "
                + " HOMEADDRESS          VARCHAR(128),  "
                + " OFFICEADDRESS        VARCHAR(128),  "
                + " HOMEPOST             VARCHAR(6),  "
                + " EMAIL                VARCHAR(64),  "
                + " SORTNO               INTEGER,  "
                + " EMPNO                VARCHAR(12),  "
                + " LOGGED				"
                + "SMALLINT,  "
                + " ENABLED              SMALLINT ,   " 
                + " FAVOUR                SMALLINT)";
        db.execSQL(employee);
        
        String unit = "CREATE TABLE S_UNIT(" +
                      "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                      "OWUID VARCHAR(48), " +
                      "DPID VARCHAR(24), " +
                      "CNAME VARCHAR(128) , " +
                      "PNAME VARCHAR(256) , " +
                      "FNAME VARCHAR(256),"+
                      "PDPID VARCHAR(256)," +
                      "SNAME VARCHAR(24) , " +
                      "UPSID VARCHAR(2) , " +
                      "INTERNAL SMALLINT, " +
                      "ENABLED SMALLINT)";
                db.execSQL(unit);
	}
	
	/**
	 * Called only for upgrades from below version 2. It indexes T_ORGANIZATIONAL, which none of
	 * the create methods here build, so it succeeds only if that table already exists; the caller
	 * catches and logs any failure.
	 */
	protected void createOrganizationalIndexes(SQLiteDatabase db){
    	String index = "CREATE INDEX INDEX_OID ON T_ORGANIZATIONAL(OID)";
    	db.execSQL(index);
    	
        index = "CREATE INDEX INDEX_POID ON T_ORGANIZATIONAL(POID)";
        db.execSQL(index);
    }
	
	/**
	 * T_NEWS and T_NEWSTP form an item table plus a type table. TID and TITL are NOT NULL in the
	 * item table and TID in the type table, so inserts that leave them out fail.
	 */
	protected void createNewsTables(SQLiteDatabase db){
		String news = "create table T_NEWS(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"  TID                  VARCHAR(32)            not null, " +
				"  TITL                 VARCHAR(256)           not null, " +
				"  AUID                 VARCHAR(48), " +
				"  CRTM                 TIMESTAMP, " +
				"  AUTM                 TIMESTAMP, " +
				"  TUID                 VARCHAR(48), " +
				"  DPID                 VARCHAR(48), " +
				"  TPID                 VARCHAR(24), " +
				"  ATTS                 VARCHAR(256), " +
				"  PMS                  VARCHAR(1024), " +
				"  ENABLED              SMALLINT,  " +
				"  STATUS               INTEGER ,  " +
				"  FAVOUR               SMALLINT  , " +
				"AUNAME     VARCHAR(48) , " +
				"  READ                 INTEGER , "+
				"FID                  VARCHAR(10) )";
        db.execSQL(news);
        String newsTP = "create table T_NEWSTP" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "  TID                  VARCHAR(24)            not null, "+
                "  TNAME                VARCHAR(128),"
                + "  ENABLED              SMALLINT)";
        db.execSQL(newsTP);
	}
	
   /**
    * Unlike the news-style tables, TPID here is INTEGER rather than VARCHAR, and there are two
    * extra timestamp columns, BGTM and EDTM. There is no companion type table.
    */
   protected void createNotifyTable(SQLiteDatabase db){
		String notify = "create table T_NOTIFY" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
			" TID                  VARCHAR(32)            not null, "+
			" TITL                 VARCHAR(256)           not null, "+
			" CRTM                 TIMESTAMP, "+
			" AUID                 VARCHAR(48), "+
			" AUTM                 TIMESTAMP, "+
			" TUID                 VARCHAR(48), "+
			" DPID                 VARCHAR(48), "+
			" ATTS                 VARCHAR(256), "+
			" PMS                    VARCHAR(1024), "+
			" ENABLED              SMALLINT, STATUS INTEGER  , TPID     INTEGER ,  "+
			" FAVOUR               SMALLINT ,  "+
			"   AUNAME        VARCHAR(48) ,BGTM                TIMESTAMP , "+
			" EDTM  TIMESTAMP , "+
			"   READ   INTEGER ,"+
			" FID                  VARCHAR(10) )";
	    db.execSQL(notify);
   }
   
	
	/**
	 * T_CODOCS has the same columns as T_NEWS, T_STANDARD and T_WORKNEWS, and each comes with a
	 * matching TID/TNAME/ENABLED type table.
	 */
	protected void createCodocsTables(SQLiteDatabase db){
		String codocs = "create table T_CODOCS" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"  TID                  VARCHAR(32)            not null, "+
				"  TITL                 VARCHAR(256)           not null, "+
				"  AUID                 VARCHAR(48), "+
				"  CRTM                 TIMESTAMP, "+
				"  AUTM                 TIMESTAMP, "+
				"  TUID                 VARCHAR(48), "+
				"  DPID                 VARCHAR(48), "+
				"  TPID                 VARCHAR(24), "+
				"  ATTS                 VARCHAR(256), "+
				"  PMS                  VARCHAR(1024), "+
				"  ENABLED              SMALLINT,  " +
				"  STATUS               INTEGER ,  "+
				"  FAVOUR               SMALLINT  , " +
				"AUNAME     VARCHAR(48) ,  "+
				"  READ                 INTEGER , "+
				"FID   VARCHAR(10))";
        db.execSQL(codocs);
        
        String codocsTP = "create table T_CODOCSTP" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "  TID                  VARCHAR(24)            not null, "+
                "  TNAME                VARCHAR(128),"+
                "  ENABLED              SMALLINT)";
        db.execSQL(codocsTP);
	}
	
	protected void createStandardTables(SQLiteDatabase db){
		String standard = "create table T_STANDARD" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"  TID                  VARCHAR(32)            not null, "+
				"  TITL                 VARCHAR(256)           not null, "+
				"  AUID                 VARCHAR(48), "+
				"  CRTM                 TIMESTAMP, "+
				"  AUTM                 TIMESTAMP, "+
				"  TUID                 VARCHAR(48), "+
				"  DPID                 VARCHAR(48), "+
				"  TPID                 VARCHAR(24), "+
				"  ATTS                 VARCHAR(256), "+
				"  PMS                    VARCHAR(1024), "+
				"  ENABLED              SMALLINT,  " +
				"  STATUS               INTEGER ,  "+
				"  FAVOUR               SMALLINT  , " +
				"AUNAME     VARCHAR(48) ,  "+
				"  READ                 INTEGER , "+
				"FID VARCHAR(10))";
        db.execSQL(standard);
        
        String standardTP = "create table T_STANDARDTP" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "  TID                  VARCHAR(24)            not null, "+
                "  TNAME                VARCHAR(128),"+
                "  ENABLED              SMALLINT)";
        db.execSQL(standardTP);
	}
	
	protected void createWorkNewsTables(SQLiteDatabase db){
		String worknews = "create table T_WORKNEWS" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"  TID                  VARCHAR(32)            not null, "+
				"  TITL                 VARCHAR(256)           not null, "+
				"  AUID                 VARCHAR(48), "+
				"  CRTM                 TIMESTAMP, "+
				"  AUTM                 TIMESTAMP, "+
				"  TUID                 VARCHAR(48), "+
				"  DPID                 VARCHAR(48), "+
				"  TPID                 VARCHAR(24), "+
				"  ATTS                 VARCHAR(256), "+
				"  PMS                    VARCHAR(1024), "+
				"  ENABLED              SMALLINT,  " +
				"  STATUS               INTEGER ,  "+
				"  FAVOUR               SMALLINT  , " +
				"AUNAME     VARCHAR(48) ,  "+
				"  READ                 INTEGER , "+
				"FID VARCHAR(10))";
        db.execSQL(worknews);
        
        String worknewsTP = "create table T_WORKNEWSTP" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "  TID                  VARCHAR(24)            not null, "+
                "  TNAME                VARCHAR(128),"+
                "  ENABLED              SMALLINT)";
        db.execSQL(worknewsTP);
	}
	
	/**
	 * Besides TID and TITL, PTID is also NOT NULL here, and the table carries both UPTM and LAID,
	 * which the news-style tables lack.
	 */
	protected void createPubDocsTable(SQLiteDatabase db){
		String pubdocs = "create table T_PUBDOCS" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"TID                  VARCHAR(32)            not null,"+
				"TITL                 VARCHAR(256)           not null,"+
				"AUID                 VARCHAR(48),"+
				"LAID                 VARCHAR(48),"+
				"CRTM                 TIMESTAMP,"+
				"UPTM                 TIMESTAMP,"+
				"AUTM                 TIMESTAMP,"+
				"TUID                 VARCHAR(48),"+
				"DPID                 VARCHAR(48),"+
				"PTID                 VARCHAR(32)            not null,"+
				"LTID                 VARCHAR(32),"+
				"DTP                  INTEGER,"+
				"PMS                  VARCHAR(1024),"+
				"ENABLED              SMALLINT ,"+
				"FID VARCHAR(10))";
        db.execSQL(pubdocs);
	}
    
	/**
	 * AID, UID and TFRM are NOT NULL. HANDLE gets 2 when an insert leaves it out, so rows count as
	 * HANDLE = 2 unless a value is given.
	 */
	protected void createRemindsTable(SQLiteDatabase db){
        String reminds = "create table T_REMINDS" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
            "AID				   VARCHAR(32) not null,"+
            "UID                  VARCHAR(48)            not null,"+
            "OWUID                  VARCHAR(48),"+
            "TITL                 VARCHAR(128),"+
            "TLVL                 INTEGER,"+
            "TFRM                 VARCHAR(64)            not null,"+
            "CLAZZ                INTEGER,"+
            "STATUS               INTEGER,"+
            "CRTM TIMESTAMP,"+
            "ENABLED              SMALLINT,"+
            "URL                  VARCHAR(256) , " +
            "FLOWINSTANCEID VARCHAR(256),"+
            "FNTM                 TIMESTAMP ,  "+
            "HANDLE   INTEGER DEFAULT 2)";
        db.execSQL(reminds);
	}

	/**
	 * Creates four related tables. The version 6 step calls it again, so on that path all four
	 * must not already exist, or the first CREATE throws and the rest of that step is skipped.
	 */
	protected void createChannelTables(SQLiteDatabase db){
		String channel = "create table T_CHANNEL" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"CURRENTID             VARCHAR(24)," +
				"PARENTID             VARCHAR(24)," +
				"CODE                  VARCHAR(24)            not null," +
				"NAME                  VARCHAR(48)," +
				"OWNERAPP              VARCHAR(24)," +
				"TYPELABLE             VARCHAR(128)," +
				"LOGO                  VARCHAR(128)," +
				"FIDLIST               VARCHAR(1024)," +
				"HASSUBTYPE              SMALLINT," +
				"LOCATION                SMALLINT,"+
				"ENABLED                 SMALLINT,"+
				"LEVL                 SMALLINT)";
		db.execSQL(channel);
		String channeltp = "create table T_CHANNELTP" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"TID                  VARCHAR(24),"+
				"TNAME " +
				"				VARCHAR(48)," +
				"OWNER				VARCHAR(24)," +
				"ENABLED " +
				"			SMALLINT)";
		db.execSQL(channeltp);
		String channelinfo = "create table T_CHANNELINFO" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"CHANNELCODE         VARCHAR(24)            not null,"+
				"TOTALNUM            VARCHAR(24),"+
				"ADDNUM            VARCHAR(24),"+
				"MODIFYNUM            VARCHAR(24),"+
				"DELETENUM            VARCHAR(24),"+
				"LATESTTIME            TIMESTAMP)";
		db.execSQL(channelinfo);
		// CHANNELCODE is NOT NULL and UNIQUE, so T_DOCUPDATETIME keeps at most one update time per
		// channel code.
		String docupdatetime = "create table T_DOCUPDATETIME" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"CHANNELCODE         VARCHAR(24) " +
				"			not null UNIQUE," +
				"UPDATETIME         TIMESTAMP)";
		db.execSQL(docupdatetime);
	}
	//公告表
	protected void createGgTable(SQLiteDatabase db){
		// Column names here are lower case, and the text column id is separate from the integer
		// _id key, so lookups by id need a WHERE on that column, not on the row id.
		String gg = "create table T_GGTABLE" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"id  VARCHAR(50)," +
				"datatitle VARCHAR(1000), " +
				"datatime VARCHAR(48)," +
				"datatype VARCHAR(24)," +
				"datafjtype VARCHAR(24)," +
				"noticeread varchar(10)," +
				"author varchar(50)" +
				" )";
		db.execSQL(gg);
	}
	
	
	protected void createIconLocationTable(SQLiteDatabase db){
		String iconlocation = "create table T_ICONLOCATION" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"CODE                 VARCHAR(24)            not null,"+
				"NAME 				VARCHAR(48),"+
				"DEPARTMENT 			VARCHAR(24),"+
				"LOCATION                SMALLINT)";
		db.execSQL(iconlocation);
	}
	
	protected void createInstalledAppTable(SQLiteDatabase db){
		String installedapp = "create table T_INSTALLEDAPP" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"CODE                 VARCHAR(24)            not null,"+
				"NAME 				VARCHAR(48),"+
				"FNAME				VARCHAR(48),"+
				"DEPARTMENT 			VARCHAR(24),"+
				"HASPMS				SMALLINT,"+
				"ENABLED 				SMALLINT,"+
				"PACKAGENAME 				VARCHAR(48))";
		db.execSQL(installedapp);
	}
	
	protected void createClientAppTable(SQLiteDatabase db){
		String clientapp = "create table T_CLIENTAPP" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"CODE                 VARCHAR(24)            not null,"+
				"NAME 				VARCHAR(48),"+
				"DEPARTMENT 			VARCHAR(24),"+
				"DEFAULTED 			SMALLINT,"+
				"APPTYPE 				VARCHAR(8),"+
				"HASPMS				SMALLINT,"+
				"ENABLED 				SMALLINT)";
		db.execSQL(clientapp);
	}
	
	/**
	 * Creates the table and seeds it with one row in which SERVER is "0" and CURVER is NULL. Code
	 * that reads it can expect that row to exist right after creation.
	 */
	protected void createClientAppVersionTable(SQLiteDatabase db){
		String appversion = "CREATE table T_CLIAPPVERINFOR" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"CURVER					VARCHAR(24)," +
				"SERVER					VARCHAR(24))";
		db.execSQL(appversion);
		// A single-column ContentValues; CURVER stays NULL in the seeded row.
		ContentValues values = new ContentValues();
		values.put("SERVER", "0");
		db.insert("T_CLIAPPVERINFOR", null, values);
	}
	
	protected void createDocumentsTable(SQLiteDatabase db){
		String documentsTable = 
				"create table T_DOCUMENTS"+
				"(RID INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"AID                  VARCHAR(256)            not null," +
				"PAPERID 				VARCHAR(32)," +
				"CHANNELID 			VARCHAR(32)," +
				"TITL 				VARCHAR(256)," +
				"TFRM                 VARCHAR(64)," +
				"URL 					VARCHAR(128)," +
				"CRTM  				TIMESTAMP," +
				"UPTM  				TIMESTAMP," +
				"AUTM 				TIMESTAMP," +
				"BGTM 				TIMESTAMP," +
				"EDTM 				TIMESTAMP," +
				"ATTRLABLE 			VARCHAR(128)," +
				"ADDITION 			VARCHAR(1024)," +
				"PMS 					VARCHAR(1024)," +
				"ENABLED 				SMALLINT,"+
				"STATUS 				SMALLINT)" ;
		db.execSQL(documentsTable);
	}
	
	protected void createAttachTable(SQLiteDatabase db){
		String attachTable = 
				"create table T_ATTRACH"+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"PAPERID                 VARCHAR(48)," +
				"CONTENTID 				VARCHAR(48)," +
				"OWNERAPP              VARCHAR(24)," +
				"DOCCRTM 			TIMESTAMP," +
				"ATTRNAME 				VARCHAR(48))" ;
		db.execSQL(attachTable);
		
	}
	
	/**
	 * PAPERID is UNIQUE in T_DOCDETAIL, so there is one detail row per paper id.
	 */
	protected void createDocDetailTables(SQLiteDatabase db){
		String detailtable = "CREATE TABLE T_DOCDETAIL(_ID INTEGER PRIMARY KEY AUTOINCREMENT , PAPERID VARCHAR(48) UNIQUE, TITLE VARCHAR(64) , AUTHOR VARCHAR(12) , TIME VARCHAR(48) , CHANNELID VARCHAR(48))";
		db.execSQL(detailtable);
		// UNIQUE(PAPERID, CONTENTID) allows many content rows per paper, but only one per content
		// id within that paper. For example, (p1, c1) and (p1, c2) can coexist, but a second (p1,
		// c1) insert fails the constraint.
		String contenttable = "CREATE TABLE T_CONTENT(_ID INTEGER PRIMARY KEY AUTOINCREMENT , PAPERID VARCHAR(48) , CONTENTID VARCHAR(48) , TYPE VARCHAR(48) , NAME VARCHAR(48) ,VALUE TEXT , CONTENTTYPE SMALLINT DEFAULT 0 , CHANNELID VARCHAR(48) , DESCRIPTION TEXT , UNIQUE(PAPERID , CONTENTID))";
		db.execSQL(contenttable);
	}
	
	protected void createVersionInfoTable(SQLiteDatabase db){
        String version= "create table T_VERSIONINFO" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
            "NAME VARCHAR(64) , " +
            "VERSION  INTEGER , " +
            "OWUID VARCHAR(48))";
        db.execSQL(version);
	}
	
	/**
	 * Creates the shared install table and the per-user install table, indexes APPID on both for
	 * lookups by app id, and then fills them. DELETED defaults to 0 and INSTALL to 0 when an
	 * insert leaves them out.
	 */
	protected void createMainAppInstallTables(SQLiteDatabase db){
		//应用安装表
		String mainappinstall = "create table T_MAIN_APPINSTALL"+
				"(_id  INTEGER PRIMARY KEY AUTOINCREMENT , "+
				"APPID VARCHAR(48) , " +
				"TITLE VARCHAR(50) , " +
				"ICON VARCHAR(50) , " +
				"INSTALL SMALLINT DEFAULT 0 , " +
				"APPVERSION VARCHAR(40) , " +
				"LINKSTYLE VARCHAR(10) , " +
				"LINK VARCHAR(200) , "+
				"LINKTOCONFIG VARCHAR(200))" ;
		db.execSQL(mainappinstall);
		
		//用户安装应用表
		String userapp_install = "create table T_USER_APPINSTALL"+
				"(_id  INTEGER PRIMARY KEY AUTOINCREMENT , " +
				"APPID VARCHAR(48) , " +
				"APPVERSION VARCHAR(40) , " +//应用版本号
				"LOCATION SMALLINT , " +//位置
				"OWUID VARCHAR(48) , " +
				"DELETED SMALLINT DEFAULT 0)" ;
		db.execSQL(userapp_install);
		//应用Id索引
		String appindex = "create index index_main_appid on T_MAIN_APPINSTALL(APPID)";
		db.execSQL(appindex);
		//用户应用安装表Id索引
		appindex = "create index index_user_appid on T_USER_APPINSTALL(APPID)";
		db.execSQL(appindex);
		
		// Must follow the CREATE statements because it deletes from and inserts into both tables.
		// It also relies on appContext, which the constructor has set before onCreate can run.
		fillAppInstallData(db);
	}
	
	/**
	 * Clears both install tables, then loads the parsed app list in one transaction. The first
	 * pass writes full rows to T_MAIN_APPINSTALL. The second pass writes APPID, APPVERSION and
	 * LOCATION for the same apps to T_USER_APPINSTALL. The marker is written only after the list
	 * is stored.
	 */
	protected void fillAppInstallData(SQLiteDatabase db){
		// Both deletes run before parsing, so if parsing returns null, both tables are left empty
		// and no marker is written.
		db.delete("T_MAIN_APPINSTALL", null, null);
		db.delete("T_USER_APPINSTALL", null, null);
		// A null list skips all inserts and the marker write. Because the stored marker then stays
		// absent, it reads as 0, so a later refreshAppInstallIfStale call tries again.
		List<AppInstallInfo> apps = AppConfigParser.getInstance(appContext).parseAppList();
		if(apps!=null){
			// Wrapping the inserts in one transaction means all rows from both passes become
			// visible together when endTransaction runs after setTransactionSuccessful.
			db.beginTransaction();
			for(AppInstallInfo appInfo:apps){
				ContentValues cv = new ContentValues();
				cv.put("APPID", appInfo.getAppid());
				cv.put("TITLE", appInfo.getTitle());
				cv.put("ICON", appInfo.getIcon());
				cv.put("INSTALL", appInfo.getInstall());
				cv.put("APPVERSION", appInfo.getAppversion());
				cv.put("LINKSTYLE", appInfo.getLinkStyle());
				cv.put("LINK", appInfo.getLink());
				cv.put("LINKTOCONFIG", appInfo.getLinkConfig());
				
				db.insert("T_MAIN_APPINSTALL", null, cv);
			}
			
			// The second pass iterates the same list, so each app inserted into the main table
			// gets one user-table row with the same APPID and APPVERSION.
			for(AppInstallInfo appInfo:apps){
				ContentValues cv = new ContentValues();
				cv.put("APPID", appInfo.getAppid());
				cv.put("APPVERSION", appInfo.getAppversion());
				cv.put("LOCATION", appInfo.getLocation());
				
				db.insert("T_USER_APPINSTALL", null, cv);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
            // commit() writes the preference synchronously, so the marker is on disk when this
            // method returns. The value is schemaVersion, currently 4.
            SharedPreferences.Editor e = DatabaseProvider.getDatabase(appContext.getApplicationContext()).edit();
            e.putInt(mainAppVersionKey, schemaVersion);
            e.commit();
		}
	}
	
	/**
	 * Static, so it reads appContext, which is set only by the constructor; at least one helper
	 * must have been built first. It rebuilds the install data only when the stored marker differs
	 * from schemaVersion.
	 */
	public static void refreshAppInstallIfStale(SQLiteDatabase db){
	    // The marker defaults to 0 when absent. For example, a stored 4 equals schemaVersion 4 and
	    // returns at once, while a missing marker gives 0 ≠ 4 and proceeds to the rebuild.
	    if(DatabaseProvider.getDatabase(appContext.getApplicationContext()).getInt(mainAppVersionKey, 0)==schemaVersion){
	        return;
	    }
	    // Unlike fillAppInstallData, this clears only T_MAIN_APPINSTALL; T_USER_APPINSTALL keeps
	    // its existing rows while both passes below insert again.
	    db.delete("T_MAIN_APPINSTALL", null, null);
        List<AppInstallInfo> apps = AppConfigParser.getInstance(appContext).parseAppList();
        if(apps!=null){
            db.beginTransaction();
            for(AppInstallInfo appInfo:apps){
                ContentValues cv = new ContentValues();
                cv.put("APPID", appInfo.getAppid());
                cv.put("TITLE", appInfo.getTitle());
                cv.put("ICON", appInfo.getIcon());
                cv.put("INSTALL", appInfo.getInstall());
                cv.put("APPVERSION", appInfo.getAppversion());
                cv.put("LINKSTYLE", appInfo.getLinkStyle());
                cv.put("LINK", appInfo.getLink());
                cv.put("LINKTOCONFIG", appInfo.getLinkConfig());
                
                db.insert("T_MAIN_APPINSTALL", null, cv);
            }
            
            for(AppInstallInfo appInfo:apps){
                ContentValues cv = new ContentValues();
                cv.put("APPID", appInfo.getAppid());
                cv.put("APPVERSION", appInfo.getAppversion());
                cv.put("LOCATION", appInfo.getLocation());
                
                db.insert("T_USER_APPINSTALL", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            SharedPreferences.Editor e = DatabaseProvider.getDatabase(appContext).edit();
            e.putInt(mainAppVersionKey, schemaVersion);
            e.commit();
        }
	}
	
	/**
	 * Creates T_IDIOM and inserts three default phrases. TIMES gets 0 for each because the inserts
	 * leave it out.
	 */
	protected void createIdiomTable(SQLiteDatabase db){
		String idiom = "create table T_IDIOM "+
				"(_id  INTEGER PRIMARY KEY AUTOINCREMENT , " +
				"WORD VARCHAR(50) , " +
				"TIMES INTEGER DEFAULT 0)" ;
		db.execSQL(idiom);
		insertDefaultIdioms(db);
	}
	//初始化默认常用语
	protected void insertDefaultIdioms(SQLiteDatabase db){
		// One ContentValues is reused. Each put replaces WORD, so the three inserts give three
		// separate rows, each holding only its own phrase.
		ContentValues values = new ContentValues(1);
		values.put("WORD", "同意");
		db.insert("T_IDIOM", null, values);
		values.put("WORD", "已阅");
		db.insert("T_IDIOM", null, values);
		values.put("WORD", "请**审批");
		db.insert("T_IDIOM", null, values);
	}

	/**
	 * The table has only the auto-increment _id column; it is created by the version 3 upgrade
	 * step.
	 */
	protected void createVersionManagerTable(SQLiteDatabase db){
		String versionManager= "create table T_VERSIONMANAGER "+
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT)" ;
        db.execSQL(versionManager);
	}
	
	/**
	 * Used both by onCreate and by the version 4 upgrade step. STATUS defaults to 0 when an insert
	 * leaves it out.
	 */
	protected void createClientLogTable(SQLiteDatabase db){
        String clientlog = "create table T_CLIENTLOG(_id INTEGER PRIMARY KEY AUTOINCREMENT , TID VARCHAR(48) , UID VARCHAR(48) , PHONEMODEL VARCHAR(48) , PHONEOS VARCHAR(48) , APPVERSION VARCHAR(12) , DBVERSION VARCHAR(12) , NETSTATE VARCHAR(12) , LOGLEVEL VARCHAR(12) , LOGTYPE VARCHAR(12) , INFORMATION TEXT , DESCRIPTION VARCHAR(256) , DATETIME TIMESTAMP , STATUS SMALLINT DEFAULT 0 )";
        db.execSQL(clientlog);
	}
    
	/**
	 * Already includes ISSTICK, STICKTIME, CONTENTTYPE and SORT, with defaults 0, empty text and
	 * 99, the same columns upgradeImConversationColumns adds by ALTER.
	 */
	protected void createImConversationTables(SQLiteDatabase db){
        String imConversation= "create table T_IM_CONVERSATION"+
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "CHATTERID            TEXT            not null,"+
            "ISGROUP 				SMALLINT,"+
            "UNREADCOUNT 				SMALLINT,"+
            "NEWMSGCONTENT 				TEXT,"+
            "CONTENTTYPE	 	 		TEXT,"+
            "NEWSENDERID 				TEXT,"+
            "NEWSENDDATE 				TEXT,"+
            "MAXID 				TEXT,"+
            "ROWCOUNT 				SMALLINT,"+
            "ISRECEIVEMSG 		SMALLINT,"+
            "ENABLED 				SMALLINT ,ISSTICK              SMALLINT DEFAULT 0,STICKTIME            TEXT DEFAULT '',SORT                 INTEGER DEFAULT 99)";
        
        db.execSQL(imConversation);
        
        // The unique index allows one conversation per CHATTERID and ISGROUP pair. The same
        // chatter id can appear once with ISGROUP 0 and once with 1, but not twice with the same
        // flag.
        String index = "CREATE UNIQUE INDEX CHATTERID_CHARTTYPE_INDEX ON T_IM_CONVERSATION(CHATTERID,ISGROUP)";
        db.execSQL(index);
	}
	
	protected void createImMessageTable(SQLiteDatabase db){
        // MSGID is UNIQUE and NOT NULL, so each message id is stored once. An insert without it,
        // or repeating it, fails.
        String imMessage= "create table T_IM_MESSAGE"+
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "MSGID            TEXT  UNIQUE not null,"+
            "CONVERSATIONID 	 	INTEGER,"+
            "ISFROM_ME	 		INTEGER,"+
            "PARTICIPANT 	 		TEXT,"+
            "GROUPID 		 		TEXT,"+
            "ISREAD 		 		INTEGER,"+
            "ISGROUP 		 		INTEGER,"+
            "ISACKED 		 		INTEGER,"+
            "DELIVERYSTATE 	 	INTEGER,"+
            "MSGBODY	 	 		TEXT,"+
            "MSGTYPE 		 		TEXT,"+
            "FLAG	 			INTEGER," +
            "IMINDEX 			INTEGER," +
            "REMARK 			TEXT," +
            "SENDTIME 			TEXT)";

        db.execSQL(imMessage);
	}
	
	protected void createImUserTable(SQLiteDatabase db){
        String imUser= "create table T_IM_USER"+
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "UID              TEXT            not null,"+
            "SIGNATURE 		TEXT,"+
            "SS		TEXT,"+
            "MS 		TEXT,"+
            "AVATAR 			TEXT,"+
            "ISME             SMALLINT" +
            ",ENALBE 	        SMALLINT)"+
            "";
        db.execSQL(imUser);
	}
	
	protected void createImGroupTable(SQLiteDatabase db){
        String imGroup= "create table T_IM_GROUP"+
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "GROUPID            TEXT            not null,"+
            "GROUPTYPE 		INTEGER,"+
            "GROUPNAME 		TEXT,"+
            "AVATAR 			TEXT,"+
            "ANNONCEMENT 		TEXT,"+
            "CREATOR 			TEXT" +
            ",CREATTIME 		TEXT," +
            "ISENABLE 		INTEGER)"+
            "";
        db.execSQL(imGroup);
	}
	
	//创建单位和人员表
	protected void createDeptAndEmployeeTables(SQLiteDatabase db){
		// Creates the department, employee, employee-department and phone tables, then their
		// indexes. It is used by onCreate and by the version 9 upgrade step, and already includes
		// DUTY_NAME, DUTY_CODE, EMP_ORDER, CAN_SEE and CAN_SEARCH.
		String deptment = "CREATE TABLE T_DEPTMENT" + 
						  "(STRUID VARCHAR(30) PRIMARY KEY,"+
						  "ORGANID VARCHAR(30),"+
						   "PARENTID VARCHAR(30),"+
						   "DEPTTYPECODE INTEGER ,"+
						   "ORGANALIAS VARCHAR(180),"+
						   "STRULEVEL INTEGER,"+
						   "STRUORDER INTEGER ,"+
						   "STRUPATH VARCHAR(250),"+
						   "ISLEAF INTEGER,"+
						   "INUSE INTEGER,"+
                           "ORGANTYPE INTEGER ," +
						   "CAN_SEE INTEGER ," +
                           "CAN_SEARCH INTEGER " +
                           " )";
		db.execSQL(deptment);
		
		// AID is an INTEGER PRIMARY KEY, so it is the row id itself. EMPCODE, not AID, is what the
		// link table and the phone table store.
		String employee = "CREATE TABLE T_EMPLOYEE(AID INTEGER PRIMARY KEY ,"+
               "EMPCODE VARCHAR(8) ,"+
               "HEADIMG VARCHAR(500),"+
               "PNAME VARCHAR(28),"+
               "SNAME VARCHAR(30),"+
               "FNAME VARCHAR(30),"+
               "SCODE INTEGER ,"+
               "NATIONCODE VARCHAR(4),"+
               "BORNDATE DATE,"+
               "IDCARD VARCHAR(28),"+
               "MARRYCODE INTEGER,"+
               "EMTYPECODE INTEGER,"+
               "EMAIL VARCHAR(36),"+
               "RTXCODE VARCHAR(20),"+
               "TEL VARCHAR(60),"+
               "ORGANID VARCHAR(30),"+
               "OTEL VARCHAR(60),"+
               "ITEL VARCHAR(60),"+
               "FTEL VARCHAR(60),"+
               "MOBILE VARCHAR(20),"+
               "TECA VARCHAR(20),"+
               "TECASC VARCHAR(20),"+
               "ADDRESS VARCHAR(128),"+
               "OADDRESS VARCHAR(128),"+
               "WEIXINID VARCHAR(50),"+
               "WXSTATE INTEGER,"+
               "MOBILESTATE VARCHAR(4),"+
               "USERSTATE VARCHAR(4),"+
               "INUSE INTEGER,"+
               "DUTY_NAME VARCHAR(50),"+
               "DUTY_CODE VARCHAR(50),"+
               "EMP_ORDER INTEGER(10),"+
               "CAN_SEE INTEGER ," +
               "CAN_SEARCH INTEGER " +
               " )";
		db.execSQL(employee);
		
		String employee_dept = "CREATE TABLE T_EMPLOYEE_DEPTMENT(SID INTEGER PRIMARY KEY,EMPCODE VARCHAR(8),ORGANID VARCHAR(30),ISDEFAULT INTEGER,INUSE INTEGER)";
		db.execSQL(employee_dept);
		
		String tel = "CREATE TABLE T_TEL(ID INTEGER PRIMARY KEY,EMPCODE VARCHAR(30),TEL VARCHAR(20),ISDEFAUL INTEGER,TELSTATE INTEGER,MOBILESTATE INTEGER)";
		db.execSQL(tel);
		
        //创建索引
        String[] index = new String[]{"CREATE INDEX INDEX_EMPSTRUID ON T_EMPLOYEE(ORGANID)",
                        "CREATE INDEX INDEX_EMPMOBILE ON T_EMPLOYEE(MOBILE)",
                        "CREATE INDEX INDEX_EMPEMPCODE ON T_EMPLOYEE(EMPCODE)",
                        "CREATE INDEX INDEX_EMPPNAME ON T_EMPLOYEE(PNAME)",
                        "CREATE INDEX INDEX_DEPTSTRUID ON T_DEPTMENT(STRUID)",
                        "CREATE INDEX INDEX_DEPTPARENT ON T_DEPTMENT(PARENTID)",
                        "CREATE INDEX INDEX_TEDEMPCODE ON T_EMPLOYEE_DEPTMENT(EMPCODE)",
                        "CREATE INDEX INDEX_TEDORGANID ON T_EMPLOYEE_DEPTMENT(ORGANID)",
                        "CREATE INDEX INDEX_TEDDandUid ON T_EMPLOYEE_DEPTMENT (ORGANID,EMPCODE)",
                        "CREATE INDEX INDEX_TELEMPCODE ON T_TEL (EMPCODE)"
                        };
        // The statements run in array order. If one throws, the remaining indexes are not created
        // and the exception reaches the caller.
        for(String temp : index)
        db.execSQL(temp);
        
	}
	    
	/**
	 * Called by the version 10 step. When the same upgrade pass has already run
	 * createImConversationTables at version 7, these columns exist, the first ALTER throws, and
	 * the caller's empty catch lets the upgrade continue. The unique index in that case comes from
	 * the create method instead.
	 */
	protected void upgradeImConversationColumns(SQLiteDatabase db){
        String imConversation= "ALTER TABLE T_IM_CONVERSATION ADD ISSTICK SMALLINT DEFAULT 0";
        db.execSQL(imConversation);
        imConversation= "ALTER TABLE T_IM_CONVERSATION ADD STICKTIME TEXT DEFAULT '' ";
        db.execSQL(imConversation);
        imConversation= "ALTER TABLE T_IM_CONVERSATION ADD CONTENTTYPE TEXT ";
        db.execSQL(imConversation);
        imConversation= "ALTER TABLE T_IM_CONVERSATION ADD SORT INTEGER DEFAULT 99 ";
        db.execSQL(imConversation);
        
        String index = "CREATE UNIQUE INDEX CHATTERID_CHARTTYPE_INDEX ON T_IM_CONVERSATION(CHATTERID,ISGROUP)";
        db.execSQL(index);
    }
	
	/**
	 * Adds five columns to T_EMPLOYEE one by one. If any column already exists, for example when
	 * the version 9 step created the table in this same pass, the first failing ALTER throws and
	 * the later ALTERs in this method do not run.
	 */
	protected void upgradeEmployeeColumns(SQLiteDatabase db){
        String employee = "ALTER TABLE T_EMPLOYEE ADD DUTY_NAME TEXT ";
        db.execSQL(employee);
        employee = "ALTER TABLE T_EMPLOYEE ADD DUTY_CODE TEXT ";
        db.execSQL(employee);
        employee = "ALTER TABLE T_EMPLOYEE ADD EMP_ORDER INTEGER ";
        db.execSQL(employee);
        employee = "ALTER TABLE T_EMPLOYEE ADD CAN_SEE INTEGER ";
        db.execSQL(employee);
        employee = "ALTER TABLE T_EMPLOYEE ADD CAN_SEARCH INTEGER ";
        db.execSQL(employee);
    }
	
	/**
	 * Adds the two visibility columns to T_DEPTMENT. An ALTER throws if the column is already
	 * present, as on tables just built by createDeptAndEmployeeTables.
	 */
	protected void upgradeDeptColumns(SQLiteDatabase db){
        String employee = "ALTER TABLE T_DEPTMENT ADD CAN_SEE INTEGER ";
        db.execSQL(employee);
        employee = "ALTER TABLE T_DEPTMENT ADD CAN_SEARCH INTEGER ";
        db.execSQL(employee);
    }

	/**
	 * Every column, including ORDER_NUM, is TEXT, so sorting on ORDER_NUM compares strings: "10"
	 * sorts before "9".
	 */
	protected void createThirdAppTable(SQLiteDatabase db){
	    String thirdapp= "CREATE TABLE T_THIRDAPP"+
	        "(_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
	        "APP_ID       TEXT ,  " +
	        "APP_NAME     TEXT ,  " +
	        "LOGO         TEXT ,  " +
	        "KEY          TEXT ,  " +
	        "RECEIVE_URL  TEXT ,  " +
	        "BELONG       TEXT ,  " +
	        "DESCRIPTION  TEXT ,  " +
	        "BELONG_DEPT  TEXT ,  " +
	        "ORDER_NUM    TEXT ,  " +
	        "ACCESS_MODE  TEXT ,  " +
	        "VISIBLE      TEXT ,  " +
	        "APPNAME_QP   TEXT ,  " +
			"ENABLED      TEXT )";
	    db.execSQL(thirdapp);
	}
	protected void createAppMenuTable(SQLiteDatabase db){
        String appmenu= "CREATE TABLE T_APPMENU" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT , "+//主键
    		"MENU_ID             TEXT ,  " +
			"PARENT_MENU_ID      TEXT ,  " +
			"APP_ID              TEXT ,  " +
			"MENU_NAME           TEXT ,  " +
			"MENU_TYPE           TEXT ,  " +
			"MENU_VALUE          TEXT ,  " +
			"MENU_LEVEL          TEXT ,  " +
			"ORDER_NUM           TEXT ,  " +
			"ENABLED             TEXT)";
        db.execSQL(appmenu);
    }
	
	/**
	 * FILEID is a text primary key that is NOT NULL, so each file id is stored once.
	 */
	protected void createImFileTable(SQLiteDatabase db){
        String imFile= "CREATE TABLE T_IM_FILE"+
            "(FILEID text PRIMARY KEY NOT NULL,"+
            " FILEUID               TEXT , " +
            " FILENAME              TEXT , " +
            " FILESIZE              TEXT , " +
            " SENDUID               TEXT , " +
            " SENDDATE              TEXT , " +
            " REMARK                TEXT " +
            " )";
        db.execSQL(imFile);
    }
	
	/**
	 * Runs once for a new database file. All tables are created inside one try, so the first
	 * failing statement stops the remaining create calls, and the error is logged rather than
	 * rethrown. super.onCreate still runs afterwards.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.i("准备创建本地数据库(版本["+12+"])...");
		try {
			createDataTables(db);
			createEmployeeAndUnitTables(db);
			createAppInfoTable(db);  	
			createNewsTables(db);
			createNotifyTable(db);
			createPubDocsTable(db);
			createRemindsTable(db);
			createVersionInfoTable(db);
			// Besides creating tables, this call reads the app list and writes the install marker,
			// so a new database starts with filled install tables and a marker equal to
			// schemaVersion when the list is non-null.
			createMainAppInstallTables(db);
			createCodocsTables(db);
			createIdiomTable(db);
			createStandardTables(db);
			createWorkNewsTables(db);
			createClientLogTable(db);
			createChannelTables(db);
			createClientAppTable(db);
			createClientAppVersionTable(db);
			createDocumentsTable(db);
			createDocDetailTables(db);
			createAttachTable(db);
			createIconLocationTable(db);
			createInstalledAppTable(db);
			createImConversationTables(db);
			createImMessageTable(db);
			createImUserTable(db);
			createImGroupTable(db);
			createDeptAndEmployeeTables(db);
			createThirdAppTable(db);
			createAppMenuTable(db);
	        createImFileTable(db);
			createGgTable(db);
			
			LogUtil.i("成功创建本地数据库");
		}catch (Throwable e) {
			LogUtil.e("创建本地数据库，错误信息:" + e.getMessage(), e);
		}
		// Runs after the try/catch, so the parent's onCreate is reached even when table creation
		// threw.
		super.onCreate(db);
	}
	/**
	 * Applies every step whose gate is above oldVersion, in ascending order. For example,
	 * oldVersion 10 runs only the version 11 and 12 steps, while oldVersion 1 runs all of them.
	 * Most steps have their own try/catch, so one failed step is logged and the later steps still
	 * run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.i("本地数据库版本准备从版本["+oldVersion+"]更新至版本["+newVersion+"]...");
		try {
		    // Steps 2 through 7 each wrap their work in a try, so a step that throws is logged
		    // with its step number and the next step still runs.
		    if(oldVersion<2){
				try{
					createOrganizationalIndexes(db);
				}catch (Exception e){
					LogUtil.e("更新失败：2");
				}
		    }
		    
		    if(oldVersion<3){
                try{
                    createVersionManagerTable(db);
                }catch (Exception e){
                    LogUtil.e("更新失败：3");
                }
            }
		    
		    if(oldVersion<4){
		        try{
		            createClientLogTable(db);
		        }catch (Exception e){
		            LogUtil.e("更新失败：4");
		        }
		    }
		    // The refresh call and the column additions have separate tries, so a failure in
		    // reading the app list does not stop ALOC and FORCEDUP from being added.
		    if(oldVersion<5){
		        try{
		        	refreshAppInstallIfStale(db);
		        }catch (Exception e){
		            LogUtil.e("更新失败：5");
		        }
		        try{
                    addAppInfoColumns(db);
                }catch (Exception e){
                    LogUtil.e("更新失败：5");
                }
		    }
		    if(oldVersion<6){
		        try{
		        	createChannelTables(db);
					createClientAppTable(db);
					createClientAppVersionTable(db);
					createDocumentsTable(db);
					createDocDetailTables(db);
					createAttachTable(db);
					createIconLocationTable(db);
					createInstalledAppTable(db);
					createGgTable(db);
		        }catch (Exception e){
		            LogUtil.e("更新失败：6");
		        }
		    }
		    
		    if(oldVersion<7){
		        try{
		            createImConversationTables(db);
		            createImMessageTable(db);
		            createImUserTable(db);
		            createImGroupTable(db);
		        }catch (Exception e){
		            LogUtil.e("更新失败：7");
		        }
		    }
		    
		    // No step is gated on version 8. Only a database stored at exactly 8 gets its four
		    // organisation tables emptied and their matching DATA_VER rows deleted; any lower
		    // version skips those deletes and goes straight to createDeptAndEmployeeTables.
		    if(oldVersion<9){
		        if(oldVersion==8){
		            db.delete("T_EMPLOYEE_DEPTMENT", null, null);
			        db.delete("T_EMPLOYEE", null, null);
			        db.delete("T_DEPTMENT", null, null);
			        db.delete("T_TEL", null, null);
			        db.execSQL("delete from data_ver  where sid='baseemployeedeptment' or sid='baseemployee' or sid='basedeptment' or sid='basetel' ");
		        }
		        
		        try{
		            createDeptAndEmployeeTables(db);
		        }catch (Exception e){
		            LogUtil.e("更新失败：9");
		        }
		    }
		    
		    // The empty catch lets an exception from the column additions pass without a log, so
		    // the third-app and menu tables are still attempted in the next try.
		    if(oldVersion<10){
		        try{
		            upgradeImConversationColumns(db);
		        }catch(Exception e){
		        }
		        try{
		            createThirdAppTable(db);
		            createAppMenuTable(db);
		        }catch (Exception e){
		            LogUtil.e("更新失败：10");
		        }
		        
		    }
	        // This step has no inner try. An exception here skips the version 12 step and
	        // super.onUpgrade and goes straight to the outer catch.
	        if (oldVersion < 11) {
	            createImFileTable(db);
	        }
		    
		    // The three calls share one try that catches Throwable, so an exception in the
		    // employee ALTERs also skips the department columns and the LCV reset.
		    if(oldVersion<12){
		        try{
		            upgradeEmployeeColumns(db);
		            upgradeDeptColumns(db);
		            resetDataVersionLcv(db);
		        }catch (Throwable e){
		            LogUtil.e("更新失败：12");
		        }
		    }
		    
			// Called only when the steps above finish without an uncaught exception, so the
			// parent's upgrade logic is skipped if the version 11 step throws.
			super.onUpgrade(db, oldVersion, newVersion);
			
			LogUtil.i("成功完成本地数据库版本从版本["+oldVersion+"]更新至版本["+newVersion+"]");
		}catch (Throwable e) {
			// The outer catch logs the failure with both versions and does not rethrow, so code
			// opening the database gets no exception from a failed upgrade.
			LogUtil.e("本地数据库版本从版本["+oldVersion+"]更新至版本["+newVersion+"]失败,错误信息:" + e.getMessage(), e);
		}
	}
	
	/**
	 * Sets LCV to 0 on every DATA_VER row, because update is called with a null where clause. It
	 * runs only from the version 12 upgrade step, after the employee and department ALTERs have
	 * succeeded.
	 */
	private void resetDataVersionLcv(SQLiteDatabase db){
	    ContentValues cv = new ContentValues();
	    cv.put("LCV", 0);
	    db.update("DATA_VER", cv, null, null);
	}
}
