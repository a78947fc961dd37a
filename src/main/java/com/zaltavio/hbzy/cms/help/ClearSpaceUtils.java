/*
 * Measures and frees disk space used by per-type attachment folders under FileUtils2's base
 * directory, plus the data root and database directory. Each cleanup method opens the encrypted
 * database, queries the IDs of rows older than a cutoff, and sums the size of the subfolders named
 * by those IDs. When isWorker is true it also deletes those folders and, in most methods, the old
 * rows. With isWorker false the same call is a dry run that only reports reclaimable bytes, which
 * is how the handle classes compute getDeleteSize.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;
import android.database.Cursor;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.TimeUtils2;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class ClearSpaceUtils {
	/**
	 * Recursively deletes the SelfApp data-code folder under the base directory; does nothing if
	 * the base directory or that folder is absent.
	 */
	public static void deleteAPK(){
		File dir = new File(FileUtils2.getBaseDir());
		if (dir != null && dir.exists()) {
            File dataTypeDir = new File(dir, LocalDataMeta.SelfApp.getDataCode());
            if(dataTypeDir.exists() ){
               FileUtils2.deleteFile(dataTypeDir);
            }
		}
	}
	
	/**
	 * Returns the byte size of the SelfApp data-code folder, or 0 when the base directory or the
	 * folder does not exist.
	 */
	public static long getAPKSize(){
		File dir = new File(FileUtils2.getBaseDir());
		long fileSize = 0L;
		if (dir != null && dir.exists()) {
			 File dataTypeDir = new File(dir, LocalDataMeta.SelfApp.getDataCode());
			 if(dataTypeDir.exists() ){
				 fileSize += FileUtils2.getFileSize(dataTypeDir);
			 }
		}

		return fileSize;
	}
	
	/**
	 * Same measurement as getAPKSize but for the folder named by the given meta's data code.
	 */
	public static long getSize(LocalDataMeta dataMeta){
	    File dir = new File(FileUtils2.getBaseDir());
	    long fileSize = 0L;
	    if (dir != null && dir.exists()) {
            File dataTypeDir = new File(dir, dataMeta.getDataCode());
            if(dataTypeDir.exists() ){
                fileSize += FileUtils2.getFileSize(dataTypeDir);
            }
        }
        return fileSize;
	}
	
	/**
	 * dataCode 形如 (xxx/xxx)，统计其对应子目录的大小
	 */
	public static long getNotifySize(LocalDataMeta dataMeta){
        // Splits the data code at its last slash: for "x/y/z" the parent folder is "x/y" and the
        // leaf is "z". A code without a slash yields 0 without touching the disk.
        File dir = new File(FileUtils2.getBaseDir());
        String dataCode = dataMeta.getDataCode();
        long fileSize = 0L;
		if(dataCode.indexOf("/") == -1)
			return fileSize;
		
		String dataCode_lf = dataCode.substring(0, dataCode.lastIndexOf("/"));
		String dataCode_rt = dataCode.substring(dataCode.lastIndexOf("/")+1);
        File dataTypeDir = new File(dir, dataCode_lf);
        if(dataTypeDir.exists()){
        	File defDir = new File(dataTypeDir, dataCode_rt);
        	if(defDir.exists())
        		fileSize = FileUtils2.getFileSize(defDir); 
        }
		return fileSize;
	}
	
	/**
	 * Sums the data root and getDataBaseSize; an exception while sizing the root is printed and
	 * that part counts as 0.
	 */
	public static long getTotalSize(Context context){
		long totalsize = 0L;
		try {
            File dataRoot = FileUtils2.getDataRoot();
            totalsize = FileUtils2.getFileSize(dataRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalsize + getDataBaseSize(context);
	}
	
	public static long getDataBaseSize(Context context){
	    long totalsize = 0L;
        try {
            // The file name passed here does not matter: only its parent, the app's database
            // directory, is sized.
            File databasePath = context.getDatabasePath("name");
            File parent = databasePath.getParentFile();
            totalsize = FileUtils2.getFileSize(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also adds getAPKSize, so the SelfApp folder is included in this figure and therefore in
        // getTotalSize.
        return totalsize + getAPKSize();
	}
	
	
	
	/**
	 * 统计（isWorker 为 true 时同时删除）创建时间早于 day 天的附件目录，
	 * isWorker 为 true 时再删除早于 done_day 天的记录
	 */
	public static long deleteAttams(LocalDataMeta dataMeta ,int day, int done_day, Context context, boolean isWorker)
	{
		// Folder sizes count toward the result only when a matching row exists, so untracked
		// folders are never measured or removed.
		long delSize = 0L;
		String dataCode = dataMeta.getDataCode();
		// Opens the writable database with the app's password; the same handle serves both the
		// query and the later row delete.
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
		File dir = new File(FileUtils2.getBaseDir());
		if (dir != null && dir.exists()) {
			File dataTypeDir = new File(dir, dataCode);
			if (dataTypeDir.exists() && dataTypeDir.list().length > 0) {
				// The cutoff is now minus day days; for day = 7 that is 7*24*3600 = 604800
				// seconds, then times 1000L gives 604800000 ms before the current time.
				Cursor cursor = db.query(dataMeta.getLocalName(), new String[]{"TID"}, "DATETIME(CRTM) <= DATETIME(?)", 
						new String[]{TimeUtils2.formatIso(new Date(System.currentTimeMillis() - day * 24 * 3600 * 1000L))}, null, null, null);
				File[] dataOfTyps = dataTypeDir.listFiles();
				// Stops when rows run out or the folder is empty; the listing is refreshed after
				// each hit so a deletion that empties the folder ends the loop early.
				while (cursor.moveToNext() && dataOfTyps.length != 0) {
					String tid = cursor.getString(0);
					if (StringUtils.hasText(tid)) {
						File file = new File(dataTypeDir, tid);
						if(file.exists()){
							delSize += FileUtils2.getFileSize(file);
							// Without isWorker the size is still added, giving the dry-run total.
							if(isWorker)
								FileUtils2.deleteFile(file);
							dataOfTyps = dataTypeDir.listFiles();
						}
					}
				}
				cursor.close();
			}
		}
		// Row deletion uses done_day, not day, and runs even if the folder step was skipped;
		// done_day = 30 moves the cutoff back 2592000000 ms.
		if(isWorker)
			db.delete(dataMeta.getLocalName(), "DATETIME(CRTM) <= DATETIME(?)", 
					new String[]{TimeUtils2.formatIso(new Date(System.currentTimeMillis() - done_day * 24 * 3600 * 1000L))});
		return delSize;
		
	}
	
	/**
     * 按 dataCode 末段（TPID）统计（isWorker 为 true 时同时删除）Notify 中早于 day 天的附件目录
	 */
    public static long deleteAttams(LocalDataMeta dataMeta, int day, Context context, boolean isWorker) {
        // Works on the two-level folder parent/leaf and always queries the Notify table, whichever
        // meta is passed; it deletes files only, never rows.
        long delSize = 0L;
        String dataCode = dataMeta.getDataCode();
		if(dataCode.indexOf("/") == -1)
			return 0L;
		
		String dataCode_lf = dataCode.substring(0, dataCode.lastIndexOf("/"));
		String dataCode_rt = dataCode.substring(dataCode.lastIndexOf("/")+1);
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
		File dir = new File(FileUtils2.getBaseDir());
		File dataTypeDir = new File(dir, dataCode_lf);
        if(dataTypeDir.exists()){
        	File defDir = new File(dataTypeDir, dataCode_rt);
        	if(defDir.exists() && defDir.list().length > 0){
        	    String[] whereArgs = null;
        	    String whereClause = null;
        	    // A leaf of exactly "31" filters on EDTM, any other leaf on CRTM; both also
        	    // require TPID to equal the leaf string.
        	    if("31".equals(dataCode_rt)){
        	        whereClause = "DATETIME(EDTM) <= DATETIME(?)  AND TPID = ? ";
        	        whereArgs = new String[] {TimeUtils2.formatIso(new Date(System.currentTimeMillis()
                        - day * 24 * 3600 * 1000L)), dataCode_rt
                    };
        	    }else{
        	        whereClause = "DATETIME(CRTM) <= DATETIME(?) AND TPID = ? ";
        	        whereArgs = new String[] {
        	                TimeUtils2.formatIso(new Date(System.currentTimeMillis() - day * 24 * 3600
        	                        * 1000L)), dataCode_rt
        	        };
        	    }
				Cursor cursor = db.query(LocalDataMeta.Notify.getLocalName(), new String[]{"TID"}, whereClause, whereArgs, null, null, null);
				File[] dataOfTyps = defDir.listFiles();
				while (cursor.moveToNext() && dataOfTyps.length != 0) {
					String tid = cursor.getString(0);
					if (StringUtils.hasText(tid)) {
						File file = new File(defDir, tid);
						if(file.exists()){
							delSize += FileUtils2.getFileSize(file);
							if(isWorker)
								FileUtils2.deleteFile(file);
							dataOfTyps = defDir.listFiles();
						}
					}
				}
				cursor.close();
        	}
        }
		
        return delSize;

    }
    
    

	/**
	 * Cleans the Remind attachments stored in the current user's own directory rather than the
	 * shared base directory.
	 */
	public static long deleteRemeindAttam(Context context, boolean isWorker) {
		long delSize = 0L;
		User user = RememberedUserAgent.getInstance(context)
				.getUser();
		// If the remembered user is not logged in, loadLoggedUser is called before the uid below
		// picks the directory.
		if (!user.isLogged())
			RememberedUserAgent.getInstance(context).loadLoggedUser();
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context)
		.getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
		try {
			// An IOException from resolving the user directory is printed and skips the file step,
			// but the row delete below still runs.
			File dir = FileUtils2.getUserDir(user.getUid());
			if (dir != null && dir.exists()) {
			 File recentlyContacts = new File(dir, LocalDataMeta.Remind.getDataCode());
			 if (recentlyContacts.exists() && recentlyContacts.list().length > 0) {
						// Uses a fixed 7-day cutoff on FNTM and skips rows whose STATUS is -1;
						// FLOWINSTANCEID names each attachment folder.
						Cursor cursor = db
								.query(LocalDataMeta.Remind.getLocalName(),
										new String[] { "FLOWINSTANCEID" },
												"DATETIME(FNTM) <= DATETIME(?) AND STATUS <> -1",
												new String[] { TimeUtils2
														.formatIso(new Date(
																System.currentTimeMillis()
																		- 7 * 24 * 3600
																		* 1000L)) }, null, null, null);
								File[] contacts = recentlyContacts.listFiles();
								while (cursor.moveToNext()
										&& contacts.length != 0) {
									String tid = cursor.getString(0);
									if (StringUtils.hasText(tid)) {
										File file = new File(recentlyContacts, tid);
										if (file.exists()) {
											delSize += FileUtils2.getFileSize(file);
											if (isWorker)
												FileUtils2.deleteFile(file);
											contacts = recentlyContacts.listFiles();
										}
									}
								}
								cursor.close();
							}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Rows are kept longer than their files: only those finished more than 30 days ago are
		// deleted.
		if (isWorker)
			db.delete(LocalDataMeta.Remind.getLocalName(),
					"DATETIME(FNTM) <= DATETIME(?) AND STATUS <> -1",
					new String[] { TimeUtils2.formatIso(new Date(
							System.currentTimeMillis() - 30 * 24 * 3600 * 1000L)) });
		return delSize;
	}

    /**
     * Cleans attachment folders named by PAPERID in T_ATTRACH, with one cutoff of day days for
     * both the folders and the rows.
     */
    public static long ecmDeleteAttr(LocalDataMeta dataMeta, int day,
            Context context, boolean isWorker) {
        long delSize = 0L;
        String dataCode = dataMeta.getDataCode();
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context)
                .getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
        File dir = new File(FileUtils2.getBaseDir());
        if (dir != null && dir.exists()) {
            File dataTypeDir = new File(dir, dataCode);
            if (dataTypeDir.exists() && dataTypeDir.list().length > 0) {
                // Grouping by PAPERID returns each paper ID once, so a paper with many attachment
                // rows is sized only once.
                Cursor cursor = db.query("T_ATTRACH", new String[] {
                        "PAPERID"
                }, "DATETIME(DOCCRTM) <= DATETIME(?)", new String[] {
                        TimeUtils2.formatIso(new Date(System.currentTimeMillis()
                                - day * 24 * 3600 * 1000L))
                }, "PAPERID", null, null);
                File[] dataOfTyps = dataTypeDir.listFiles();
                while (cursor.moveToNext() && dataOfTyps.length != 0) {
                    String tid = cursor.getString(cursor
                            .getColumnIndex("PAPERID"));
                    if (StringUtils.hasText(tid)) {
                        File file = new File(dataTypeDir, tid);
                        if (file.exists()) {
                            delSize += FileUtils2.getFileSize(file);
                            if (isWorker)
                                FileUtils2.deleteFile(file);
                            dataOfTyps = dataTypeDir.listFiles();
                        }
                    }
                }
                cursor.close();
            }
        }
        // Deletes every T_ATTRACH row past the same cutoff, including rows whose folder was never
        // found.
        if (isWorker) {
            db.delete("T_ATTRACH", "DATETIME(DOCCRTM) <= DATETIME(?)",
                    new String[] {
                        TimeUtils2.formatIso(new Date(System
                                .currentTimeMillis()
                                - day * 24 * 3600 * 1000L))
                    });
        }
        return delSize;
    }
	
	
}
