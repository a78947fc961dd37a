/*
 * Works out where attachment files for one kind of local data live on disk and builds per-record
 * file paths beneath that directory. getInstance keeps one instance per meta in a concurrent map.
 * For user-owned metas it recomputes the directory on each lookup, so the path follows whoever is
 * logged in at that moment. Paths take the form base/dataCode/processInstanceId/filekey, and the
 * last two parts pass through StringUtils.toFileName. getAttachmentPath creates the
 * process-instance directory, while attachmentExists only checks for the file.
 */
package com.ixmelor.android.daemon;

import android.content.Context;

import com.ixmelor.android.R;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.LogUtil;
import com.ixmelor.android.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于处理与具体数据无关的附件存储
 */
public class DataStorage {

	protected Context context;
	/**
	 * Cache shared by every caller; lookups depend on LocalDataMeta's equals and hashCode, and the
	 * initial capacity is only a sizing hint.
	 */
	private static ConcurrentHashMap<LocalDataMeta,DataStorage> instances = new ConcurrentHashMap<LocalDataMeta,DataStorage>(2);
	protected LocalDataMeta meta;
	/**
	 * Root for this meta's attachments: the user or public base directory, File.separator, then
	 * the data code; it is rebuilt by initStoragePath.
	 */
	protected String storagePath;

	/**
	 * 创建一个新的DataStorage对象实例
	 */
	public DataStorage(Context context, LocalDataMeta meta){
		Assert.notNull(meta);
		this.meta = meta;
		// initStoragePath uses its parameter, not the field, so it can run before context is
		// assigned.
		initStoragePath(context);
		this.context = context;	
	}
	
	/**
	 * If two threads miss the cache at once, both may construct an instance, but putIfAbsent keeps
	 * only the first and both callers get that stored one.
	 */
	public static DataStorage getInstance(Context context, LocalDataMeta meta){
		Assert.notNull(meta);
		DataStorage value = instances.get(meta);
		if (value==null){
			value = new DataStorage(context, meta);
			DataStorage check = instances.putIfAbsent(meta, value);
			if (check!=null){
				value = check;
			}
		}else if (meta.isUserOwner()){
			// Recomputed on a cache hit so a user-owned meta points at the current user's
			// directory after a change of login.
			value.initStoragePath(context);
		}
		return value;
	}
	
	private void initStoragePath(Context context) {
		try{
			StringBuilder builder = null;
			String base;
			if (meta.isUserOwner()){
				RememberedUserAgent uo = RememberedUserAgent.getInstance(context);
				// Tries to restore a remembered login first; if there is still no user, the
				// assertion fails and the catch below turns it into IllegalStateException.
				if (!uo.isLoggedIn()){
					uo.loadLoggedUser();
				}
				Assert.isTrue(uo.isLoggedIn(), "未登录之前不能调用此方法。");
				
				base = FileUtils2.getUserDir(uo.getUser().getUid()).getPath();
				builder = new StringBuilder(base).append(File.separator).append(meta.getDataCode());
			}else{
				base = FileUtils2.getPublicDir().getPath();
				builder = new StringBuilder(base).append(File.separator).append(meta.getDataCode());
			}
			storagePath = builder.toString();
		}catch(Throwable e){
			LogUtil.e(e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
	public boolean deleteAttachment(String processInstanceId, String filekey){
		// Goes through getAttachmentPath, so the process-instance directory is created even when
		// there is no file to delete.
		return FileUtils2.deleteFile(getAttachmentFile(processInstanceId, filekey));
	}
	
	public boolean attachmentExists(String processInstanceId, String filekey){
		Assert.notEmpty(processInstanceId);
		Assert.notEmpty(filekey);
		String secondSubDir = StringUtils.toFileName(processInstanceId);
		String fileName = StringUtils.toFileName(filekey);
		// Builds the same path as getAttachmentPath but creates no directories; it joins with '/'
		// rather than File.separator.
		StringBuilder sb = new StringBuilder(storagePath).append('/').append(secondSubDir).append('/').append(fileName);
		return new File(sb.toString()).exists();
	}
	
	public String  getAttachmentPath(String processInstanceId, String filekey) {
		Assert.notEmpty(processInstanceId);
		Assert.notEmpty(filekey);
		String secondSubDir = StringUtils.toFileName(processInstanceId);
		String fileName = StringUtils.toFileName(filekey);
		StringBuilder sb = new StringBuilder(storagePath).append('/').append(secondSubDir);
		File secondFile = new File(sb.toString());
		// Directory creation runs when the path is missing or exists but is not a directory.
		if (!secondFile.exists() || !secondFile.isDirectory()){
			try {
				FileUtils2.makeDirs(secondFile);
			} catch (IOException e) {
				LogUtil.e(e.getMessage(), e);
				// A failure with storage available gives a generic message; with storage
				// unavailable, the localized "attachment not saved" string is used, which needs
				// the context field to be set.
				if (FileUtils2.isStorageReady()){
					throw new IllegalStateException("创建文件失败", e);
				}else{
					throw new IllegalStateException(context.getString(R.string.message_view_status_attachment_not_saved), e);	
				}
			}
		}
		// Only the parent directory is ensured; the file itself is neither created nor checked.
		sb.append('/').append(fileName);
		return sb.toString();
	}
	
	public String getDataCode() {
		return meta.getDataCode();
	}
	
	public File getAttachmentFile(String processInstanceId, String filekey) {
		return new File(getAttachmentPath(processInstanceId, filekey));
	}

}
