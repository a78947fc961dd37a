/*
 * Reads the encrypted data-center database and turns its rows into ObjectData, ViewData and
 * ReportDataFilter values. The constructor opens one database from the shared DataCenterHelper,
 * and each finder queries a table whose name comes from DCDatameta. Most finders pass the cursor
 * to one of four private readers, which map columns by position and close the cursor when done.
 * The single-id lookups read their one column themselves. Finders that return one item take the
 * first row read, or return null when there is none, so the column arrays below fix the positions
 * the readers depend on.
 */
package com.ixvolio.hbzydc.db;

import android.content.Context;

import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.data.ObjectData;
import com.ixvolio.hbzydc.data.ReportDataFilter;
import com.ixvolio.hbzydc.data.ViewData;
import com.ixvolio.hbzydc.dataservice.DCDatameta;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenterDao {

	/**
	 * Order matters: readObjectsWithViewSets reads OID, ONAME, OTYPE, SETID and VIEWSETS at
	 * indexes 0 to 4.
	 */
	public static final String[] OBJECT_COLUMNS = new String[] {
		"OID", "ONAME", "OTYPE", "SETID", "VIEWSETS"
	};
	public static final String[] VIEW_COLUMNS = new String[] {
			"VID", "VNAME", "PVID", "ORDERNUM"
	};
	public static final String[] FAV_COLUMNS = new String[] {
			"FAVID", "FAVNAME", "ISHOME", "FAVURL"
	};
	public static final String[] DIM_COLUMNS = new String[] {
			"CODE", "NAME", "TYPE"
	};
	/**
	 * readFavReports reads these by index 0 to 15, so inserting a name here shifts every later
	 * field it fills.
	 */
	public static final String[] FAVREPORT_COLUMNS = new String[] {
		"RID", "TITLE", "OBJECTID", "VIEWID", "ENTERSETID", "PAGECOUNT", 
		"PAGEINDEX", "SORTTARGET", "FILTERINFO", "SFIELD", "MEASURES",
		"DRILLSMAP", "SWITCHINFO", "PREENTERID", "SELECTOBJECTVALUE", "ISHOME"
	};
	/**
	 * Positions 0, 1 and 2 become ObjectData id, code and name in readObjects.
	 */
	public static final String[] OBJECT_BASIC_COLUMNS = new String[] {
		"OID", "CODE", "NAME"
	};
	
	/**
	 * Opened once in the constructor and used by every query of this instance.
	 */
	private SQLiteDatabase database;
	
	/**
	 * The helper is cached per database name, so all instances share it; the password from
	 * ZaltavioSecurity is needed because this is a SQLCipher database.
	 */
	public DataCenterDao(Context context){
		SQLiteOpenHelper helper = DataCenterHelper.getInstance(context);
		database = helper.getReadableDatabase(ZaltavioSecurity.getDatabasePassword());
	}
	
	public ArrayList<ObjectData> findObjectsBySetId(String setId){
		Cursor cursor = null;
		// A null or empty setId lists objects that have no set, matching both NULL and empty SETID
		// values.
		if(StringUtils.hasText(setId)){
			String orderBy = "ORDERNUM";
			// For the brand set FAMOUS sorts first, so objects are grouped by that value and
			// ordered by ORDERNUM within each group.
			if("brand".equals(setId)){
				orderBy = "FAMOUS , ORDERNUM";
			}
			cursor = database.query(
					DCDatameta.OBJECT.getTableName(), 
					OBJECT_COLUMNS, 
					"SETID = ? ", 
					new String[]{setId}, 
					null, 
					null, 
					orderBy
					);
		}else{
			cursor = database.query(
					DCDatameta.OBJECT.getTableName(), 
					OBJECT_COLUMNS, 
					"SETID IS NULL OR SETID = ''",
					null,
					null,
					null,
					" ORDERNUM"
					);
		}
		ArrayList<ObjectData> objects = new ArrayList<ObjectData>();
		readObjectsWithViewSets(cursor , objects);
		return objects;
	}
	
	public ObjectData findObjectById(String oid){
		Cursor cursor = database.query(
				DCDatameta.OBJECT.getTableName(), 
				OBJECT_COLUMNS, 
				"OID = ?" , 
				new String[]{oid}, 
				null, 
				null, 
				null
				);
		ArrayList<ObjectData> objects = new ArrayList<ObjectData>();
		readObjectsWithViewSets(cursor , objects);
		// OID has only a non-unique index in the schema, so if it is duplicated the first row read
		// is returned.
		if(objects.size() > 0){
			return objects.get(0);
		}
		return null;
	}
	
	public String findObjectIdByCode(String code){
		android.database.Cursor cursor = database.query(
				DCDatameta.OBJECT.getTableName(), 
				new String[]{"OID"} , 
				"CODE = ? ", 
				new String[]{code}, 
				null, 
				null , 
				null
		);
		String oid = null;
		// Only the first matching row is used; null when no object has this code.
		if(cursor.moveToNext()){
			oid = cursor.getString(0);
		}
		if(!cursor.isClosed()){
			cursor.close();
		}
		return oid;
	}
	
	/**
	 * Returns the PVID of the view, or null when no view has this id or its PVID is null.
	 */
	public String findViewParentId(String vid){
		android.database.Cursor cursor = database.query(
				DCDatameta.VIEW.getTableName(), 
				new String[]{"pvid"}, 
				"VID = ?", 
				new String[]{vid}, 
				null, 
				null, 
				null
		);
		String pvid = null;
		if(cursor.moveToNext()){
			pvid = cursor.getString(0);
		}
		if(!cursor.isClosed()){
			cursor.close();
		}
		return pvid;
	}
	
	public ArrayList<ObjectData> searchObjectsByHalfpin(String input){
		// Objects without a set are left out. The input is wrapped in % so any HALFPIN containing
		// it matches, e.g. input bj matches xbjy; a % or _ in the input also acts as a LIKE
		// wildcard.
		String where = "HALFPIN LIKE ? AND SETID IS NOT NULL AND SETID <> ''";
		String[] args = new String[]{"%" + input + "%"};
		String groupBy = null;
		String having = null;
		String orderBy = " ORDERNUM";
		Cursor cursor = database.query(
				DCDatameta.OBJECT.getTableName(), 
			    OBJECT_COLUMNS, 
			    where, 
			    args, 
			    groupBy, 
			    having, 
			    orderBy
		);
		ArrayList<ObjectData> objects = new ArrayList<ObjectData>();
		readObjectsWithViewSets(cursor, objects);
		return objects;
	}
	
	public ArrayList<ViewData> findViewsByParent(String pid){
		ArrayList<ViewData> views = new ArrayList<ViewData>();
		// The table name is written literally here rather than taken from DCDatameta.VIEW, and
		// there is no ORDER BY, so rows come in the order SQLite returns them.
		String sql = "select vid , vname , pvid , ordernum from view where ";
		String[] args = null;
		// Top-level views have PVID '0', so a null or empty pid lists the root level.
		if(StringUtils.hasText(pid)){
			sql = sql + "pvid = ?";
			args = new String[]{pid};
		}else{
			sql = sql + "pvid = '0'";
		}
		Cursor cursor = database.rawQuery(sql, args);
		readViews(cursor, views);
		return views;
	}
	
	/**
	 * Walks two levels, taking the first root view and then the first child of that view. It
	 * returns null if either level is empty; e.g. roots [A, B] where A has children [A1, A2] gives
	 * the id of A1.
	 */
	public String findDefaultViewId(){
		ArrayList<ViewData> oneLevel = findViewsByParent(null);
		if(oneLevel != null && oneLevel.size() > 0){
			ViewData view = oneLevel.get(0);
			ArrayList<ViewData> twoLevel = findViewsByParent(view.id);
			if(twoLevel != null && twoLevel.size() > 0){
				return twoLevel.get(0).id;
			}
		}
		return null;
	}
	
	public ViewData findViewById(String vid){
		Cursor cursor = database.query(
				DCDatameta.VIEW.getTableName(), 
				VIEW_COLUMNS, 
				"VID = ? ", 
				new String[]{vid}, 
				null, 
				null, 
				"ORDERNUM"
		);
		ArrayList<ViewData> views = new ArrayList<ViewData>();
		readViews(cursor, views);
		if(views.size() > 0){
			return views.get(0);
		}
		return null;
	}
	
	/**
	 * RID is an INTEGER column, so reports sort numerically, e.g. 2 before 10.
	 */
	public ArrayList<ReportDataFilter> findAllFavReports(){
		Cursor cursor = database.query(
				DCDatameta.FAVREPORT.getTableName(), 
				FAVREPORT_COLUMNS, 
				null, 
				null, 
				null, 
				null, 
				"RID"
				);
		ArrayList<ReportDataFilter> list = new ArrayList<ReportDataFilter>();
		readFavReports(cursor, list);
		return list;
	}
	
	public ReportDataFilter findFavReportById(String id) {
		Cursor cursor = database.query(
				DCDatameta.FAVREPORT.getTableName(), 
				FAVREPORT_COLUMNS, 
				"RID = ? ", 
				new String[]{id}, 
				null, 
				null, 
				null
				);
		ArrayList<ReportDataFilter> list = new ArrayList<ReportDataFilter>();
		readFavReports(cursor, list);
		if(list.size() != 0) {
			return list.get(0);
		}else {			
			return null;
		}
	}
	
	/**
	 * If several rows have ISHOME = 1, the first row returned is used.
	 */
	public ReportDataFilter findHomeFavReport(){
		Cursor cursor = database.query(
				DCDatameta.FAVREPORT.getTableName(), 
				FAVREPORT_COLUMNS, 
				"ISHOME = 1", 
				null, 
				null, 
				null, 
				null
				);
		ArrayList<ReportDataFilter> list = new ArrayList<ReportDataFilter>();
		readFavReports(cursor, list);
		if(list.size() != 0){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * A saved report matches only if all six fields are equal. The drill map is compared as the
	 * text from getDrillaMapString and the selected value in its unencoded form, so both must
	 * equal the stored text exactly. Returns the first matching RID, or null.
	 */
	public String findFavReportId(ReportDataFilter filter){
		String where = "OBJECTID = ? AND VIEWID =? AND ENTERSETID = ? AND "
				+ "FILTERINFO = ? AND DRILLSMAP = ? AND SELECTOBJECTVALUE = ? ";
		String[] whereArgs = new String[6];
		whereArgs[0] = filter.objectId;
		whereArgs[1] = filter.viewId;
		whereArgs[2] = filter.entersetId;
		whereArgs[3] = filter.filterinfo;
		whereArgs[4] = filter.getDrillaMapString();
		whereArgs[5] = filter.selectobjectvalueUnencode;
		android.database.Cursor cursor = database.query(
				DCDatameta.FAVREPORT.getTableName(), 
				new String[]{"RID"}, 
				where, 
				whereArgs, 
				null, 
				null, 
				null
		);
		String id = null;
		if(cursor.moveToNext()){
			id = cursor.getString(0);
		}
		if(!cursor.isClosed()){
			cursor.close();
		}
		return id;
	}
	
	/**
	 * DIMNAME stores the dimension type from dime.getType(), while the table comes from
	 * dime.getTableName().
	 */
	public ArrayList<ObjectData> findDimObjects(DCDatameta dime , String parentCode){
		String dimname = dime.getType();
		// A null or empty parentCode becomes '' so that top-level rows match, since
		// DIMOBJECT.PCODE defaults to ''.
		if(!StringUtils.hasText(parentCode)){
			parentCode = "";
		}
		String where = "DIMNAME = ? AND PCODE = ?";
		Cursor cursor = database.query(
				dime.getTableName(), 
				OBJECT_BASIC_COLUMNS, 
				where, 
				new String[]{dimname , parentCode}, 
				null, 
				null, 
				"ORDERNUM"
		);
		ArrayList<ObjectData> list = new ArrayList<ObjectData>();
		readObjects(cursor, list);
		return list;
	}
	
	public ArrayList<ObjectData> searchDimObjects(DCDatameta dime, String input){
		String dimname = dime.getType();
		String where = "DIMNAME = ? AND HALFPIN LIKE ?";
		// For City, rows with an empty PCODE, the top level, are left out of search results.
		if("City".equals(dime.getType())){
			where = "DIMNAME = ? AND PCODE <> '' AND HALFPIN LIKE ?";
		}
		Cursor cursor = database.query(
				dime.getTableName(), 
				OBJECT_BASIC_COLUMNS, 
				where, 
				new String[]{dimname , "%"+ input + "%"}, 
				null, 
				null, 
				"ORDERNUM"
				);
		ArrayList<ObjectData> list = new ArrayList<ObjectData>();
		readObjects(cursor, list);
		return list;
	}

	/**
	 * Expects columns in OBJECT_BASIC_COLUMNS order; the finally block closes the cursor even if
	 * reading throws.
	 */
	private void readObjects(android.database.Cursor cursor, ArrayList<ObjectData> results) {
		try{
			while(cursor.moveToNext()){
				ObjectData object = new ObjectData();
				object.id = cursor.getString(0);
				object.code = cursor.getString(1);
				object.name = cursor.getString(2);
				results.add(object);
			}
		}finally{
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
	}
	
	private void readFavReports(android.database.Cursor cursor , ArrayList<ReportDataFilter> reports){
		try{
			while(cursor.moveToNext()){
				ReportDataFilter data = new ReportDataFilter();
				data.rid = cursor.getString(0);
				data.title = cursor.getString(1);
				data.objectId = cursor.getString(2);
				data.viewId = cursor.getString(3);
				data.entersetId = cursor.getString(4);
				data.pageCount = cursor.getInt(5);
				data.pageIndex = cursor.getInt(6);
				data.sorttarget = cursor.getString(7);
				data.filterinfo = cursor.getString(8);
				data.measures = cursor.getString(10);
				
				// DRILLSMAP holds a JSON object, and each key goes to addDrill as the second
				// argument with its value as the first, e.g. {"a":"x"} calls addDrill("x", "a").
				String drillmap = cursor.getString(11);
				JSONObject mapObject;
				// Malformed JSON stops adding drills for this row, but the row is still added to
				// the results.
				try {
					mapObject = new JSONObject(drillmap);
					JSONArray names = mapObject.names();
					int length = names == null ? 0 : names.length();
					if(length > 0){
						for(int i = 0 ; i < length ; i++){
							String name = names.getString(i);
							data.addDrill(mapObject.getString(name), name);
						}
					}
				} catch (JSONException e) {
				}
				
				data.swithcInfo = cursor.getString(12);
				data.preenterid = cursor.getString(13);
				// The selected object value is set through setSelectobjectvalue rather than by
				// writing a field directly.
				data.setSelectobjectvalue(cursor.getString(14));
				data.isHome = cursor.getInt(15);
				
				reports.add(data);
			}
		}finally{
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
	}
	
	private void readViews(android.database.Cursor cursor, ArrayList<ViewData> results) {
		try{
			while(cursor.moveToNext()){
				ViewData view = new ViewData();
				view.id = cursor.getString(0);
				view.name = cursor.getString(1);
				view.preId = cursor.getString(2);
				view.ordernum = cursor.getInt(3);
				results.add(view);
			}
		}finally{
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
	}
	
	/**
	 * Expects columns in OBJECT_COLUMNS order.
	 */
	private void readObjectsWithViewSets(android.database.Cursor cursor, ArrayList<ObjectData> results) {
		try {
			while (cursor.moveToNext()) {
				ObjectData object = new ObjectData();
				object.id = cursor.getString(0);
				object.name = cursor.getString(1);
				object.otype = cursor.getString(2);
				object.setId = cursor.getString(3);
				
				String viewsetsJson = cursor.getString(4);
				try {
					// Empty VIEWSETS or invalid JSON leaves viewSets unassigned. The array is
					// assigned only after every element is read, so a failure midway stores
					// nothing partial.
					if (StringUtils.hasText(viewsetsJson)) {
						JSONArray jArray = new JSONArray(viewsetsJson);
						int len = jArray.length();
						String[] sets = new String[len];
						for(int i = 0 ; i < len ; i++){
							sets[i] = jArray.getString(i);
						}
						object.viewSets = sets;
					}
				} catch (JSONException e) {
				}
				results.add(object);
			}
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}
