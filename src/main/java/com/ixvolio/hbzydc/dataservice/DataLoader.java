/*
 * Fetches report data from the server over HTTP, turns each JSON "info" payload into report model
 * objects, and hands every outcome, success or failure, to a ResultCallback through
 * dispatchResult. The sync methods compare the server's version string with the one stored in the
 * meta. On a change they replace the table rows inside one database transaction and then persist
 * the new version. Favourites are added to or deleted from the server and mirrored in the local
 * FAVREPORT table, and favourite report data can be served from an attachment cache keyed by rid.
 * Each network path first calls ensureAgentReady so a user session is loaded and refreshed. The
 * static cache is shared by all instances, and the task field lets a cancelled task silence
 * callbacks.
 */
package com.ixvolio.hbzydc.dataservice;

import android.content.ContentValues;
import android.content.Context;

import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.MetaUrlRegistry;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.DatabaseUtil;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.daemon.Cancellable;
import com.ixmelor.android.daemon.DataStorage;
import com.ixmelor.android.HttpUtils;
import com.ixvolio.hbzydc.data.AllThinkData;
import com.ixvolio.hbzydc.data.BaseData;
import com.ixvolio.hbzydc.data.CrossUrlBuilder;
import com.ixvolio.hbzydc.data.EntranceData;
import com.ixvolio.hbzydc.data.FinanceData;
import com.ixvolio.hbzydc.data.HeadItem;
import com.ixvolio.hbzydc.data.MarketingData;
import com.ixvolio.hbzydc.data.ProductionData;
import com.ixvolio.hbzydc.data.ReportData;
import com.ixvolio.hbzydc.data.ReportDataFilter;
import com.ixvolio.hbzydc.data.ReportEnter;
import com.ixvolio.hbzydc.data.ReportEntranceFilter;
import com.ixvolio.hbzydc.data.ReportSourceInfo;
import com.ixvolio.hbzydc.data.Reportfilter;
import com.ixvolio.hbzydc.data.SwitchInfo;
import com.ixvolio.hbzydc.data.ThinkData;
import com.ixvolio.hbzydc.data.special.SpecialDataFilter;
import com.ixvolio.hbzydc.db.DataCenterHelper;
import com.ixvolio.hbzydc.utils.UrlConfig;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {

	/**
	 * Shared by every DataLoader and filled only by loadThinkData under the key type + "_" + entry
	 * (for example "saleinfo_e1"). Nothing here removes entries, so a stored list is reused for as
	 * long as the class stays loaded.
	 */
	public static HashMap<String, Object> cache = new HashMap<String, Object>();
	
	private DCDatameta dataMeta;
	private Context context;
	private SQLiteDatabase database;
	/**
	 * Checked by dispatchResult at delivery time; once this task reports cancelled, results are
	 * dropped instead of reaching the listener.
	 */
	private Cancellable task;
	/**
	 * Receives every dispatched result; while it is null, results are silently discarded.
	 */
	private ResultCallback listener;

	/**
	 * Read once in the constructor and used by syncFavReport, deleteFavourite and addFavourite,
	 * while the other requests call baseServerUrl() each time. A base URL change after
	 * construction therefore reaches only the latter group.
	 */
	private String baseUrl = null;

	/**
	 * Storage handle used to look up and read cached favourite responses stored as attachments.
	 */
	private DataStorage daemonClient;
	
	/**
	 * Attachment subdirectory that holds cached favourite report responses, one file per rid.
	 */
	private String favourDir = "favour";
	private String tempDir = "temp";

	/**
	 * Opens the encrypted helper database for writing with the password from ZaltavioSecurity;
	 * this one handle is used for all later reads, writes and transactions of this loader.
	 */
	public DataLoader(Context context, DCDatameta dataMeta, ResultCallback listener) {
		this.dataMeta = dataMeta;
		this.context = context;
		this.database = DataCenterHelper.getInstance(context).getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
		this.listener = listener;
		this.daemonClient = DataStorage.getInstance(context, new LocalDataMeta("datacenter", "", "", "", 0, 1));
		this.baseUrl = UrlConfig.getBaseUrl();
	}

	public ResultCallback getListener() {
		return listener;
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	/**
	 * Must be set before results are dispatched for cancellation to take effect; with no task,
	 * isTaskCancelled reports false.
	 */
	public void setTask(Cancellable task) {
		this.task = task;
	}

	/**
	 * FAVREPORT uses its own request, which always sends the version query; every other meta
	 * builds its URL through buildSyncUrl.
	 */
	public void startSync() {
		if (DCDatameta.FAVREPORT.equals(dataMeta)) {
			syncFavReport();
		} else {
			syncData();
		}
	}

	@SuppressWarnings("unchecked")
	protected void syncFavReport() {
		// Stays 0 when the server answers 304 or repeats the current version, so the completion
		// result then reports zero inserted rows.
		int size = 0;
		String currentVersion = dataMeta.getVersion();

		// Built from the cached baseUrl as base + "/" + name + "?_version=" + version, including
		// the query even when the version is "0", unlike buildSyncUrl.
		StringBuffer requestUrl = new StringBuffer(baseUrl).append("/").append(dataMeta.getName()).append("?_version=").append(dataMeta.getVersion());

		try {
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(HttpUtil.buildHttpGet(HttpUtils.encryptUrl(requestUrl.toString())));
			HttpUtil.checkPermission(context, response);
			int status = response.getStatusLine().getStatusCode();
			// A 304 means the stored data is current; parsing and writing are skipped, and a
			// completion with size 0 is still dispatched.
			if (status != HttpStatus.SC_NOT_MODIFIED) {
				HttpUtil.checkStatusCode(context, status);
				String responseString = IOUtils.toString(response.getEntity().getContent());
				JSONObject jsonObject = new JSONObject(responseString);
				String newVersion = jsonObject.getString("version");

				// Tables are rewritten only when the version differs; an equal version leaves rows
				// and stored version untouched.
				if (!currentVersion.equals(newVersion)) {
					JSONArray columnInfoList = jsonObject.getJSONArray("info");
					// clearTable and insertRows run inside one transaction. If insertRows throws,
					// commitTransaction is skipped and endTransaction rolls the delete back, so
					// the old rows survive.
					beginTransaction();
					try {
						clearTable();
						size = insertRows(columnInfoList);
						commitTransaction();
					} finally {
						endTransaction();
					}
					// Runs only after the transaction ended without an exception, so a failed
					// insert leaves the old version stored and the next sync downloads again.
					saveVersion(newVersion);
				}
			}
			DCDataTaskResult result = newResult().setDataSyncComplete(size);
			dispatchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			DCDataTaskResult result = newResult().setDataSyncError(e);
			dispatchResult(result);
		}
	}

	/**
	 * from server
	 */
	@SuppressWarnings("unchecked")
	protected void syncData() {
		try {
			int size = 0;
			String currentVersion = dataMeta.getVersion();
			// The URL form depends on the meta kind and omits the version query when no version
			// ("0") is stored; see buildSyncUrl.
			String requestUrl = buildSyncUrl();
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(HttpUtil.buildHttpGet(HttpUtils.encryptUrl(requestUrl)));
			HttpUtil.checkPermission(context, response);
			int status = response.getStatusLine().getStatusCode();
			// Same flow as syncFavReport: 304 skips everything, and otherwise the status is
			// checked before the body is read.
			if (status != HttpStatus.SC_NOT_MODIFIED) {
				HttpUtil.checkStatusCode(context, status);
				String responseString = IOUtils.toString(response.getEntity().getContent());
				JSONObject jsonObject = new JSONObject(responseString);
				String newVersion = jsonObject.getString("version");
				if (!currentVersion.equals(newVersion)) {
					JSONArray columnInfoList = jsonObject.getJSONArray("info");
					beginTransaction();
					try {
						// delete old data
						clearTable();
						size = insertRows(columnInfoList);
						commitTransaction();
					} finally {
						endTransaction();
					}
					// Saved only after a successful replace; a failure before this point keeps the
					// old version so the next sync retries.
					saveVersion(newVersion);
				}
			}
			DCDataTaskResult result = newResult().setDataSyncComplete(size);
			dispatchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			DCDataTaskResult result = newResult().setDataSyncError(e);
			dispatchResult(result);
		}
	}

	/**
	 * 获取某个报表的入口数据
	 * 
	 * @param filter
	 */
	public void loadEntrance(ReportEntranceFilter filter) {
		DCDataTaskResult result;
		try {
			String requestUrl = buildEntranceUrl(filter);
			timber.log.Timber.d("getReportDataEnterance entrance:" + requestUrl);
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(HttpUtil.buildHttpGet(HttpUtils.encryptUrl(requestUrl)));
			HttpUtil.checkPermission(context, response);
			int status = response.getStatusLine().getStatusCode();
			// HTTP 400 is mapped to PermissionException before the generic status check runs, so
			// listeners receive that specific error type for it.
			if (400 == status) {
				throw new PermissionException();
			}
			HttpUtil.checkStatusCode(context, status);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			// A missing or non-object "info" gives null here; parseEntrance then fills its fields
			// from the helpers' empty defaults rather than failing on the lookup.
			JSONObject infoObj = this.optJSONObject(new JSONObject(responseString), "info");
			EntranceData data = parseEntrance(infoObj);
			result = newResult().setEntranceTaskComplete(data);
		} catch (Exception e) {
			e.printStackTrace();
			result = newResult().setEntranceTaskingError(e);
		}
		// Exactly one result is dispatched per call, from the success path or the catch block.
		dispatchResult(result);
	}

	/**
	 * 获取报表数据
	 * 
	 * @param filter
	 */
	public void loadGeneralData(ReportDataFilter filter) {
		DCDataTaskResult result;
		ReportData data;
		try {
			// The filter's own URL is appended to the base; the body is parsed with the same
			// parser used for favourite, special and cross data.
			String requestUrl = buildDataUrl(filter);
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(HttpUtil.buildHttpGet(HttpUtils.encryptUrl(requestUrl)));
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			JSONObject dataObj = this.optJSONObject(new JSONObject(responseString), "info");
			data = parseFavData(dataObj);
			result = newResult().setGeneralDataTaskComplete(data);
		} catch (Exception e) {
			e.printStackTrace();
			result = newResult().setGeneralDataTaskError(e);
		}
		dispatchResult(result);
	}

	/**
	 * 请求时可以使用一次性数据，不用把它放在数据库
	 * 
	 * @param filter
	 */
	public void loadEnterSets(ReportEntranceFilter filter) {
		DCDataTaskResult result;
		AllThinkData data;
		try {
			String requestUrl = buildEntranceUrl(filter);
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(HttpUtil.buildHttpGet(HttpUtils.encryptUrl(requestUrl)));
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			JSONObject reportdataObj = this.optJSONObject(new JSONObject(responseString), "info");
			data = parseEnterSets(reportdataObj);
			result = newResult().setEntranceTaskComplete(data);
		} catch (Exception e) {
			e.printStackTrace();
			result = newResult().setEntranceTaskingError(e);
		}
		dispatchResult(result);
	}

	/**
	 * url is a path appended to the current base. When an attachment exists for rid, the file
	 * content replaces the network call.
	 */
	public void loadFavourData(String url, String rid) {
		DCDataTaskResult result;
		ReportData data;
		String mUrl = this.baseServerUrl() + url;
		try {
			String responseString;
			boolean isCached = false;
			// Only reads the cache; this method does not write the downloaded response into it.
			if (cacheExists(rid)) {
				// 有缓存
				responseString = readCacheFile(rid);
				isCached = true;
			} else {
				this.ensureAgentReady();
				HttpResponse response = HttpUtil.execute2(HttpUtil.buildHttpGet(HttpUtils.encryptUrl(mUrl)));
				HttpUtil.checkReturnCode(context, response);
				responseString = IOUtils.toString(response.getEntity().getContent());
			}
			JSONObject dataObj = this.optJSONObject(new JSONObject(responseString), "info");
			data = parseFavData(dataObj);
			// Tells the receiver whether the data came from the cache (true) or from the network
			// (false).
			data.loaded = isCached; // 是否读的缓存
			result = newResult().setFavourDataTaskComplete(data);
			dispatchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			result = newResult().setFavourDataTaskError(e);
			dispatchResult(result);
		}
	}

	/**
	 * Joins the lines with no separator, which keeps JSON valid since line breaks are only
	 * whitespace between tokens. On a read error it returns whatever was read so far, possibly an
	 * empty string, which makes the JSONObject constructor in loadFavourData throw and produce a
	 * favourite error result.
	 */
	private String readCacheFile(String rid) {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(this.daemonClient.getAttachmentPath(favourDir, rid)));
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(reader);
		}
		return buffer.toString();
	}

	/**
	 * Looks only in the favour subdirectory, keyed by the report id.
	 */
	private boolean cacheExists(String rid) {
		return this.daemonClient.attachmentExists(this.favourDir, rid);
	}

	/**
	 * With a null filter the cross-measure list is requested; otherwise the path is
	 * /measures/objectId/viewId.
	 */
	public void loadMeasures(ReportEntranceFilter filter) {
		DCDataTaskResult result;
		try {
			String requestUrl = buildMeasuresUrl(filter);
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(HttpUtil.buildHttpGet(HttpUtils.encryptUrl(requestUrl)));
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			// If "info" is absent this is null and the length() call below throws, which the catch
			// turns into a measure error result.
			JSONArray infoArray = this.optJSONArray(new JSONObject(responseString), "info");
			int total = infoArray.length();
			List<BaseData> measures = new ArrayList<BaseData>(total);
			for (int i = 0; i < total; i++) {
				JSONObject tmpObj = this.getJSONObjectAt(infoArray, i);
				// Entries that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				if (tmpObj != null) {
					BaseData item = new BaseData();
					// The server's "name" becomes the measure id and "caption" its display name.
					item.id = this.optString(tmpObj, "name");
					item.name = this.optString(tmpObj, "caption");
					measures.add(item);
				}
			}
			result = newResult().setGetMeasureTaskComplete(measures);
		} catch (Exception e) {
			e.printStackTrace();
			result = newResult().setGetMeasureTaskError(e);
		}
		dispatchResult(result);
	}

	/**
	 * rids is a comma-separated id list posted as a form field; the local table is changed only
	 * after the server answers 200.
	 */
	public void deleteFavourite(String rids) {
		DCDataTaskResult result;
		// Posted to the plain URL; unlike the GET requests here, it is not passed through
		// encryptUrl.
		String mUrl = baseUrl + "/favreport/delete";
		try {
			this.ensureAgentReady();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("rids", rids));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			HttpResponse response = HttpUtil.execute2(HttpUtil.buildHttpPost(mUrl, entity));
			HttpUtil.checkPermission(context, response);
			int status = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == status) {
				String[] ridArr = rids.split(",");
				// With more than one id the whole FAVREPORT table is cleared rather than the
				// listed rows; "a,b" deletes every row, while "a" deletes only the row with RID
				// "a".
				if (ridArr.length > 1) {
					database.delete(DCDatameta.FAVREPORT.getTableName(), null, null);
				} else {
					database.delete(DCDatameta.FAVREPORT.getTableName(), "RID = ? ", new String[] { rids });
				}
				result = newResult().setDeleteFavTaskComplete(rids);
			} else {
				// Any status other than 200 becomes an error; the error result still carries rids
				// so the receiver knows which deletion failed.
				throw new IllegalStateException("删除错误");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = newResult().setDeleteFavTaskError(e, rids);
		}
		dispatchResult(result);
	}

	/**
	 * Posts the favourite's settings to the server; on success the server-assigned id is written
	 * back into data.rid and the row is stored locally.
	 */
	public void addFavourite(ReportDataFilter data) {
		DCDataTaskResult result;
		String mUrl = this.baseUrl + "/favreport";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// rid is sent only when it has text, so a filter without one is posted with no rid
			// field.
			if (StringUtils.hasText(data.rid)) {
				params.add(new BasicNameValuePair("rid", data.rid));
			}
			params.add(new BasicNameValuePair("title", data.title));
			params.add(new BasicNameValuePair("objectId", data.objectId));
			params.add(new BasicNameValuePair("viewId", data.viewId));
			params.add(new BasicNameValuePair("entersetId", data.entersetId));
			// Numeric fields are turned into strings by concatenation, since form values are text.
			params.add(new BasicNameValuePair("pageCount", data.pageCount + ""));
			params.add(new BasicNameValuePair("pageIndex", data.pageIndex + ""));
			params.add(new BasicNameValuePair("sorttarget", data.sorttarget));
			params.add(new BasicNameValuePair("filterinfo", data.filterinfo));
			params.add(new BasicNameValuePair("sfield", data.getSfieldString()));
			params.add(new BasicNameValuePair("measures", data.measures));
			params.add(new BasicNameValuePair("drillsMap", data.getDrillaMapString()));
			params.add(new BasicNameValuePair("switchInfo", data.swithcInfo));
			params.add(new BasicNameValuePair("preenterid", data.preenterid));
			params.add(new BasicNameValuePair("selectobjectvalue", data.selectobjectvalueUnencode));
			params.add(new BasicNameValuePair("isHome", data.isHome + ""));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			// 登陆
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(HttpUtil.buildHttpPost(mUrl, entity));
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			JSONObject jsonObject = new JSONObject(responseString);
			String code = jsonObject.getString("code");
			// Only a code of exactly "OK" counts as success; anything else, or a missing "favid",
			// turns into an error result and nothing is saved locally.
			if ("OK".equals(code)) {
				String rid = jsonObject.getString("favid");
				data.rid = rid;
				saveFavourite(data);
				result = newResult().setAddFavTaskComplete();
			} else {
				throw new IllegalArgumentException("服务器收藏出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = newResult().setAddFavTaskError(e);
		}
		dispatchResult(result);
	}

	/***
	 * 获取特别关注的入口插件
	 * 
	 * @param special
	 */
	public void loadSpecialEntrance(String special) {
		String url = this.baseServerUrl() + "/reportspecial/" + special + "/entrance";
		HttpGet httpGet = HttpUtil.buildHttpGet(HttpUtils.encryptUrl(url));
		try {
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(httpGet);
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			JSONObject tmpObj = this.optJSONObject(new JSONObject(responseString), "info");
			EntranceData data = parseEntrance(tmpObj);
			DCDataTaskResult result = newResult().setCompleteGetSecialEntranceTask(data);
			dispatchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			DCDataTaskResult result = newResult().setErrorGetSecialEntranceTask(e);
			dispatchResult(result);
		}
	}

	/***
	 * 特别关注数据
	 * 
	 * @param data
	 */
	public void loadSpecialData(SpecialDataFilter data) {
		// The filter supplies a path, which is appended to the current base; the body is parsed
		// like favourite data.
		String url = this.baseServerUrl() + data.getUrl();
		HttpGet httpGet = HttpUtil.buildHttpGet(HttpUtils.encryptUrl(url));
		try {
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(httpGet);
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			JSONObject tmpObj = this.optJSONObject(new JSONObject(responseString), "info");
			ReportData reportData = parseFavData(tmpObj);
			DCDataTaskResult result = newResult().setCompleteGetSecialTask(reportData);
			dispatchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			DCDataTaskResult result = newResult().setErrorGetSecialTask(e);
			dispatchResult(result);
		}
	}

	/**
	 * Fetches the cross-analysis entrance from a fixed path and parses it like a report entrance.
	 */
	public void loadCrossEntrance() {
		String url = this.baseServerUrl() + "/cross/entrance";
		HttpGet httpGet = HttpUtil.buildHttpGet(HttpUtils.encryptUrl(url));
		try {
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(httpGet);
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			JSONObject tmpObj = this.optJSONObject(new JSONObject(responseString), "info");
			EntranceData data = parseEntrance(tmpObj);
			DCDataTaskResult result = newResult().setCompleteGetCrossEntranceTask(data);
			dispatchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			DCDataTaskResult result = newResult().setErrorGetCrossEntranceTask(e);
			dispatchResult(result);
		}
	}

	/**
	 * The builder supplies the path; the response is parsed into ReportData by parseFavData.
	 */
	public void loadCrossData(CrossUrlBuilder urlBuilder) {
		String url = this.baseServerUrl() + urlBuilder.buildUrl();
		HttpGet httpGet = HttpUtil.buildHttpGet(HttpUtils.encryptUrl(url));
		try {
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(httpGet);
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			JSONObject tmpObj = this.optJSONObject(new JSONObject(responseString), "info");
			ReportData reportData = parseFavData(tmpObj);
			DCDataTaskResult result = newResult().setCompleteGetCrossDataTask(reportData);
			dispatchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			DCDataTaskResult result = newResult().setErrorGetCrossDataTask(e);
			dispatchResult(result);
		}
	}

	/**
	 * Reads UrlConfig on every call, so these requests follow any base URL change made after
	 * construction.
	 */
	private String baseServerUrl() {
		return UrlConfig.getBaseUrl();
	}

	/**
	 * type selects both the path and the parser; a type other than the three known ones yields
	 * null data inside a completion result.
	 */
	public void loadOverview(String type) {
		String url = this.baseServerUrl() + "/overview/" + type;
		HttpGet httpGet = HttpUtil.buildHttpGet(HttpUtils.encryptUrl(url));
		try {
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(httpGet);
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			JSONObject tmpObj = this.optJSONObject(new JSONObject(responseString), "info");
			Object data = parseOverview(type, tmpObj);
			DCDataTaskResult result = newResult().setCompleteGetOverviewTask(data);
			dispatchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			DCDataTaskResult result = newResult().setErrorGetOverviewTask(e);
			dispatchResult(result);
		}
	}

	public void loadThinkData(String type, String entry) {
		// 获取智能分析方法
		String url = this.baseServerUrl() + "/overview/think/" + type + "/" + entry;
		// An earlier successful call for the same type and entry is answered from the static cache
		// with no network request.
		String key = type + "_" + entry;
		if(cache.get(key) != null){
			DCDataTaskResult result = newResult().setCompleteGetThinkDataTask(cache.get(key));
			dispatchResult(result);
			return;
		}
		HttpGet httpGet = HttpUtil.buildHttpGet(HttpUtils.encryptUrl(url));
		try {
			this.ensureAgentReady();
			HttpResponse response = HttpUtil.execute2(httpGet);
			HttpUtil.checkReturnCode(context, response);
			String responseString = IOUtils.toString(response.getEntity().getContent());
			JSONArray tmpObj = this.optJSONArray(new JSONObject(responseString), "info");
			ArrayList<ThinkData> data = parseThinkData(tmpObj);
			// An empty or missing "info" array parses to null and is stored as null, so the check
			// above misses and the next call downloads again.
			cache.put(key, data);
			DCDataTaskResult result = newResult().setCompleteGetThinkDataTask(data);
			dispatchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			DCDataTaskResult result = newResult().setErrorGetOverviewTask(e);
			dispatchResult(result);
		}
	}
	
	/**
	 * Returns null for a null or empty array. A non-object entry still produces a ThinkData whose
	 * fields are all empty strings, because optString returns "" for a null object.
	 */
	private ArrayList<ThinkData> parseThinkData(JSONArray object) {
		if (object == null || object.length() <= 0)
			return null;
		int total = object.length();
		ArrayList<ThinkData> list = new ArrayList<ThinkData>(total);
		for (int i = 0; i < total; i++) {
			JSONObject tmpObj = getJSONObjectAt(object, i);
			ThinkData item = new ThinkData();
			item.title = optString(tmpObj, "title");
			item.enterId = optString(tmpObj, "enterid");
			item.filterValue = optString(tmpObj, "filtervalue");
			item.objectId = optString(tmpObj, "objectid");
			item.selectrows = optString(tmpObj, "selectrows");
			item.viewId = optString(tmpObj, "viewid");
			item.viewtype = optString(tmpObj, "viewtype");
			item.linkagetable = optString(tmpObj, "linkagetable");
			list.add(item);
		}
		return list;
	}
	/**
	 * Maps "saleinfo" to marketing, "outputinfo" to production and "financeinfo" to finance data;
	 * any other type gives null.
	 */
	private Object parseOverview(String type, JSONObject obj) {
		if ("saleinfo".equals(type)) {
			return parseMarketing(obj);
		} else if ("outputinfo".equals(type)) {
			return parseProduction(obj);
		} else if ("financeinfo".equals(type)) {
			return parseFinance(obj);
		}
		return null;
	}

	/**
	 * Reads year and month sale lists directly and the day sales as an object whose keys are
	 * sorted and each parsed into its own list.
	 */
	private MarketingData parseMarketing(JSONObject obj) {
		if (obj == null)
			return null;

		MarketingData data = new MarketingData();
		data.hnindustrysaletitle = optString(obj, "hnindustrysaletitle");
		JSONArray tmpArray;
		JSONObject tmpObj;
		tmpArray = optJSONArray(obj, "yearsaleinfo");
		data.yearsaleinfo = parseSaleItems(tmpArray);
		tmpArray = optJSONArray(obj, "monthsaleinfo");
		data.monthsaleinfo = parseSaleItems(tmpArray);

		tmpObj = optJSONObject(obj, "daysaleinfo");
		if (tmpObj != null) {
			// names() is null for an empty object, which leaves daysaleinfoKey null and
			// daysaleinfo unset.
			data.daysaleinfoKey = toStringArray(tmpObj.names());
			if (data.daysaleinfoKey != null) {
				// Sorts the day keys in descending string order by negating compareTo; keys "01",
				// "15", "08" become "15", "08", "01".
				Arrays.sort(data.daysaleinfoKey, new Comparator<Object>() {

					@Override
					public int compare(Object o1, Object o2) {
						return reverseCompare((String) o1, (String) o2);
					}

					public int reverseCompare(String o1, String o2) {
						return -o1.compareTo(o2);
					}
				});
			}
			if (data.daysaleinfoKey != null && data.daysaleinfoKey.length > 0) {
				data.daysaleinfo = new HashMap<String, ArrayList<MarketingData.SaleRecord>>(data.daysaleinfoKey.length);
				for (String key : data.daysaleinfoKey) {
					tmpArray = optJSONArray(tmpObj, key);
					data.daysaleinfo.put(key, parseSaleItems(tmpArray));
				}
			}
		}
		return data;
	}

	/**
	 * Keeps the raw "value" text as code and its parsed number as amount; text that cannot be
	 * parsed gives an amount of 0.
	 */
	private ArrayList<MarketingData.SaleRecord> parseSaleItems(JSONArray object) {
		if (object == null || object.length() <= 0)
			return null;
		int total = object.length();
		ArrayList<MarketingData.SaleRecord> result = new ArrayList<MarketingData.SaleRecord>(total);
		for (int i = 0; i < total; i++) {
			JSONObject tmpObj = getJSONObjectAt(object, i);
			MarketingData.SaleRecord item = new MarketingData.SaleRecord();
			item.caption = optString(tmpObj, "caption");
			item.title = optString(tmpObj, "name");
			item.code = optString(tmpObj, "value");
			item.amount = parseDouble(item.code);
			item.rank = optInt(tmpObj, "type");
			result.add(item);
		}
		return result;
	}

	/**
	 * Only the first element of "produceinfo" is read. A null object, a missing or empty array, or
	 * a non-object first element all return null.
	 */
	private ProductionData parseProduction(JSONObject obj) {
		if (obj != null) {
			ProductionData data = new ProductionData();
			data.title = optString(obj, "hnindustryproducetitle");
			JSONArray infoArray = optJSONArray(obj, "produceinfo");
			JSONObject item = getJSONObjectAt(infoArray, 0);
			if (item != null) {
				data.allocation = optString(item, "allocation");
				data.allocationcaption = optString(item, "allocationcaption");
				data.caption = optString(item, "caption");
				data.date = optString(item, "date");
				data.name = optString(item, "name");
				data.yield = optString(item, "yield");
				data.yieldcaption = optString(item, "yieldcaption");
				return data;
			}
		}
		return null;
	}

	/**
	 * Builds a map from the year and month titles to their record lists, plus a key array giving
	 * display order: year first, then month.
	 */
	private FinanceData parseFinance(JSONObject obj) {
		if (obj != null) {
			FinanceData data = new FinanceData();
			data.title = optString(obj, "hnindustryfinancetitle");

			ArrayList<FinanceData.FinanceRecord> year = parseFinanceItems(optJSONArray(obj, "yearfinanceinfo"));
			ArrayList<FinanceData.FinanceRecord> month = parseFinanceItems(optJSONArray(obj, "monthfinanceinfo"));

			String yeartitle = optString(obj, "hnindustryfinanceyeartitle");
			String monthtitle = optString(obj, "hnindustryfinancemonthtitle");

			HashMap<String, ArrayList<FinanceData.FinanceRecord>> items = new HashMap<String, ArrayList<FinanceData.FinanceRecord>>();
			// The map is filled with the raw titles before the "null" check, so a title that
			// arrived as JSON null is still stored under the key "null". When both titles are
			// equal, the year list overwrites the month list.
			items.put(monthtitle, month);
			items.put(yeartitle, year);
			// optString turns a JSON null into the text "null", so that text is treated as an
			// absent title. A missing key yields "" instead, which is kept as a title.
			if ("null".equals(yeartitle)) {
				yeartitle = null;
			}
			if ("null".equals(monthtitle)) {
				monthtitle = null;
			}
			ArrayList<String> titles = new ArrayList<String>();
			if (yeartitle != null) {
				titles.add(yeartitle);
			}
			if (monthtitle != null) {
				titles.add(monthtitle);
			}

			// For yeartitle "Y" and monthtitle "null" the keys are ["Y"], while the map holds both
			// "Y" and "null".
			String[] itemKeys = new String[titles.size()];
			titles.toArray(itemKeys);

			data.financeInfos = items;
			data.financeInfosKeys = itemKeys;
			return data;
		}
		return null;
	}

	/**
	 * Returns null for a null or empty array; non-object entries are skipped.
	 */
	private ArrayList<FinanceData.FinanceRecord> parseFinanceItems(JSONArray object) {
		if (object == null || object.length() <= 0)
			return null;
		int total = object.length();
		ArrayList<FinanceData.FinanceRecord> records = new ArrayList<FinanceData.FinanceRecord>(total);
		for (int i = 0; i < total; i++) {
			JSONObject tmpObj = getJSONObjectAt(object, i);
			if (tmpObj != null) {
				FinanceData.FinanceRecord item = new FinanceData.FinanceRecord();
				item.boxIncome = optString(tmpObj, "boxincome");
				item.boxTaxCaption = optString(tmpObj, "boxtaxcaption");
				item.boxTax = optString(tmpObj, "boxtax");
				item.boxIncomeCaption = optString(tmpObj, "boxincomecaption");
				item.caption = optString(tmpObj, "caption");
				item.date = optString(tmpObj, "date");
				item.name = optString(tmpObj, "name");
				item.profit = optString(tmpObj, "profit");
				item.profitCaption = optString(tmpObj, "profitcaption");
				item.tax = optString(tmpObj, "tax");
				item.taxCaption = optString(tmpObj, "taxcaption");
				records.add(item);
			}
		}
		return records;
	}

	/**
	 * The helpers' empty defaults apply when keys are missing, so fields not sent by the server
	 * come out as "" or null lists.
	 */
	private EntranceData parseEntrance(JSONObject obj) {
		EntranceData data = new EntranceData();
		data.reportSourceInfo = parseSourceInfo(obj);

		data.reportfilters = parseFilters(obj);
		// Called once reportfilters has been assigned.
		data.setDefaultValueToServer();

		data.switchInfos = parseSwitchInfos(obj, "switchinfosets");
		data.switchUnits = parseSwitchInfos(obj, "reportunit");
		data.reportEnters = parseReportEnters(obj);
		data.crossdims = parseCrossDims(obj);
		data.reportobjectvalue = optString(obj, "reportobjectvalue");
		data.selectrows = optString(obj, "selectrows");
		data.defaultObjectId = optString(obj, "reportdefaultobjectid");
		data.defaultViewId = optString(obj, "reportdefaultviewid");
		// parseReportEnters never returns null, so this size check is safe; the first enter's name
		// becomes the default entrance id.
		if (data.reportEnters.size() > 0) {
			data.entranceId = data.reportEnters.get(0).name;
		}
		return data;
	}

	/**
	 * The report id is taken from "title", and "reportunit" is read twice: as plain text for the
	 * subtitle and as a switch list.
	 */
	private ReportData parseFavData(JSONObject obj) {
		ReportData data = new ReportData();
		data.id = optString(obj, "title");
		data.type = optString(obj, "type");
		data.enters = parseReportEnters(obj);
		data.subtitle = optString(obj, "reportunit");
		data.switches = parseSwitchInfos(obj, "reportunit");
		data.note = optString(obj, "sortmeasures");
		data.sourceInfo = parseSourceInfo(obj);
		// Passes data so parseHeads can also store the filtered top-level head items on it.
		data.rows = parseHeads(obj, data);
		data.matrix = parseRows(obj);

		return data;
	}

	/**
	 * Each of the three lists is null when its key is missing or empty.
	 */
	private AllThinkData parseEnterSets(JSONObject obj) {
		JSONArray titleEntersets = optJSONArray(obj, "titleentersets");
		JSONArray totalEntersets = optJSONArray(obj, "totalentersets");
		JSONArray selectEntersets = optJSONArray(obj, "selectentersets");
		AllThinkData data = new AllThinkData();
		data.titleEntersets = parseThinkItems(titleEntersets);
		data.totalEntersets = parseThinkItems(totalEntersets);
		data.selectEntersets = parseThinkItems(selectEntersets);
		return data;
	}

	/**
	 * Uses a different key mapping from parseThinkData: "thinkcaption" becomes the title and
	 * "name" the enter id.
	 */
	private ArrayList<ThinkData> parseThinkItems(JSONArray object) {
		if (object == null || object.length() <= 0)
			return null;
		int total = object.length();
		ArrayList<ThinkData> list = new ArrayList<ThinkData>(total);
		for (int i = 0; i < total; i++) {
			JSONObject tmpObj = getJSONObjectAt(object, i);
			ThinkData item = new ThinkData();
			item.title = optString(tmpObj, "thinkcaption");
			item.enterId = optString(tmpObj, "name");
			item.linkagetable = optString(tmpObj, "linkagetable");
			item.viewtype = optString(tmpObj, "viewtype");
			item.selectrows = optString(tmpObj, "selectrows");
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Always returns an object; a missing "reportsourcetimeinfo" leaves every string empty before
	 * setUpdateTime runs.
	 */
	private ReportSourceInfo parseSourceInfo(JSONObject obj) {
		ReportSourceInfo sourceInfo = new ReportSourceInfo();
		JSONObject tmpObj = optJSONObject(obj, "reportsourcetimeinfo");
		String temp = optString(tmpObj, "type");
		String updatetime = optString(tmpObj, "updatetime");
		sourceInfo.dataFormatType = temp;
		sourceInfo.updateTimeStr = updatetime;
		sourceInfo.dsSourceName = optString(tmpObj, "sourcename");
		sourceInfo.setUpdateTime();
		return sourceInfo;
	}

	/**
	 * Returns null for a missing or empty list; otherwise the filters are sorted by Reportfilter's
	 * own ordering after all are read.
	 */
	private ArrayList<Reportfilter> parseFilters(JSONObject obj) {
		JSONArray filters = optJSONArray(obj, "reportfilters");
		if (filters != null) {
			int total = filters.length();
			if (total > 0) {
				ArrayList<Reportfilter> result = new ArrayList<Reportfilter>(total);
				for (int i = 0; i < total; i++) {
					JSONObject tmpObj = getJSONObjectAt(filters, i);
					Reportfilter item = new Reportfilter();
					item.filterId = optString(tmpObj, "filterid");
					item.orderNum = optInt(tmpObj, "ordernum");
					item.serverDefaultValue = optString(tmpObj, "defaultvalue");
					result.add(item);
					// setMaps is called after the add; the list holds the same object, so the work
					// still applies to the stored item.
					item.setMaps();
				}
				Collections.sort(result);
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns an empty list rather than null when "reportentersets" is missing or empty, which
	 * parseEntrance relies on.
	 */
	private ArrayList<ReportEnter> parseReportEnters(JSONObject obj) {
		JSONArray jsonArray = optJSONArray(obj, "reportentersets");
		ArrayList<ReportEnter> enters = new ArrayList<ReportEnter>();

		if (jsonArray != null) {
			int total = jsonArray.length();
			if (total > 0) {
				for (int i = 0; i < total; i++) {
					JSONObject tmpObj = getJSONObjectAt(jsonArray, i);
					if (tmpObj != null) {
						ReportEnter enter = new ReportEnter();
						enter.caption = optString(tmpObj, "caption");
						enter.name = optString(tmpObj, "name");
						enter.linkagetable = optString(tmpObj, "linkagetable");
						enter.viewType = optString(tmpObj, "viewtype");
						enter.thinkcaption = optString(tmpObj, "thinkcaption");
						enter.selectrows = optString(tmpObj, "selectrows");
						enters.add(enter);
					}
				}
			}
		}

		return enters;
	}

	/**
	 * Returns null for a missing or empty list; "type" becomes the dimension type, defaulting to
	 * 0.
	 */
	private ArrayList<BaseData> parseCrossDims(JSONObject obj) {
		JSONArray jsonlist = optJSONArray(obj, "crossdim");
		if (jsonlist != null) {
			int total = jsonlist.length();
			if (total > 0) {
				ArrayList<BaseData> enters = new ArrayList<BaseData>(total);
				for (int i = 0; i < total; i++) {
					JSONObject tmpObj = getJSONObjectAt(jsonlist, i);
					if (tmpObj != null) {
						BaseData item = new BaseData();
						item.id = this.optString(tmpObj, "name");
						item.name = this.optString(tmpObj, "caption");
						item.dimType = this.optInt(tmpObj, "type");
						enters.add(item);
					}
				}
				return enters;
			}
		}
		return null;
	}

	/**
	 * Parses switch options under the given key; returns null when the list is missing or empty,
	 * and a missing "isselected" counts as false.
	 */
	private ArrayList<SwitchInfo> parseSwitchInfos(JSONObject obj, String name) {
		JSONArray infos = optJSONArray(obj, name);
		if (infos != null) {
			int total = infos.length();
			if (total > 0) {
				ArrayList<SwitchInfo> list = new ArrayList<SwitchInfo>(total);
				for (int i = 0; i < total; i++) {
					JSONObject tmpObj = getJSONObjectAt(infos, i);
					if (tmpObj != null) {
						SwitchInfo switchinfo = new SwitchInfo();
						switchinfo.caption = optString(tmpObj, "caption");
						switchinfo.type = optString(tmpObj, "type");
						switchinfo.value = optString(tmpObj, "value");
						switchinfo.isSelect = optBoolean(tmpObj, "isselected");
						list.add(switchinfo);
					}
				}
				return list;
			}
		}
		return null;
	}

	/**
	 * Never returns null: a null object, a blank key or a missing key all give "". A JSON null
	 * value comes back as the text "null".
	 */
	private String optString(JSONObject obj, String key) {
		if (obj == null || !StringUtils.hasText(key)) {
			return "";
		}

		try {
			return obj.getString(key);
		} catch (JSONException e) {
			
		}
		return "";
	}

	/**
	 * Defaults to false for a null object, a blank key, a missing key or a non-boolean value.
	 */
	private boolean optBoolean(JSONObject obj, String key) {
		if (obj == null || !StringUtils.hasText(key)) {
			return false;
		}

		try {
			return obj.getBoolean(key);
		} catch (JSONException e) {
			
		}
		return false;
	}

	/**
	 * Defaults to 0 for a null object, a blank key, a missing key or a value that cannot be read
	 * as an int.
	 */
	private int optInt(JSONObject obj, String key) {
		if (obj == null || !StringUtils.hasText(key)) {
			return 0;
		}

		try {
			return obj.getInt(key);
		} catch (JSONException e) {
			
		}
		return 0;
	}

	/**
	 * Returns null for a missing key or a value that is not an object, so callers must null-check
	 * the result.
	 */
	private JSONObject optJSONObject(JSONObject obj, String key) {
		if (obj == null || !StringUtils.hasText(key)) {
			return null;
		}

		try {
			return obj.getJSONObject(key);
		} catch (JSONException e) {
			
		}

		return null;
	}

	/**
	 * An index at or past the end, or an element that is not an object, yields null.
	 */
	private JSONObject getJSONObjectAt(JSONArray array, int index) {
		if (array == null || array.length() <= index) {
			return null;
		}

		try {
			return array.getJSONObject(index);
		} catch (JSONException e) {
			
		}

		return null;
	}

	/**
	 * Catches every exception type, not only JSONException, and returns null in all those cases.
	 */
	private JSONArray optJSONArray(JSONObject obj, String key) {
		if (obj == null || !StringUtils.hasText(key)) {
			return null;
		}

		try {
			return obj.getJSONArray(key);
		} catch (Exception e) {
			
		}

		return null;
	}

	/**
	 * Used by parseHeads for the nested head rows; an out-of-range index or a non-array element
	 * gives null.
	 */
	private JSONArray getJSONArrayAt(JSONArray array, int index) {
		if (array == null || array.length() <= index) {
			return null;
		}
		try {
			return array.getJSONArray(index);
		} catch (JSONException e) {
			
		}
		return null;
	}

	/**
	 * Returns null for a null or empty array; an element that cannot be read as a string leaves
	 * its slot null.
	 */
	private String[] toStringArray(JSONArray array) {
		if (array != null) {
			int total = array.length();
			if (total > 0) {
				String[] results = new String[total];
				for (int i = 0; i < total; i++) {
					try {
						results[i] = array.getString(i);
					} catch (JSONException e) {
						
					}
				}
				return results;
			}
		}
		return null;
	}

	/**
	 * The first head row holds the top-level columns. Each later item is attached as a child of
	 * the first-row item whose id equals its pid, and items whose parent is not found there are
	 * dropped.
	 */
	private ArrayList<HeadItem> parseHeads(JSONObject obj, ReportData data) {
		JSONArray matrix = optJSONArray(obj, "head");
		if (matrix == null || matrix.length() == 0) {
			return null;
		}
		int total = matrix.length();
		ArrayList<HeadItem> headResult = new ArrayList<HeadItem>(total);

		ArrayList<HeadItem> filterItems = new ArrayList<HeadItem>();

		HashMap<String, HeadItem> headmap = new HashMap<String, HeadItem>(total);
		for (int i = 0; i < total; i++) {
			JSONArray row = this.getJSONArrayAt(matrix, i);
			// An empty or non-array row stops the whole scan, so any rows after it are ignored.
			if (row == null || row.length() == 0)
				break;
			int rowNum = row.length();
			for (int j = 0; j < rowNum; j++) {
				JSONObject tmpObj = getJSONObjectAt(row, j);
				// A non-object cell ends that row early; the remaining cells of the row are not
				// read.
				if (tmpObj == null)
					break;
				HeadItem item = new HeadItem();
				item.id = optString(tmpObj, "id");
				item.pid = optString(tmpObj, "pid");
				item.caption = optString(tmpObj, "caption");
				item.name = optString(tmpObj, "name");
				item.action = optString(tmpObj, "action");
				item.orderable = optBoolean(tmpObj, "orderable");
				item.visible = optBoolean(tmpObj, "visiable");
				if (i == 0) {
					headResult.add(item);
					// Only first-row items are indexed, so a third-row item whose pid names a
					// second-row item finds no parent and is discarded. With a duplicate id the
					// later item wins the map slot, though both stay in headResult.
					headmap.put(item.id, item);
					// Ids starting with "_" are kept as columns but left out of the items handed
					// to data.setItems.
					if (!item.id.startsWith("_")) {
						filterItems.add(item);
					}
				} else {
					HeadItem pitem = headmap.get(item.pid);
					if (pitem != null) {
						if (pitem.children == null) {
							pitem.children = new ArrayList<HeadItem>();
						}
						pitem.children.add(item);
					}
				}
			}
		}
		headmap.clear();
		if (data != null)
			data.setItems(filterItems);
		return headResult;
	}

	/**
	 * Rows may differ in length; an empty inner array leaves that row null. Any JSONException,
	 * such as a non-array row, discards the whole matrix and returns null.
	 */
	private String[][] parseRows(JSONObject obj) {
		try {
			JSONArray jarray = optJSONArray(obj, "rows");
			if (jarray != null && jarray.length() > 0) {
				int rowTotal = jarray.length();
				String[][] rows = new String[rowTotal][];
				for (int i = 0; i < rowTotal; i++) {
					JSONArray jarray2 = jarray.getJSONArray(i);
					if (jarray2 != null && jarray2.length() > 0) {
						int columnTotal = jarray2.length();
						rows[i] = new String[columnTotal];
						for (int j = 0; j < columnTotal; j++) {
							rows[i][j] = jarray2.getString(j);
						}
					}
				}
				return rows;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Parses with the Chinese locale's format, so grouping commas are accepted: "1,234.5" gives
	 * 1234.5. NumberFormat.parse stops at the first character it cannot use, so "12abc" gives 12.
	 */
	private double parseDouble(String target) {
		try {
			NumberFormat num = NumberFormat.getInstance(Locale.CHINA);
			Number n = num.parse(target);
			return n.doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null, empty or non-numeric text ends here and yields 0.
		return 0f;
	}

	private boolean isTaskCancelled() {
		if (task != null) {
			return task.isCancelled();
		}
		return false;
	}

	protected DCDataTaskResult newResult() {
		return new DCDataTaskResult(dataMeta);
	}

	/**
	 * Holding this loader's monitor keeps callbacks from different threads from running at the
	 * same time. Cancellation is checked at the moment of delivery, so work already finished is
	 * still dropped once the task is cancelled.
	 */
	protected void dispatchResult(DCDataTaskResult result) {
		synchronized (this) {
			if (listener != null && !isTaskCancelled()) {
				listener.onResult(result);
			}
		}
	}

	/**
	 * Three forms: CROSSOBJECT gives base/cross/name, DIMOBJECT gives base/name/type, and any
	 * other meta gives base/name. For a CROSSOBJECT named "x" with version "3" the result is
	 * base/cross/x?_version=3.
	 */
	private String buildSyncUrl() throws IOException {
		StringBuffer buffer = new StringBuffer(baseServerUrl());
		String currentVersion = dataMeta.getVersion();
		if (DCDatameta.CROSSOBJECT.equals(dataMeta)) {
			buffer.append("/cross/");
			buffer.append(dataMeta.getName());
		} else if (DCDatameta.DIMOBJECT.equals(dataMeta)) {
			buffer.append("/").append(dataMeta.getName()).append("/").append(dataMeta.getType());
		} else {
			buffer.append("/");
			buffer.append(dataMeta.getName());
		}
		// Version "0" means nothing is stored yet, so no version query is sent and the server
		// returns the full data.
		if (!"0".equals(currentVersion)) {
			buffer.append("?_version=");
			buffer.append(dataMeta.getVersion());
		}
		String requestUrl = buffer.toString();
		return requestUrl;
	}

	/**
	 * The filter's URL is appended as is, with no separator added.
	 */
	private String buildEntranceUrl(ReportEntranceFilter filter) throws IOException {
		StringBuffer buffer = new StringBuffer(baseServerUrl());
		buffer.append(filter.getURL());
		String requestUrl = buffer.toString();
		return requestUrl;
	}

	private String buildDataUrl(ReportDataFilter filter) throws IOException {
		StringBuffer buffer = new StringBuffer(baseServerUrl());
		buffer.append(filter.getUrl());
		String requestUrl = buffer.toString();
		return requestUrl;
	}

	private String buildMeasuresUrl(ReportEntranceFilter filter) throws IOException {
		StringBuffer buffer = new StringBuffer(baseServerUrl());
		if (filter == null) {
			buffer.append("/cross/measures");
		} else {
			buffer.append("/measures/").append(filter.objectId).append("/").append(filter.viewId);
		}
		return buffer.toString();
	}

	/**
	 * Inserts one row per usable JSON object and returns how many were inserted. Column matching
	 * ignores case, but values are stored under the JSON key as spelled and always as strings.
	 */
	protected int insertRows(JSONArray dbnames) throws Exception {
		String[] columns = dataMeta.getColumns();
		HashSet<String> colSets = new HashSet<String>(columns.length);
		for (String colName : columns) {
			colSets.add(colName.toLowerCase(Locale.US));
		}

		SQLiteDatabase db = this.database;

		int count = 0;
		int size = dbnames.length();
		for (int i = 0; i < size; i++) {
			// A non-object element throws here, which aborts the sync and rolls back the caller's
			// transaction.
			JSONObject dbObject = dbnames.getJSONObject(i);
			if (dbObject != null) {
				JSONArray names = dbObject.names();
				if (names == null || names.length() <= 0) {
					// empty JsonObject
					continue;
				}
				// Objects without the identity field, checked in lower case, are skipped and not
				// counted.
				if (!dbObject.has(dataMeta.getIdentityName().toLowerCase(Locale.US))) {
					continue;
				}
				ContentValues values = new ContentValues();
				// objecttype and dimname are filled from the meta so that clearTable can later
				// delete exactly the rows of this meta.
				if (colSets.contains("objecttype")) {
					values.put("objecttype", dataMeta.getName());
				}
				if (colSets.contains("dimname")) {
					values.put("dimname", dataMeta.getType());
				}
				for (int j = 0; j < names.length(); j++) {
					String name = names.getString(j);
					if (colSets.contains(name.toLowerCase(Locale.US))) {
						values.put(name, dbObject.getString(name));
					}
				}
				long id = db.insert(dataMeta.getTableName(), null, values);
				// A failed insert throws, so the caller's transaction is not marked successful and
				// the earlier delete is rolled back.
				if (-1 == id) {
					throw new IllegalStateException("初始化数据：" + dataMeta.getTableName() + "表数据插入失败");
				}
				count++;
			}
		}
		return count;
	}

	/**
	 * Cross and dimension rows are deleted only where objecttype or dimname matches this meta, the
	 * same values insertRows writes; for any other meta the whole table is emptied.
	 */
	protected void clearTable() {
		if (dataMeta.equals(DCDatameta.CROSSOBJECT)) {
			database.delete(dataMeta.getTableName(), "objecttype = ?", new String[] { dataMeta.getName() });
		} else if (DCDatameta.DIMOBJECT.equals(dataMeta)) {
			database.delete(dataMeta.getTableName(), "dimname = ?", new String[] { dataMeta.getType() });
		} else {
			database.delete(dataMeta.getTableName(), null, null);
		}
	}

	/**
	 * Updates the in-memory meta first, then persists it, so later buildSyncUrl calls send the new
	 * version.
	 */
	protected void saveVersion(String newVersion) {
		dataMeta.setVersion(newVersion);
		dataMeta.setUpdateTime(new Date());
		DataVersionDao.getInstance(context).writeVersion(dataMeta);
	}

	protected void saveFavourite(ReportDataFilter data) {
		// Set the previous home panel to false
		if (data.isHome == 1) {
			ContentValues homeValues = new ContentValues(1);
			homeValues.put("ISHOME", 0);
			this.database.update(DCDatameta.FAVREPORT.getTableName(), homeValues, "ISHOME = 1", null);
		}
		ContentValues values = data.getContentValues();
		// Upsert by RID: an existing row is updated in place, otherwise a new row is inserted.
		// These writes are not wrapped in a transaction.
		if (DatabaseUtil.existsByColumn(this.database, DCDatameta.FAVREPORT.getTableName(), "RID", data.rid)) {
			this.database.update(DCDatameta.FAVREPORT.getTableName(), values, "RID = ?", new String[] { data.rid });
		} else {
			this.database.insert(DCDatameta.FAVREPORT.getTableName(), null, values);
		}
	}

	/**
	 * Callers pair this with endTransaction in a finally block; commitTransaction only marks
	 * success and the commit happens at endTransaction.
	 */
	protected void beginTransaction() {
		this.database.beginTransaction();
	}

	protected void commitTransaction() {
		this.database.setTransactionSuccessful();
	}

	protected void endTransaction() {
		this.database.endTransaction();
	}

	/**
	 * Loads the remembered user when no one is logged in, then refreshes the session on every
	 * call; its exceptions propagate into each caller's catch block and become error results.
	 */
	private void ensureAgentReady() throws AgentSecurityException, IOException {
		if (!RememberedUserAgent.getInstance(context).isLoggedIn()) {
			RememberedUserAgent.getInstance(context).loadLoggedUser();
		}
		RememberedUserAgent.getInstance(context).refreshSession(); // 刷新session
	}
}
