/*
 * Lists installable apps fetched from a remote item endpoint and starts their downloads on tap.
 * onCreate resets a stored download state, then runs LoadAppsTask only when the local database
 * holds app package records with a non-zero count and the network is connected. The task merges
 * each server record's top-level and nested JSON into one set of values and builds an
 * AppDownloader for each complete record. Back on the UI thread, it hands the list to
 * AppListAdapter. Item taps check install state and connection type before starting a download or
 * asking the user first, while uiHandler toggles the progress bar for the background task.
 */
package com.zaltavio.hbzy.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmelor.android.agents.MetaUrlRegistry;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.ServerResponse;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.myentity.ExternalAppItem;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.ResourceUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.app.adapter.AppListAdapter;
import com.zaltavio.hbzy.view.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 应用安装
 */
public class AppInstallActivity extends MySecurityInterceptActivity implements AdapterView.OnItemClickListener {
	
	//缓存的展示列表数据
	private List<AppDownloader> appList;
	
	private DownloadManager downloadManager;
	
	private ListView listView;
	private AppListAdapter adapter;
	private ProgressBar progressBar;
	private String itemUrl;

	/**
	 * Created during construction on the main thread, so messages sent from doInBackground are
	 * handled on the main thread: what 1 shows the progress bar, what 0 hides it, and other values
	 * are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(final Message msg) {
			switch(msg.what){
			case 0:
				progressBar.setVisibility(View.GONE);
				break;
			case 1:
				progressBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appinstall);
		
		// The endpoint is built from the registry's root path; if it has no text, the task skips
		// the request and returns null, which leads to an empty list.
		itemUrl = MetaUrlRegistry.getInstance(this).rootPath + "/commons/app/HNZYDC_ANDROID/item";

		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setPageTitle("应用安装");
		topBar.setTopBarListener(new TopBar.TopBarListener() {

			@Override
			public void onHelp() {
			}

			@Override
			public void onBack() {
				AppInstallActivity.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
		//重置下载状态监听器起始位置。
		SharedPreferences downloadpreferences = getSharedPreferences("downloadcomplete", MODE_PRIVATE);
		SharedPreferences.Editor downloadeditor = downloadpreferences.edit();
		// commit writes synchronously, so the reset value is stored before any download can start
		// from this screen.
		downloadeditor.putLong("HNZYDBstate", 0L);
		downloadeditor.commit();

		//Can Install App List
		progressBar = (ProgressBar) findViewById(R.id.appInstallBar);
		listView = (ListView) findViewById(R.id.canInstallAppListView);
		appList = new ArrayList<AppDownloader>();
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		//可以安装的应用列表
		LoadAppsTask task = new LoadAppsTask();
		LocalDataAccess dba = new LocalDataAccess(AppDatabaseHelper.getInstance(this).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
		List<ExternalAppItem> installAppInfos = dba.getAndroidApps();
		//如果数据库中没有安装包信息
		if(installAppInfos == null || installAppInfos.size() == 0){
			Toast.makeText(this, "没有可安装的应用", Toast.LENGTH_SHORT).show();
		}else{
			// Only the first record's count decides whether to load; if nothing is fetched, the
			// adapter stays null and taps are ignored.
			ExternalAppItem installApp = installAppInfos.get(0);
			//数据库中有安装包信息就要进行下一步，判断网络状态
			if(installApp != null && installApp.getCount() != 0 && isNetworkConnected()){
				task.execute();
			}
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//应用列表加载任务
	class LoadAppsTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... arg0) {
			
			uiHandler.sendEmptyMessage(1);
			
			if(StringUtils.hasText(itemUrl)){
				ServerResponse sr;

				try{
					// Tokens are refreshed before the request; a failure in either step ends the
					// task with an error string, which onPostExecute turns into a toast instead of
					// a list.
					RememberedUserAgent agent = RememberedUserAgent.getInstance(AppInstallActivity.this);
					agent.refreshTokens();
				    sr = HttpUtil.fetchJsonResponse(itemUrl);
				}catch(Exception ex){
					ex.printStackTrace();
					return "远程服务错误: " + ex.getMessage();
				}
				// A response without data skips parsing, returns null and produces an empty list.
				if(sr.hasData()){
					try {
						int dataCount = sr.getDataCount();
						for(int i=0; i<dataCount; i++){
							// A fresh ContentValues for each record; nested keys are put after
							// IDENTIFIER and LOGO, so a nested key with the same name replaces
							// them.
							ContentValues cv = new ContentValues();
							JSONObject ihO = sr.getValueAt(i);//主要用来取CTYPE和IDENTIFIER和LOGO
							JSONObject itO = sr.getNestedValueAt(i);//主要用来取CNAME等
							if(ihO != null){
								
								// getString throws JSONException when the key is missing, which
								// ends the task with the parse-failure message.
								ihO.getString("CTYPE");
								
								cv.put("IDENTIFIER", ihO.getString("IDENTIFIER"));
								cv.put("LOGO", ihO.getString("LOGO"));
							}
							if(itO != null) {
								/*App info*/
								JSONArray names = itO.names();
								// Every nested value is stored in its string form, so the
								// getAsString reads below return text.
								if(names.length() > 0){
									for(int j=0; j<names.length(); j++){
										String key = names.getString(j);
										cv.put(key, itO.getString(key));
									}
								}

							}

							String identifier = (String) cv.get("IDENTIFIER");
							String logo = (String) cv.get("LOGO");
							String appLabel = (String) cv.get("CNAME");
							String appPath = (String) cv.get("ALOC");
							String key = cv.getAsString("FNAME");
							// The local path comes from the SIZE key and the key from FNAME;
							// getAsString gives null for any of these the server omits.
							String localPath = cv.getAsString("SIZE");
							String appVersion = cv.getAsString("SVER");
							// Logo, label, identifier and location must all have text; a single
							// incomplete record aborts the whole load, and onPostExecute then
							// shows the toast without showing the records already added.
							if(StringUtils.hasText(logo) && StringUtils.hasText(appLabel) && StringUtils.hasText(identifier) && StringUtils.hasText(appPath)){
								//下载应用信息
								AppDownloader app = new AppDownloader(logo, appLabel, identifier, key, appPath, appVersion, downloadManager, AppInstallActivity.this);
								app.setLocalPath(localPath);
								appList.add(app);
								
							}else{
								return "远程服务错误: " + "数据信息有误";
							}
						}
					} catch (JSONException e) {
						uiHandler.sendEmptyMessage(0);
						e.printStackTrace();
						return "远程服务错误: " + "数据解析失败";
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and always hides the progress bar; any non-null result,
			// whether a network, data or parse error, shows the same toast.
			uiHandler.sendEmptyMessage(0);
			if(result != null){
				Toast.makeText(AppInstallActivity.this, "远程服务器请求超时", Toast.LENGTH_SHORT).show();
			}else{
				// The adapter is created only on success, so onItemClick does nothing until this
				// point.
				adapter = new AppListAdapter(AppInstallActivity.this, appList);
				listView.setAdapter(adapter);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		//如果适配器没有数据，就返回
		if(adapter == null)
			return ;

		//否则获取点击的item的app
		final AppDownloader item = adapter.getApp(position);

		// Disabled rows do nothing, and installed apps also do nothing.
		if(adapter.isEnabled(position)){
			adapter.notifyDataSetChanged();
			if(!item.isInstalled()){
			//如果没有安装应用，就准备下载
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				//如果网络可用
				if(HttpUtil.isNetworkAvailable(AppInstallActivity.this)){

					//如果是wifi就直接下载
					if(HttpUtil.isWifiConnected(AppInstallActivity.this)){
						// The list is refreshed after starting so the row can reflect the new
						// download state.
						item.startDownload();
						adapter.notifyDataSetChanged();
						Toast.makeText(this, "下载任务启动中...", Toast.LENGTH_SHORT).show();
					}else{
						//否则弹出提示框让用户选择是否使用流量下载

						/**
						 * 确认网络
						 */
						String title = ResourceUtil.getString(AppInstallActivity.this, R.string.mobdits_network_confirm);
						String message = ResourceUtil.getString(AppInstallActivity.this, R.string.mobdits_notwifi_warning);
						String pbutton = ResourceUtil.getString(AppInstallActivity.this, R.string.mobdits_button_continue);
						String nbutton = ResourceUtil.getString(AppInstallActivity.this, R.string.mobdits_button_cancel);

						builder.setIcon(android.R.drawable.stat_notify_error)
								.setTitle(title).setMessage(message)
								.setCancelable(true)
								.setPositiveButton(pbutton,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												item.startDownload();
												adapter.notifyDataSetChanged();
												Toast.makeText(AppInstallActivity.this, "下载任务启动中...", Toast.LENGTH_SHORT).show();
												dialog.dismiss();
											}
										}).setNegativeButton(nbutton, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}else{

					String title = ResourceUtil.getString(AppInstallActivity.this, R.string.mobdits_network_error_title);
					String message = ResourceUtil.getString(AppInstallActivity.this, R.string.mobdits_network_error_info);
					String sbutton = ResourceUtil.getString(AppInstallActivity.this, R.string.mobdits_button_setup_network);
					String nbutton = ResourceUtil.getString(AppInstallActivity.this, R.string.mobdits_button_cancel);
					String rbutton = ResourceUtil.getString(AppInstallActivity.this, R.string.mobdits_button_retry);

					builder.setIcon(android.R.drawable.stat_notify_error)
							.setTitle(title).setMessage(message)
							.setCancelable(true)
							.setNeutralButton(sbutton,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											HttpUtil.openWirelessSettings(AppInstallActivity.this);
										}
									}).setPositiveButton(rbutton,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													// Retry only closes the dialog; the user has to tap
													// the item again to try once more.
													dialog.dismiss();
												}
											}).setNegativeButton(nbutton, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
					AlertDialog networkDialog = builder.create();
					networkDialog.show();
				}
			}
		}
	}
}
