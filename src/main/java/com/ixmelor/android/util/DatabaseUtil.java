/*
 * Builds parameterized SQLCipher queries from column/value pairs and uses them for existence
 * checks, single-row reads and save-or-update writes. The save methods first ask existsByColumn or
 * existsByColumns whether a row with the key exists. They then either update that row through the
 * same WHERE clause or insert the whole ContentValues. Null match values become empty strings
 * before querying, so they match rows holding "" and not SQL NULL.
 */
package com.ixmelor.android.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixmelor.android.agents.LocalDataMeta;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class DatabaseUtil {

    /**
     * Projects only the matched column and reports whether the cursor has at least one row; the
     * finally block closes the cursor even if moveToNext throws.
     */
    public static boolean existsByColumn(SQLiteDatabase db, String tableName, String colName, String colValue) {
        boolean result = false;
        Cursor cursor = queryByColumn(db, tableName, colName, colValue, new String[] { colName });
        try {
            result = cursor.moveToNext();
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * 获取数据表记录游标对象
     */
    public static Cursor queryByColumn(SQLiteDatabase db, String tableName, String colName, String colValue, String[] columns) {
        if (colValue == null) { // 避免colValue为null导致db抛异常
            colValue = "";
        }
        String selection = colName + " = ?";
        // selection参数匹配多个组，以问号表示
        String[] selectionArgs = new String[] { colValue };
        return db.query(tableName, columns, selection, selectionArgs, null, null, null);
    }

    public static boolean existsByColumns(SQLiteDatabase db, String tableName, String[] colName, String[] colValue) {
        boolean result = false;
        // The key columns double as the projection, so only those columns are read.
        Cursor cursor = queryByColumns(db, tableName, colName, colValue, colName);
        try {
            result = cursor.moveToNext();
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * 获取数据表记录游标对象
     */
    public static Cursor queryByColumns(SQLiteDatabase db, String tableName, String[] colName, String[] colValue, String[] columns) {
        // Joins one "name = ?" term per column with AND, e.g. {"A","B"} gives "A = ? AND B = ?";
        // colValue needs at least as many entries as colName.
        StringBuffer sb = new StringBuffer();
        boolean notFirst = false;
        for (int i = 0; i < colName.length; i++) {
            if (notFirst) {
                sb.append(" AND ");
            }
            sb.append(colName[i]);
            sb.append(" = ?");
            if (colValue[i] == null) { // 避免colValue为null导致db抛异常
                // This writes into the caller's array, so a null entry stays replaced by "" after
                // the call returns.
                colValue[i] = "";
            }
            notFirst = true;
        }
        String selection = sb.toString();
        // selection参数匹配多个组，以问号表示
        String[] selectionArgs = colValue;
        return db.query(tableName, columns, selection, selectionArgs, null, null, null);
    }

    /**
     * 取得指定表指定列的行记录
     */
    public static ContentValues getRow(SQLiteDatabase db, String tableName, String colName, String colValue, String[] columns) {
        // Returns null when no row matches; otherwise only the first matching row is copied, each
        // requested column read as a string.
        Cursor dbCur = DatabaseUtil.queryByColumn(db, tableName, colName, colValue, columns);
        ContentValues dto = null;
        if (dbCur.moveToNext()) {
            dto = new ContentValues(columns.length);
            for (String col : columns) {
                dto.put(col, dbCur.getString(dbCur.getColumnIndex(col)));
            }
        }
        dbCur.close();
        return dto;
    }

    /**
     * 把一个值对象作为一行记录插入或更新到数据表里面:数据库中没有这个主键的记录，就把该值作为一行记录插入；如果有则把该值更新到该表的相应记录，即更新该行记录
     */
    public static void saveByColumn(SQLiteDatabase db, String tableName, String priKey, ContentValues value) {
        // A null key value skips the lookup and goes straight to insert.
        String priKeyValue = value.getAsString(priKey);
        // 是否启用,1启用，0禁用
        if (value.containsKey("ENABLED")) {
            value.getAsInteger("ENABLED").intValue();
        }
        if (priKeyValue == null ? false : DatabaseUtil.existsByColumn(db, tableName, priKey, priKeyValue)) {
            // 执行更新
            db.update(tableName, value, priKey + " = ?", new String[] { priKeyValue });
            // For these four tables the update is followed by a separate update setting STATUS to
            // 0; an exception from that second update is printed and not passed on, while the main
            // update above is unguarded.
            if (LocalDataMeta.News.getLocalName().equals(tableName) ||//新闻
                LocalDataMeta.WorkNews.getLocalName().equals(tableName) ||//工作动态
                LocalDataMeta.CoDocs.getLocalName().equals(tableName) ||//协同办公
                LocalDataMeta.Notify.getLocalName().equals(tableName)){//通知公告
                ContentValues cv = new ContentValues(1);
                cv.put("STATUS", 0);
                try {
                    db.update(tableName, cv, priKey + " = ?", new String[] { priKeyValue });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            // 执行插入
            if (-1 == db.insert(tableName, null, value)) {
                throw new IllegalStateException("插入数据表(" + tableName + ")失败，主键名(" + priKey + ")");
            }
        }
    }

    /**
     * 把一个值对象作为主键更新到数据表里面:数据库中有这个主键的记录,update到该表的相应记录，即更新该行记录
     */
    public static void updateByColumn(SQLiteDatabase db, String tableName, String priKey, ContentValues value) {
        // Unlike saveByColumn, a missing or null key leaves the table unchanged instead of
        // inserting.
        String priKeyValue = value.getAsString(priKey);
        if (priKeyValue == null ? false : DatabaseUtil.existsByColumn(db, tableName, priKey, priKeyValue)) {
            // 执行更新
            db.update(tableName, value, priKey + " = ?", new String[] { priKeyValue });
        }
    }

    public static void saveByColumns(SQLiteDatabase db, String tableName, String[] priKeys, ContentValues value) {
        // Collects key values in key order and builds the same AND-joined clause as
        // queryByColumns, so lookup and update select the same rows.
        List<String> colValList = new ArrayList<String>(priKeys.length);
        StringBuffer priKeysValue = new StringBuffer();
        boolean notFirst = false;
        for (int i = 0; i < priKeys.length; i++) {
            colValList.add(value.getAsString(priKeys[i]));
            if (notFirst) {
                priKeysValue.append(" AND ");
            }
            priKeysValue.append(priKeys[i]);
            priKeysValue.append(" = ?");
            notFirst = true;
        }
        String[] colVal = colValList.toArray(new String[0]);
        // existsByColumns replaces null entries of colVal with "" in place, so the update below
        // also binds "" for a missing key value; unlike saveByColumn, a null key value still goes
        // through the lookup.
        if (DatabaseUtil.existsByColumns(db, tableName, priKeys, colVal)) {
            db.update(tableName, value, priKeysValue.toString(), colVal);
            if (LocalDataMeta.News.getLocalName().equals(tableName) ||//新闻
                LocalDataMeta.WorkNews.getLocalName().equals(tableName) ||//工作动态
                LocalDataMeta.CoDocs.getLocalName().equals(tableName) ||//协同办公
                LocalDataMeta.Notify.getLocalName().equals(tableName)){//通知公告
                ContentValues cv = new ContentValues(1);
                cv.put("STATUS", 0);
                try {
                    db.update(tableName, cv, priKeysValue.toString(), colVal);
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        } else {
            if (-1 == db.insert(tableName, null, value)) {
                throw new IllegalStateException("插入数据表(" + tableName + ")失败，主键名(" + priKeys + ")");
            }
        }
    }

}
