/*
 * Reads and writes per-DCDatameta version records in the DATA_VER table of an encrypted SQLCipher
 * database. Each SID has one row, with LCV for the version and UPT for an ISO-formatted update
 * time. One process-wide instance holds the writable database; readVersion fills the version
 * fields on the given object and writeVersion inserts or updates its row.
 */
package com.ixvolio.hbzydc.dataservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.DatabaseUtil;
import com.ixmelor.android.util.TimeUtils2;
import com.ixvolio.hbzydc.db.DataCenterHelper;
import com.zaltavio.base.security.ZaltavioSecurity;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 编辑数据版本读写类
 */
public class DataVersionDao {
    private static DataVersionDao instance;
    /**版本对应字段*/
    private static final String[] columns = new String[]{"SID","LCV","UPT"};
    
    /**
     * Opened once in the constructor with the password from the security helper.
     */
    protected final SQLiteDatabase database;
    
    protected DataVersionDao(Context context){
        database = DataCenterHelper.getInstance(context).getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
    }
    
    public static DataVersionDao getInstance(Context context){
        Assert.notNull(context);
        if(instance == null){
            synchronized (DataVersionDao.class) {
                if(instance == null){
                    // The application context keeps the singleton from holding an Activity.
                    instance = new DataVersionDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    
    /**
     * 读取DCDatameta版本
     * @param datameta {@link DCDatameta}编辑对象
     * @return DCDatameta 编辑对象（含最后更新时间及版本号）
     */
    DCDatameta readVersion(DCDatameta datameta){
        Assert.notNull(datameta);
        String sid = datameta.getName();
        // DIMOBJECT and CROSSOBJECT rows are split further by type: name A with type B gives SID
        // A_B.
        if(DCDatameta.DIMOBJECT.equals(datameta) || DCDatameta.CROSSOBJECT.equals(datameta))
            sid = datameta.getName()+"_"+ datameta.getType();
        
        Cursor cursor = DatabaseUtil.queryByColumn(database, "DATA_VER", "SID", sid, columns);
        try{
            // Only the first matching row is read; in the columns order, index 1 is LCV and index
            // 2 is UPT.
            if(cursor.moveToNext()){
                datameta.setVersion(cursor.getString(1));
                datameta.setUpdateTime(TimeUtils2.parseIsoDate(cursor.getString(2)));
            }else{
                // When no row is stored, the version becomes "0" and the update time null.
                datameta.setVersion("0");
                datameta.setUpdateTime(null);
            }
        }catch(Exception e){
            // Errors are only printed, and the object may keep partial values, such as a version
            // set before the time failed to parse.
            e.printStackTrace();
        }finally{
            cursor.close();
        }
        return datameta;
    }
    
    /**
     * 保存DCDatameta的版本
     * @param version 要保存的{@link DCDatameta}
     */
    DCDatameta writeVersion(DCDatameta version){
        // A missing update time is filled with the current time, which also stays on the passed
        // object.
        version.setUpdateTime(version.getUpdateTime() != null ? version.getUpdateTime() : TimeUtils2.now() );
        ContentValues values = new ContentValues(5);
        String sid = version.getName();
        if(DCDatameta.DIMOBJECT.equals(version) || DCDatameta.CROSSOBJECT.equals(version))
            sid = version.getName()+"_"+ version.getType();
        
        values.put("SID", sid);
        values.put("LCV", version.getVersion());
        values.put("UPT", TimeUtils2.formatIso(version.getUpdateTime()));
        // Updates the row when the SID exists and inserts it otherwise, keeping one row per SID.
        if(DatabaseUtil.existsByColumn(database, "DATA_VER", "SID", sid)){
            database.update("DATA_VER", values, "SID = ? ", new String[]{sid});
        }else{
            database.insert("DATA_VER", null, values);
        }
        return version;
    }

}
