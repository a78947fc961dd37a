/*
 * Base for pulling one kind of data from the server into local storage: subclasses parse responses
 * into local tables and supply the transaction, clearing (prepareSync) and meta-saving hooks.
 * synchronize is the main entry point: it may first wipe expired data, refreshes the session, then
 * picks a whole download, a paged initial download or an incremental update from the meta's kind
 * and stored version. Each step reports progress, completion or errors to an optional
 * ResultCallback as DataDaemonTaskResult objects, and polls a Cancellable task so long loops can
 * stop between requests. Listener and task are read and written under the instance lock.
 * Attachment downloads, existence checks and single-record syncs use the same reporting.
 */
package com.ixmelor.android.daemon;

import android.content.Context;
import android.util.Log;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.MetaUrlRegistry;
import com.ixmelor.android.agents.MetaUrlRegistry.UrlSet;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.ServerResponse;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.LogUtil;
import com.ixmelor.android.util.ViewUtil;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataSyncDaemon {
	
	/**
	 * 空结果
	 */
	protected final static DataDaemonTaskResult emptyResult = new DataDaemonTaskResult();
	/**
	 * 新用户待处理用户联系人
	 */
	private static boolean newContactPending = false;
	
	protected final LocalDataMeta meta;
	protected final UrlSet api;
	protected final DataStorage storage;
	protected final Context context;
	protected Cancellable task;
	private LocalDataAccess settingsTable;
	private ResultCallback listener;
	private static int maxPageSize = 1000;
	private static int downloadedBytes = 0; 
	
	/**
	 * Page size used whenever meta.getPageSize() is zero or negative.
	 */
	protected int defaultPageSize = 512; 
	
	public DataSyncDaemon(Context context, LocalDataMeta meta, ResultCallback listener, Cancellable task){
		this.context = context;
		this.meta = meta;
		this.listener = listener;
		Assert.notNull(context);
		Assert.notNull(meta);
		this.storage = DataStorage.getInstance(context, meta);
		MetaUrlRegistry reg = MetaUrlRegistry.getInstance(context);
		this.api = reg.resolve(meta);
		this.task = task;
		AppDatabaseHelper dbHelper =  AppDatabaseHelper.getInstance(context);
		// Opened with the database password; the shown code uses it only to store the latest app
		// version during initial sync.
		this.settingsTable = new LocalDataAccess(dbHelper.getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
	}
	
	public void setTask(Cancellable task){
		synchronized (this) {
			this.task = task;
		}
	}
	
	public void setListener(ResultCallback listener){
		synchronized (this) {
			this.listener = listener;
		}
	}
	
	public ResultCallback getListener(){
		synchronized (this) {
			return this.listener;
		}
	}
	
	/**
	 * The callback runs while holding this object's lock, so setTask, setListener and isCancelled
	 * from other threads wait until it returns.
	 */
	protected void notifyListener(DataDaemonTaskResult result){
		synchronized (this) {
			if (this.listener!=null){
				this.listener.onResult(result);
			}
		}
	}
	
	protected boolean isCancelled(){
		synchronized (this) {
			return this.task!=null && this.task.isCancelled();
		}
	}
	
	protected DataDaemonTaskResult createResult(LocalDataMeta meta){
		synchronized (this) {
			// Without a listener no new result is allocated; the caller's setters then act on the
			// shared emptyResult.
			return this.listener==null ? emptyResult : new DataDaemonTaskResult(meta);
		}
	}
	
	/**
	 * Streams the file into storage's path plus ".tmp", sending a progress event after each read,
	 * and moves it into place only if not cancelled. Returns true only after a complete,
	 * uncancelled download; every failure is logged, reported and returns false.
	 */
	protected boolean downloadAttachment(String processInstanceId, String fileId){
		InputStream in = null;
		OutputStream w = null;
		File dest = null;
		//编码后的文件名称
		String newname = fileId;
		
		try {
			// URLEncoder writes spaces as '+', which is replaced with %20 to suit a URL path; if
			// encoding throws, the raw id is used.
			newname = URLEncoder.encode(fileId,"utf-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e.getMessage(), e);
		}
		
		String path = api.buildNamedUrl(processInstanceId, newname);
		long sofar = 0;
		
		try{
			RememberedUserAgent.getInstance(context).refreshSession();
			notifyListener(createResult(meta).setStartDownloadAttachment(processInstanceId, fileId, 0L));
			HttpResponse resp = HttpUtil.executeGet(path);
			HttpUtil.checkReturnCode(context, resp);
			in = resp.getEntity().getContent();
			// HttpEntity reports a negative length when it is unknown; the value is passed on to
			// progress events unchanged.
			long total = resp.getEntity().getContentLength();
			String destPath = storage.getAttachmentPath(processInstanceId, fileId);
			File olDestpath = new File(destPath);
			// Writing to a temporary file leaves any earlier copy at the final path untouched
			// until the new download completes.
			dest = new File(destPath+".tmp" );
			w = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			int len;
			// Cancellation is checked before every read; a read returning 0 or -1 ends the loop.
			// Example: a 2500-byte body read in full chunks gives events with sofar 1024, 2048 and
			// 2500.
			while(!isCancelled() && (len = in.read(buf, 0, buf.length))>0){
				w.write(buf, 0, len);
				sofar =+ sofar + len;
				notifyListener(createResult(meta).setAttachmentDownloadProgress(processInstanceId, fileId, total, sofar));
			}
			boolean cancelled = isCancelled();
			if (!cancelled) {
				// Whatever sits at the final path, file or directory, is removed so the move
				// cannot collide with it.
				if (olDestpath.exists()) {
					if (olDestpath.isDirectory()) {
						FileUtils2.deleteDirectory(olDestpath);
					}else {
						FileUtils2.deleteFile(olDestpath);
					}
				}
				FileUtils2.moveFile(dest, olDestpath);
			}
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(w);
			// The streams are closed first so the partial temp file can be deleted.
			if (cancelled) {
				FileUtils2.deleteFile(dest);
			}
			
			if (!cancelled){
				notifyListener(createResult(meta).setCompleteAttachmentDownload(processInstanceId, fileId, sofar));
				return true;
			}else{
				notifyListener(createResult(meta).setCancelAttachmentDownload(processInstanceId, fileId, sofar));
				return false;
			}
		}catch(Throwable e){
			//发生异常后关闭输出输入流并进行清理工作
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(w);
			// dest is still null if the request or status check failed before the temp file was
			// opened, so there is nothing to clean up.
			if (dest  !=null){
				FileUtils2.deleteFile(dest);
			}
			LogUtil.e(e.getMessage(), e);
			notifyListener(createResult(meta).setErrorAttachmentDownload(processInstanceId, fileId, e));
			return false;
		}
	}
	
	public boolean requestAttachment(String processInstanceId, String fileId){
		return downloadAttachment(processInstanceId, fileId);
	}
	
    /**
     * Fetches one record and reports it as a one-of-one incremental step, using the current
     * version for both ends. It succeeds only when processResponse returns exactly 1. A response
     * whose code differs from the meta's is not an error: it finishes with a count of 0.
     */
    protected boolean syncItemById(final String itemId){
        Assert.notEmpty(itemId, "必须传入ID字符串");

        boolean successful = false;
        int reptimes = 0;
        try {
            notifyListener(createResult(this.meta).setDataIncrementalSynchronizing(meta.getVersion(), meta.getVersion(), 1, 1, 1, new Date()));
            ServerResponse response = fetchResponse(api.buildRecordUrl(itemId));
            if (!isCancelled()){
                if (meta.getMessageCode().equals(response.getCode())){
                	reptimes = processResponse(response);;
                    successful = 1==reptimes ? true : false;
                    notifyListener(createResult(this.meta).setDataIncrementalSynchronized(meta.getVersion(), meta.getVersion(), 1, 1, 1, new Date()));
                }
            }

            if (!isCancelled()){
                notifyListener(createResult(this.meta).setCompleteSynchronization(meta.getVersion(), successful ? 1 : 0));
            }else{
                notifyListener(createResult(this.meta).setCancelCompleteCount(0));
            }
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
            notifyListener(createResult(this.meta).setE(e));
        }

        return successful;
    }
	
	public boolean syncItem(String itemId){
		return syncItemById(itemId);
	}
	
	/**
	 * Any non-zero integer from the server means the item exists. On failure it returns false and
	 * sends an error event, so only the listener can tell a failure from absence.
	 */
	protected boolean checkItemExists(String itemId){
		Assert.notEmpty(itemId, "必须传入ID字符串");
		boolean exists = false;
		
		try{
			exists = 0==HttpUtil.fetchInt(api.buildIdUrl(itemId)) ? false : true;
			notifyListener(createResult(meta).setDataItemExisted(itemId, exists));
		}catch(Throwable e){
			LogUtil.e(e.getMessage(), e);
			notifyListener(createResult(meta).setErrorDataItemExisted(itemId, e));
		}
		return exists;
	}

	public boolean isItemExisting(String itemId){
		return checkItemExists(itemId);
	}
	
	/**
	 * 获取元数据信息
	 */
	public ServerResponse fetchLastMetaData() {
		ServerResponse value = null;
		try {
			value = fetchResponse(api.getBaseUrl());
			// The first row's "c" must equal the meta's message code; otherwise the thrown
			// exception is reported as an error, yet the fetched response is still returned.
			if (!value.hasData() || !ViewUtil.deepEquals(meta.getMessageCode(), value.getValueAt(0).getString("c"))) {
				throw new IllegalArgumentException("无返回结果");
			}
			JSONObject info = value.getValueAt(0);
			
			//将版本改为1更好处理
			int version = Integer.parseInt(info.getString("v"));
			// Versions of zero or below are clamped, e.g. "0" or "-3" becomes 1; "t" must parse as
			// an int or the error path is taken.
			version = version <= 0 ? 1 : version;
			String str =info.getString("t");
			int time = Integer.parseInt(str);
			notifyListener(createResult(meta).setLastMetaDataReturned(version, time));
		} catch (Throwable e) {
			LogUtil.e(e.getMessage(), e);
			notifyListener(createResult(this.meta).setErrorLastMetaData(e));
		}
		return value;
	}
	/**
	 * 获取元数据信息
	 */
	public ServerResponse fetchVersionMetaData(int version) {
		ServerResponse value = null;
		try {
			// Same checks as fetchLastMetaData, but for the requested version; the event carries
			// both the requested and the returned version.
			value = fetchResponse(api.buildItemUrl(version));
			if (!value.hasData() || !ViewUtil.deepEquals(meta.getMessageCode(), value.getValueAt(0).getString("c"))) {
				throw new IllegalArgumentException("无返回结果");
			}
			JSONObject info = value.getValueAt(0);
			
			//将版本改为1更好处理
			int vr = Integer.parseInt(info.getString("v"));
			vr = vr <= 0 ? 1 : vr;
			String str =info.getString("t");
			int time = Integer.parseInt(str);
			notifyListener(createResult(meta).setVersionMetaDataReturned(version,vr, time));
		} catch (Throwable e) {
			LogUtil.e(e.getMessage(), e);
			notifyListener(createResult(this.meta).setErrorVersionMetaData(version,e));
		}
		return value;
	}
	
	public int synchronize(){
		
		// Expired data is only reset when a re-init delay is configured. ThirdApp just zeroes its
		// version because syncWholeMeta reloads it anyway; other metas clear local data and the
		// version in one transaction.
		if (meta.getReInitDelay()>0 && meta.isLocalDataExpired()){
			if (LocalDataMeta.ThirdApp.equals(meta)){
				meta.setVersion(0);
				saveMeta();
			}else{
				//如果本地数据超过保持的时长则清空数据库后重新由0开始下载数据
				try{
					// This reset sits outside the try below, so its exceptions reach the caller
					// instead of the listener; finally still ends the transaction.
					beginTransaction();
					prepareSync();
					meta.setVersion(0);
					saveMeta();
					commitTransaction();
				}finally{
					endTransaction();	
				}
			}
			
		}
		// The version is read after the possible reset, so expired data goes down the
		// initial-download path.
		int reptimes = 0, version = meta.getVersion();
		
		try{
			//同步之前必须保证用户已登录
			RememberedUserAgent.getInstance(context).refreshSession();
			// SelfApp leaves reptimes at 0 but still sends a completion event below.
			if (LocalDataMeta.SelfApp.equals(meta)){
				//自身应用不做同步
			}else if (LocalDataMeta.channelInfo.equals(meta)||LocalDataMeta.document.equals(meta)){
				// Channel info and documents are fetched in full on every run, whatever the stored
				// version.
				reptimes = syncDocumentMeta(meta, api);
			}else if (LocalDataMeta.ThirdApp.equals(meta)){
				// ThirdApp downloads only on first run or after a reset to version 0; otherwise
				// nothing is fetched.
				if (version<=0){
					reptimes = syncWholeMeta(meta, api);
				}
			}else{
				if (version<=0){
					reptimes = syncInitData(meta, api);
				} else{
					reptimes = syncUpdatedData(meta, api);
					// -1 means the server version is behind the local one; local data is wiped and
					// fully downloaded again.
					if (reptimes == -1){
						//删除所有数据
						try{
							beginTransaction();
							prepareSync();
							meta.setVersion(0);
							saveMeta();
							commitTransaction();
						}finally{
							endTransaction();	
						}
						//重新进行初始化同步
						reptimes = syncInitData(meta, api);
					}
				}
			}
			if (!isCancelled()){
				notifyListener(createResult(this.meta).setCompleteSynchronization(meta.getVersion(), reptimes));
			}else{
				notifyListener(createResult(this.meta).setCancelCompleteCount(reptimes));
			}
		}catch(Throwable e){
			LogUtil.e(e.getMessage(), e);
			notifyListener(createResult(this.meta).setE(e));
		}
		//新联系人数据同步后清除待处理标志
		if (meta.isNewContact() && newContactPending ) {
			newContactPending = false;
		}
		return reptimes;
	}
	
	/**
	 * 同步整个数据
	 */
	private int syncWholeMeta(LocalDataMeta meta, UrlSet api) throws ClientProtocolException, IllegalStateException, IOException, JSONException {
		int reptimes = 0;
		ServerResponse response = fetchResponse(api.getAllUrl());
		if(response.getCode().equals(meta.getMessageCode())) {
			try{
				beginTransaction();
				prepareSync();
				this.meta.setVersion(0);
				saveMeta();
				commitTransaction();
			}finally{
				endTransaction();	
			}
			try{
				beginTransaction();
				reptimes += processResponse(response);
				commitTransaction();
			}finally{
				endTransaction();	
			}
			meta.setUpdateTime(response.getServerTime());
			meta.setVersion(1);
			saveMeta();
		}
		notifyListener(createResult(this.meta).setDataIncrementalSynchronized(0, 0, 0, 0, 0, null));
		return reptimes;
	}
	
	/**
     * 同步整个ID下的数据
     */
    public void syncDataWithId(String id) {
        try {
            int reptimes = syncMetaWithId(meta, api, id);
            if (!isCancelled()) {
                notifyListener(createResult(meta).setCompleteSynchronizationWithId(reptimes, id));
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
            notifyListener(createResult(meta).setErrorSyncDataWithId(id, e));
        }
    }
	
    /**
     * 同步指定ID下的数据
     */
    private int syncMetaWithId(LocalDataMeta meta, UrlSet api, String id) throws ClientProtocolException, IllegalStateException, IOException, JSONException {
        int reptimes = 0;
        ServerResponse response = fetchResponse(api.buildAppMenuUrl(id));
        if (response.getCode().equals(meta.getMessageCode())) {
            try {
                beginTransaction();
                reptimes += processResponse(response);
                commitTransaction();
            } finally {
                endTransaction();
            }
        }
        return reptimes;
    }
    
    /**
     * 同步文档
     */
    private int syncDocumentMeta(LocalDataMeta meta, UrlSet api) throws ClientProtocolException, IllegalStateException, IOException, JSONException {
    	// Only documents send the extra "synchronized" event before processing; channel info goes
    	// straight to processing.
    	int reptimes = 0;
    	ServerResponse response = fetchResponse(api.getAllUrl());
    	if(response.getCode().equals(meta.getMessageCode())) {
    		if (LocalDataMeta.document.equals(meta)){
				notifyListener(createResult(meta).setDataIncrementalSynchronized(0, 0, 0, 0, 0, null));
    		}
    		try{
				beginTransaction();
				reptimes += processResponse(response);
				commitTransaction();
			}finally{
				endTransaction();	
			}
    	}
    	return reptimes;
    }
		
	protected ServerResponse fetchResponse(String path) throws ClientProtocolException, IOException, IllegalStateException, JSONException{
		return HttpUtil.fetchJsonResponse(path);
	}
	
	/**
	 * 初始化同步
	 */
	private int syncInitData(LocalDataMeta meta, UrlSet api) throws ClientProtocolException, IllegalStateException, IOException, JSONException {
		int reptimes = 0;
		//获取每页的大小
		//如果设置了每页的大小，使用设置的大小，否则使用默认大小
		int pageSize = meta.getPageSize()<=0?defaultPageSize: meta.getPageSize();
		
		//有必要启用断点处理
		if (meta.isInitDataSnapped()){
			LocalDataMeta.DataInitMeta im = meta.getInitMeta();
			int onlineVersion = im.getCount();
			reptimes += syncInitRange(meta, api, im.getVersion2(), onlineVersion, pageSize, im.getFrom(), im.getTime2());
		}else{
           //获取YYCS中各应用的最新版本号      
            if (meta.isAppendClientApp() || meta.isAppendAppCode() || meta.isAppendCcode()){
                ServerResponse response = fetchResponse(api.getAllUrl());
                // The key value must be numeric; a NumberFormatException aborts the sync and is
                // reported by synchronize.
                int onlineVersion = Integer.parseInt(response.getKeyValue());
                if (meta.getDataCode().equals("clientapp")) {
                    //将从云运维同步过来的各应用版本最新的版本号存起来
                    settingsTable.setAppVersionField("CURVER", String.valueOf(onlineVersion));
                }
                //获取各应用的明细
                response = fetchResponse(api.getVersionInfoUrl(onlineVersion));
                if (!isCancelled()&&response.hasData()&&ViewUtil.deepEquals(meta.getMessageCode(), response.getValueAt(0).getString("c"))){
                	int tempVersion = Integer.parseInt(response.getValueAt(0).getString("v"));
                	tempVersion = tempVersion <= 0 ? 1 : tempVersion;
   				 	// maxVersion 1 and from 1 make syncInitRange run once, fetching the whole list
   				 	// in a single request.
   				 	reptimes = syncInitRange(meta, api, tempVersion, 1, pageSize, 1, response.getServerTime());
                }
            }else if (meta.isDocument()||meta.isChannelInfo()){
            	//文档与渠道数据一次性全部同步
            	reptimes = syncInitRange(meta, api, 0, 1, pageSize, 1, fetchResponse(api.getAllUrl()).getServerTime());
          }else{
        	  meta.isNewContact();
          }
		}
		// Skipped on cancel so the snapshot written by syncInitRange still points at the next
		// page.
		if (!isCancelled()){
			meta.finishedInitData();
			saveMeta();
		}
		return reptimes;
	}
	
	/**
	 * Fetches pages from "from" up to maxVersion in steps of pagesize. Each page and the snapshot
	 * of the next start are written in one transaction, so the resume point matches the committed
	 * data. Example: maxVersion 1000, pagesize 512, from 1 requests pages at 1 and 513, then stops
	 * at 1025.
	 */
	private int syncInitRange(LocalDataMeta meta, UrlSet api, int version, int maxVersion, int pagesize, int from, Date dataTime) throws ClientProtocolException, IllegalStateException, IOException, JSONException{
		int temptimes = 0;
		ServerResponse response = null;
		while(maxVersion>0 && from<=maxVersion && !isCancelled()){
			String path="";
			notifyListener(createResult(this.meta).setDataInitiateSynchronizing(version, maxVersion, pagesize, from, dataTime));
			if (meta.isAppendClientApp() || meta.isAppendAppCode() || meta.isAppendCcode()){
				 response = fetchResponse(api.getAllUrl());
			}else{
				if (meta.isDocument()||meta.isChannelInfo()){
					path = api.getAllUrl();
				}else{
					path = api.buildRangeUrl(from, pagesize);
				}
				 response = fetchResponse(path);
			}
			// If cancelled after the fetch, the page is not applied and the loop ends with from
			// unchanged.
			if (!isCancelled()){
				int next;
				try{
					beginTransaction();
					if(response.getCode().equals(meta.getMessageCode())) {
						temptimes += processResponseWithKeys(response, null, null);
						next = from+pagesize;
					}else {
						// A response with a different code aborts the whole sync rather than
						// skipping the page.
						throw new IllegalStateException("无返回结果");
					}
					// On cancellation here commitTransaction is skipped, so whether the page's
					// writes persist depends on the subclass's endTransaction.
					if (!isCancelled()){
						meta.snapInitData(version, maxVersion, next, dataTime);
						saveMeta();
						commitTransaction();
					}
				}finally{
					endTransaction();
				}
				notifyListener(createResult(this.meta).setDataInitiateSynchronized(version, maxVersion, pagesize, from, dataTime));
				from = next;
			}
		}
		return temptimes;
	}
	
	
	/**
	 * Merged-type metas, documents and channel info fetch the updates after maxVersion in one
	 * request; other metas page through buildVersionUrl. syncUpdatedData passes until 1 and from
	 * 1, so one request is made: after it, from becomes 1 plus pagesize, which is past 1.
	 */
	private int syncIncrementalRange(LocalDataMeta meta, UrlSet api, int version, int maxVersion, int until, int pagesize, int from, Date dataTime) throws ClientProtocolException, IllegalStateException, IOException, JSONException{
		int reptimes = 0;
		String responses = null;
		while(until>0 && from <=until && !isCancelled()){
			String path = "";
			notifyListener(createResult(this.meta).setDataIncrementalSynchronizing(version, maxVersion, until, pagesize, from, dataTime));
			if (meta.isAppendClientApp() || meta.isAppendAppCode() || meta.isAppendCcode()||meta.isDocument()||meta.isChannelInfo()){
				path = api.getUpdateUrl(maxVersion);
				responses = HttpUtil.fetchString(path);
			}else{
				path = api.buildVersionUrl(version, from, pagesize);
				responses = HttpUtil.fetchString(path);
			}
			if (!isCancelled()){
				try{
					beginTransaction();
					//通用处理
					reptimes += processPage(responses);
					commitTransaction();
				}finally{
					endTransaction();
				}
				notifyListener(createResult(this.meta).setDataIncrementalSynchronized(version, maxVersion, until, pagesize, from, dataTime));
			}
			from += pagesize;
		}	
		return reptimes;
	}
	/**
	 * 增量更新
	 */
	private int syncUpdatedData(LocalDataMeta meta, UrlSet api) throws ClientProtocolException, IllegalStateException, IOException, JSONException {
		int reptimes = 0;
		//本地版本号
		int lastVersion = meta.getVersion();
		
		Log.e("lastVersion==", ""+ lastVersion);
		//获取的服务器数据的结果
		String response = HttpUtil.fetchString(api.getVersionInfoUrl(lastVersion));
		Log.d("同步数据中Updated",meta.getDataCode() +" Updated");
		JSONObject json = new JSONObject(response);
		if (!isCancelled() && json.optBoolean("result")){
			//服务器版本号
			int serverVersion = json.optInt("versionId");
			//服务器版本号等于本地版本号，不做更新操作
			if (serverVersion==lastVersion) {
				if (LogUtil.isDebugLoggable()){
					LogUtil.d("数据("+meta.toString()+")版本已是最新的");
				}
				return 0;
			//服务器版本号小于本地版本号，需要重新做整理更新
			}else if(serverVersion<lastVersion){
				return -1;
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String updateTimes = json.optString("dateTime");
			Date dataTime = null;
			try {
				// An unparsable date leaves dataTime null; it is still passed on and stored as the
				// update time.
				dataTime = df.parse(updateTimes);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			reptimes = syncIncrementalRange(meta, api, lastVersion, serverVersion, 1, meta.getPageSize()<=0?defaultPageSize:meta.getPageSize(), 1, dataTime);
			// Version and update time are saved only when not cancelled, so a cancelled update is
			// fetched again next time.
			if (!isCancelled()){
				meta.setVersion(serverVersion);
				meta.setUpdateTime(dataTime);
				saveMeta();
			}
		}
		return  reptimes;
	}
	
	
	/**
	 * Subclass hooks. The two process methods return a count that callers add up and report;
	 * begin, commit and end bracket each write, with end always reached in finally. processPage
	 * receives a raw response body, prepareSync clears local data before a full reload, and
	 * saveMeta persists version and snapshot fields.
	 */
	protected abstract int processResponse(ServerResponse response);
	protected abstract int processResponseWithKeys(ServerResponse response, List<String> keys, String createColKey);
	protected abstract void beginTransaction();
	protected abstract void commitTransaction();
	protected abstract void endTransaction();
	protected abstract int processPage(String path);
	protected abstract void saveMeta();
	protected abstract void prepareSync();
}
