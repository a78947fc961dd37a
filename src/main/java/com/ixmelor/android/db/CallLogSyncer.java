/*
 * Copies the device call log for the last 31 days into the CALLLOG table of the given database,
 * replacing what that table held. syncCallLog queries the platform call-log provider, clears the
 * table, then inserts one row per returned call inside a single transaction; any failure is caught
 * and reported with a toast.
 */
package com.ixmelor.android.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.Toast;

import com.ixmelor.android.util.TimeUtils2;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 同步到本地的通话记录（最近31天）<br/>
 */
public class CallLogSyncer {
  
  private SQLiteDatabase database = null;
  private Context context = null;
  
  /**
   * Projection for the provider query; syncCallLog reads cursor columns by position, so indexes 0
   * to 4 must stay in this order.
   */
  private String[] CALL_LOG_COLUMNS = new String[] {
      CallLog.Calls.NUMBER,
      CallLog.Calls.DATE,
      CallLog.Calls.DURATION,
      CallLog.Calls.TYPE,
      CallLog.Calls.CACHED_NAME
  };

  public CallLogSyncer(Context context, SQLiteDatabase database) {
    this.context = context;
    this.database = database;
  }

  public void syncCallLog() {
    
    try {
      ContentResolver contentResolver = context.getContentResolver();

      Date today = new Date();
      
      // The string form of what TimeUtils2.daysAgo returns for 31 days before now is bound as the
      // lower limit on DATE.
      String daysAgo = String.valueOf(TimeUtils2.daysAgo(today, 31));
      String where = CallLog.Calls.DATE + " > ?";

      String order = CallLog.Calls.DATE;
      Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, CALL_LOG_COLUMNS,
          where, new String[] {daysAgo}, order);

      // Clears every earlier row so the table ends up holding only the calls from the current
      // window.
      database.delete("CALLLOG", null, null);
      
      // All inserts commit together; endTransaction in the finally block ends the transaction even
      // when an insert throws, and without setTransactionSuccessful the inserts are rolled back.
      database.beginTransaction();
      try {
      while (cursor.moveToNext()) {

        String number = cursor.getString(0);
        long date = cursor.getLong(1);
        long duration = cursor.getLong(2);
        int type = cursor.getInt(3);
        String name = cursor.getString(4);

        ContentValues values = new ContentValues(5);
        
        values.put("number", number);
        values.put("date", Long.valueOf(date));
        values.put("duration", Long.valueOf(duration));
        values.put("type", Integer.valueOf(type));
        values.put("name", name);
        
        database.insert("CALLLOG", null, values);
      }
      
      database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
      
      cursor.close();
      
    } catch (Exception e) {
    
      // The null check guards only the toast: a null context would already have thrown at
      // getContentResolver and landed here.
      if (context != null) {
        Toast.makeText(context, "同步通讯录失败", Toast.LENGTH_SHORT).show();
      }
      e.printStackTrace();
    }
  }
}
