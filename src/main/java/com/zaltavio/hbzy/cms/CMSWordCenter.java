/*
 * Activity that shows each client app as a tab over a paged icon grid and keeps the local database
 * in step with the server. onCreate reads client apps, channels and icon items from the local
 * database, then builds tabs or placeholder pages. onStart and onSecurityPassed start syncs
 * through syncHandler when local data is missing or version numbers are behind. The sync callbacks
 * run in a chain: client apps, then channel versions (which rebuild the tabs and copy server
 * versions into current versions), then channel info, then loadChannelStatus, which updates
 * highlights and badges. Per-app version numbers live in two SharedPreferences keyed by app title,
 * and tab view ids equal page indexes.
 */
package com.zaltavio.hbzy.cms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.ServerResponse;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.MetaUrlRegistry;
import com.ixmelor.android.daemon.ResultCallback;
import com.ixmelor.android.daemon.SyncDaemonManager;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.daemon.DataDaemonTaskResult;
import com.ixmelor.android.myentity.AppItem;
import com.ixmelor.android.myentity.Channel;
import com.ixmelor.android.myentity.ExternalAppItem;
import com.ixmelor.android.myentity.SortableEntity;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.main.App;
import com.zaltavio.hbzy.view.MainApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The activity listens only for the back button; tabs, arrows and the title have their own
 * listeners.
 */
public class CMSWordCenter extends MySecurityInterceptActivity implements OnClickListener{
	private TextView goBackView;
	/**
	 * Version numbers keyed by client app title: currentVersionPrefs holds what was last synced
	 * and serverVersionPrefs what the server last reported. hasServerUpdates compares the two.
	 */
	private SharedPreferences currentVersionPrefs;
	private SharedPreferences serverVersionPrefs;
	private SharedPreferences.Editor currentVersionEditor;
	private SharedPreferences.Editor serverVersionEditor;
	private SyncDaemonManager syncTask;
	private ProgressBar refreshProgress;
	private ProgressBar refreshProgressFront;
	private FrameLayout clientAppsLayout;
	/**
	 * Local client apps; reloaded in onSecurityPassed and syncChannels, and iterated by the
	 * version methods and the channel version listener.
	 */
	private List<SortableEntity> appList;
	private LocalDataAccess cmsDao;
	private String uid;

	private View appLayout;
	private List<AppItem> pageList;
	private List<Channel> channels;
	private MainApplication mainApplication;
	private final String taskLabel = "下载任务:";
	private TextView hintText;
	private ImageView pageArrows;
	private TextView currentPageTitle;
	/**
	 * Bundle key that keeps the grid page across onSaveInstanceState and onRestoreInstanceState.
	 */
	private String currentPageKey="CURRENT_PAGE_KEY";
	private int retryCount = 0;
	/**
	 * what 0 hides the front progress bar and hint and what 1 shows them. Sync callbacks post here
	 * so the visibility change runs on this handler's looper, not on the callback's thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler loadingHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				refreshProgressFront.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);
				break;
			case 1:
				refreshProgressFront.setVisibility(View.VISIBLE);
				hintText.setVisibility(View.VISIBLE);
				break;
			}
		}
		
	};
	
	private int restartCount = 0;
	/**
	 * Index of the checked tab, or -1 when none is checked; it doubles as the tab's view id.
	 */
	private int currentPage = -1;

	public static void launch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CMSWordCenter.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cms_word_center);
		
		// The app directory is created up front so later file work has a place to write.
		File appDir = new File(FileUtils2.getAppDir());
		if(!appDir.exists()){
			appDir.mkdirs();
		}
		mainApplication = (MainApplication)findViewById(R.id.main_application);
		clientAppsLayout = (FrameLayout)findViewById(R.id.client_apps);
		
		appLayout = findViewById(R.id.app_layout);
		refreshProgress = (ProgressBar)findViewById(R.id.refresh_progress);
		refreshProgressFront = (ProgressBar)findViewById(R.id.refresh_progress_front);
		hintText = (TextView)findViewById(R.id.txthint);
		cmsDao = new LocalDataAccess(AppDatabaseHelper.getInstance(this).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
		uid = RememberedUserAgent.getInstance(this).getUser().getUid();
		// If the remembered user has no uid yet, loadLoggedUser is called and the uid read again;
		// the uid keys the per-user order from getClientAppsSorted.
		if(!StringUtils.hasText(uid)){
			RememberedUserAgent.getInstance(this).loadLoggedUser();
			uid = RememberedUserAgent.getInstance(this).getUser().getUid();
		}
		
		currentPageTitle = (TextView) findViewById(R.id.currentPageName);
		pageArrows = (ImageView) findViewById(R.id.pageArrows);
		
		goBackView = (TextView)findViewById(R.id.goBack);
		goBackView.setOnClickListener(this);

		currentVersionPrefs = getSharedPreferences("clientCurrentVersionSp", 0);
		serverVersionPrefs = getSharedPreferences("clientServerVersionSp", 0);
		currentVersionEditor = currentVersionPrefs.edit();
		serverVersionEditor = serverVersionPrefs.edit();
		
		// Without storage, setup stops here, so appList and pageList are not loaded and neither
		// tabs nor pages are built.
		if(!FileUtils2.isStorageReady()){
			Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		
		appList = cmsDao.getClientApps(true);
		channels = cmsDao.getChannels(true);
		pageList = cmsDao.getIconItems();
		// If either list is empty, placeholder pages are shown instead of tabs.
		if(appList.size() ==0 || pageList.size()==0){
			showEmptyPages();
		}else{
			buildPageTabs();
		}
		Intent intent = getIntent();
		// An intent with the CLOSEAPP action still runs setup, then finishes the activity at once.
		if(intent!=null && "com.zaltavio.hbzy.main.CLOSEAPP".equals(intent.getAction())){
			this.finish();
		}
	}
	
	
	/**
	 * Adds one placeholder page titled "空" when there are no icon items, then loads the pages and
	 * the page-change listener so the grid is never empty.
	 */
	private void showEmptyPages(){
		if(pageList==null ||pageList.size()==0){
			pageList.add(new Channel("空", "空"));
		}
		
		mainApplication.loadPages(this, pageList);
		mainApplication.pagedGrid.setOnPageChangedListener(new PageChangeListener());
		
	}
	
	/**
	 * Rebuilds the tabs from fresh database reads: one RadioButton per sorted client app, then the
	 * grid, the first selection and the arrow handlers. Called from onCreate and, through
	 * refreshHandler message 2, after each completed channel version sync.
	 */
	private void buildPageTabs(){

		App.loadecm(cmsDao.getClientApps(true), this);
		
		channels = cmsDao.getChannels(true);
		pageList = cmsDao.getIconItems();
		final List<SortableEntity> clientApps = cmsDao.getClientAppsSorted(true,uid);
		
		int appsCount = clientApps.size();
		// Tabs sit side by side by left margin: tab i gets leftMargin = i × dpToPx(100), so tab 3
		// starts three tab widths from the left.
		int tabW = MathUtil.dpToPx(this, 100);
		int tabTm = MathUtil.dpToPx(this, 2);
		clientAppsLayout.removeAllViews();
		// Reset before rebuilding; otherwise selectPage(0) below would match a leftover
		// currentPage of 0, return early and leave the new tab unchecked.
		currentPage = -1;
		
		for(int i=0;i<appsCount;i++){
			RadioButton imbtn = new RadioButton(this);
			imbtn.setGravity(Gravity.CENTER);
			imbtn.setTextColor(Color.rgb(74, 74, 74));
			// A transparent drawable hides the radio circle, so only the background and text show.
			imbtn.setButtonDrawable(new ColorDrawable(0));
			imbtn.setBackgroundResource(R.drawable.cms_word_pages_left);
			imbtn.setText(clientApps.get(i).getSubtitle());
			
			// With one app the lone tab can't be clicked, and the tab bar below is made visible
			// only for more than one app.
			if(appsCount==1){
				imbtn.setClickable(false);
			}
			// The id is the page index, so the click handler and setTabChecked can map a view back
			// to its page.
			imbtn.setId(i);
			imbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					int clickedPageIndx = clickedView.getId();
					selectPage(clickedPageIndx);
				}
			});
			FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = tabW * i;
			params.topMargin = tabTm;
			clientAppsLayout.addView(imbtn,params);
		}
		
		if(appsCount>1){
			appLayout.setVisibility(View.VISIBLE);
		}
		
		mainApplication.initWithEntities(this, pageList,clientApps);
		mainApplication.pagedGrid.setOnPageChangedListener(new PageChangeListener());
		
		// Checks the first tab and scrolls the grid to page 0.
		if(appsCount!=0){
			selectPage(0);
		}
		
		// Steps one page right, or scrolls left from the last page. For example, with 3 apps on
		// page 2, a click scrolls left. clientApps is the list captured when the tabs were built.
		pageArrows.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mainApplication.pagedGrid.currentPage() < clientApps.size()-1){
					mainApplication.pagedGrid.scrollRight();
				}else{
					mainApplication.pagedGrid.scrollLeft();
				}
			}
		});
		
		
		// Same stepping as the arrows, so tapping the page title also moves between pages.
		currentPageTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mainApplication.pagedGrid.currentPage() < clientApps.size()-1){
					mainApplication.pagedGrid.scrollRight();
				}else{
					mainApplication.pagedGrid.scrollLeft();
				}
			}
		});
		
	}

	

	/**
	 * Unchecks the old tab, checks the new one, then records the index and scrolls the grid. -1
	 * clears the selection and never counts as a repeat. PageChangeListener also calls this on
	 * swipes, and the early return stops a page that is already selected from being scrolled to
	 * again.
	 */
	public void selectPage(int clickedPageIndx) {
		//to prevent double selection
		if(clickedPageIndx!=-1 &&clickedPageIndx == currentPage ){
			return;
		}
		
		if(currentPage!=-1){
			setTabChecked(currentPage, false);
		}
		if(clickedPageIndx!=-1){
			setTabChecked(clickedPageIndx, true);
		}
		
		setCurrentPage(clickedPageIndx);
		
	}
	private void setCurrentPage(int pageIndex) {
		currentPage = pageIndex;
		
		mainApplication.pagedGrid.scrollToPage(pageIndex);
	}

	private void setTabChecked(int index,boolean checked){
		View tabTest = findViewById(index);//get the view with the tab
		// findViewById searches the whole activity, so the instanceof check skips any other view
		// that has the same small id.
		if(tabTest!=null && tabTest instanceof RadioButton){
			RadioButton imBtn = (RadioButton)tabTest;
			imBtn.setChecked(checked);
			if(checked){
				// Brings the checked tab to the front so it draws over neighbouring tabs where
				// they overlap in the FrameLayout.
				imBtn.bringToFront();
			}
		}
	}
	
	@Override
	protected void onRestart() {
		// Counts how many times this activity instance has restarted.
		restartCount++;
		if(hasPendingChannel()){
			if(restartCount>1){
			}
		}
		super.onRestart();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Once client apps finish syncing, this starts the channel sync; cancel and error only hide
	 * the loading indicator. Results that arrive while the activity is finishing are ignored.
	 */
	protected class ClientAppSyncListener implements ResultCallback{

		@Override
		public void onResult(DataDaemonTaskResult result) {
			if(isFinishing()) return;
			switch (result.getResultCode()) {
			case DataDaemonTaskResult.DataInitiateSynchronized:
				break;
			case DataDaemonTaskResult.CancelSynchronization:
				loadingHandler.sendEmptyMessage(0);
				break;
			case DataDaemonTaskResult.ErrorSynchronization:
				loadingHandler.sendEmptyMessage(0);
				break;
			case DataDaemonTaskResult.CompleteSynchronization:
				syncChannels();
				loadingHandler.sendEmptyMessage(0);
				
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * what 1 syncs client apps and what 2 syncs channels; both show the loading indicator. The
	 * background thread in onSecurityPassed posts here so each sync starts on this handler's
	 * looper.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler syncHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				syncClientApps();
				loadingHandler.sendEmptyMessage(1);
				break;
			case 2:
				syncChannels();
				loadingHandler.sendEmptyMessage(1);
				break;
			}	
		}
		
	};
	private void syncClientApps(){
		LocalDataMeta localDataMeta = LocalDataMeta.clientApp;
		SyncDaemonManager syncTask = new SyncDaemonManager(CMSWordCenter.this, localDataMeta, new ClientAppSyncListener());
		syncTask.requestSortedSync();
		
		
	}
	
	/**
	 * When a channel version sync completes, this rebuilds the tabs, marks each app's synced
	 * version as equal to the stored server version, commits, and then syncs channel info. Errors
	 * only hide the indicator.
	 */
	protected class ChannelVersionListener implements ResultCallback{
		@Override
		public void onResult(DataDaemonTaskResult result) {
			if(isFinishing()) return;
			int resultCode = result.getResultCode();
			switch (resultCode) {
			case DataDaemonTaskResult.DataInitiateSynchronizing:
				break;
			case DataDaemonTaskResult.ErrorSynchronization:
				loadingHandler.sendEmptyMessage(0);
				break;
			case DataDaemonTaskResult.CompleteSynchronization:
				loadingHandler.sendEmptyMessage(0);
				retryCount++;
				refreshHandler.sendEmptyMessage(2);
				// After this copy, hasServerUpdates reports false for these apps until
				// saveServerVersions stores a higher number; an app with no server entry gets 0.
				int appListSize2 = appList.size();
				for(int i=0;i<appListSize2;i++){
					SortableEntity clientApp = appList.get(i);
					String title = clientApp.getTitle();
					currentVersionEditor.putInt(title, serverVersionPrefs.getInt(title, 0));
				}
				currentVersionEditor.commit();
				syncChannelInfo();
				break;
			}
		}
	}
	/**
	 * Only a completed sync counts: it refreshes channel highlights and badges. Every other result
	 * code is ignored.
	 */
	protected class ChannelSyncListener implements ResultCallback{
		@Override
		public void onResult(DataDaemonTaskResult result) {
			if(isFinishing()) return;
			int resultCode = result.getResultCode();
			switch (resultCode) {
			case DataDaemonTaskResult.CompleteSynchronization:
				loadChannelStatus();
				break;
			}
		}
		
	}
	/**
	 * Reloads the apps and passes their titles to the channel meta as app codes, then syncs. With
	 * no apps, no sync starts and the front progress bar is not shown here.
	 */
	private void syncChannels(){
		LocalDataMeta channel = LocalDataMeta.channel;
		appList = cmsDao.getClientApps(true);
		String[] appTitles = new String[appList.size()];
		for(int i=0;i<appList.size();i++){
			appTitles[i] = appList.get(i).getTitle();
		}
		if(appTitles.length!=0){
			channel.setChannelsAppCode(appTitles);
			syncTask = new SyncDaemonManager(CMSWordCenter.this, channel,new ChannelVersionListener());
			syncTask.requestSortedSync();
			refreshProgressFront.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds one channel-info meta per client app, each tagged with that app's title, and syncs
	 * them all in one request. ChannelSyncListener then refreshes the badges.
	 */
	private void syncChannelInfo(){
		Set<LocalDataMeta> cimetas= new HashSet<LocalDataMeta>(2);
		LocalDataMeta meta;
		for(int index=0;index<appList.size();index++){
			meta = new LocalDataMeta("ecmDataInfo","ECMDATAINFO","T_CHANNELINFO","CHANNELCODE", 0, 5);
			meta.setChannelInfo(true);
			meta.setDocsCcode(appList.get(index).getTitle());
			cimetas.add(meta);
		}
		syncTask = new SyncDaemonManager(CMSWordCenter.this, cimetas.toArray(new LocalDataMeta[]{}), new ChannelSyncListener());
		syncTask.requestSortedSync();
	}
	
	

	
	/**
	 * For a logged-in user: with no local apps it syncs apps; with apps but no channels it syncs
	 * channels. Either sync starts only when checkNetwork passes. loadChannelStatus then runs in
	 * every logged-in case, so badges reflect local data right away.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(RememberedUserAgent.getInstance(this).getUser().isLogged()){
			List<SortableEntity> apps1 = cmsDao.getClientApps(true);
			List<Channel> channels1 = cmsDao.getChannels(true);
			if(apps1==null||apps1.size()==0){
				if(checkNetwork()){
					syncHandler.sendEmptyMessage(1);
				}
			}else{
				if(channels1==null||channels1.size()==0){
					if(checkNetwork()){
						syncHandler.sendEmptyMessage(2);
					}
				}
			}
			loadChannelStatus();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * True only when the first external app exists, has a nonzero count and isPackageAvailable
	 * returns false for it.
	 */
	private boolean hasPendingChannel(){
		List<ExternalAppItem> externalApps = cmsDao.getAndroidApps();
		if(externalApps ==null|| externalApps.size()==0){
			return false;
		}
		
		ExternalAppItem exApp = externalApps.get(0);
		if(exApp ==null ||exApp.getCount()==0||exApp.isPackageAvailable(this)){ 
			return false;
		}
		
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * With more than one app, keeps the tab selection, page title and dots in step with swipes.
	 * The child-count check avoids selecting a page that has no tab.
	 */
	protected class PageChangeListener implements ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener{
		
		@Override
		public void onPageChanged(PagedDragDropGrid grid, int pageNum) {
				if(appList.size()>1){
					if(clientAppsLayout.getChildCount()>pageNum){
						selectPage(pageNum);
					}
					currentPageTitle.setText(cmsDao.getClientAppsSorted(true,uid).get(grid.currentPage()).getSubtitle());
					//切换栏目
					mainApplication.selectDot(grid.currentPage());
				}
			
		}
	}	

	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public static boolean syncing;
	/**
	 * Runs after the security check passes. If apps or channels are missing, it starts the
	 * matching sync, or shows a no-network message, and returns. Otherwise a worker thread
	 * refreshes server versions and permissions and queues syncs when they are behind, while the
	 * channel-info sync starts at once on this thread.
	 */
	@Override
	protected void onSecurityPassed() {
		super.onSecurityPassed();
		appList = cmsDao.getClientApps(true);
		List<Channel> channelList = cmsDao.getChannels(true);
		
		if(appList==null || appList.size()==0){
			if(HttpUtil.isNetworkAvailable(this)){
				syncHandler.sendEmptyMessage(1);
			}else{
				showMessage("网络连接不可用，请检查网络并重新启动应用");
			}
			return;
		}
		if(channelList==null || channelList.size()==0){
			if(HttpUtil.isNetworkAvailable(this)){
				syncHandler.sendEmptyMessage(2);
			}else{
				showMessage("网络连接不可用，请检查网络并重新启动应用");
			}
			return;
		}
		
		if(checkNetwork()){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Order matters: fetchServerVersion must store SERVER before
					// isServerVersionNewer reads it, and saveServerVersions must fill the server
					// prefs before hasServerUpdates compares them.
					fetchServerVersion();// 获取服务器版本号
					if(appList!=null && appList.size()!=0){
						saveServerVersions();//更新服务器端栏目新闻刊物等的版本号到shredpre
						applyChannelPms();//获取权限
					}
					checkLocalVersions();//更新栏目新闻刊物等的版本号到shredpre
					if(isServerVersionNewer()){
						syncHandler.sendEmptyMessage(1);
					}
					if(hasServerUpdates()){//比对新闻刊物等版本号
						syncHandler.sendEmptyMessage(2);
					}
				}
			}).start();
			syncChannelInfo();
		}else{
			showMessage("网络连接不可用");
		}
	}
	/**
	 * Restores the grid page saved under currentPageKey; Bundle.getInt returns 0 if the key is
	 * absent.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int pageIndex = savedInstanceState.getInt(currentPageKey);
		mainApplication.pagedGrid.restoreCurrentPage(pageIndex);
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(currentPageKey, mainApplication.pagedGrid.currentPage());
	}

	/**
	 * Writes version 0 for each app title missing from the current prefs, committing per entry.
	 * For apps A and B with only A stored, B is set to 0 and the method returns false.
	 */
	private boolean checkLocalVersions(){
		boolean allLocalExist = true;
		for(int i = 0;i< appList.size();i++){
			String channelCode = appList.get(i).getTitle();
			if(!currentVersionPrefs.contains(channelCode)){
				currentVersionEditor.putInt(channelCode, 0);
				currentVersionEditor.commit();
				allLocalExist = false;
			}
		}
		return allLocalExist; 
	}

	/**
	 * Compares the database's SERVER and CURVER fields as ints; true only when SERVER is strictly
	 * greater, so 5 vs 4 is true and 4 vs 4 is false.
	 */
	private boolean isServerVersionNewer(){//检查版本号
		int localVersion  = cmsDao.getAppVersionInt("CURVER");
		int severVersion = cmsDao.getAppVersionInt("SERVER");
		return severVersion > localVersion;
	}
	
	/**
	 * Returns true at the first app whose current version is below its server version. Missing
	 * keys count as 0, so an app with a server version of 3 and no current entry counts as
	 * updated.
	 */
	private boolean hasServerUpdates(){
		for(int i=0;i<appList.size();i++){
			String appCode = appList.get(i).getTitle();
			if(currentVersionPrefs.getInt(appCode, 0)<serverVersionPrefs.getInt(appCode, 0)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fetches each app's channel version, always sending local version 0, and stores it under the
	 * app title. An app that fails is logged and keeps its earlier stored value; a single commit
	 * writes all the successful ones.
	 */
	private void saveServerVersions(){
		int appListSize = appList.size();
		for(int i=0;i<appListSize;i++){
			SortableEntity clientApp = appList.get(i);
			try {
				int v = fetchChannelVersion(clientApp.getTitle(), 0);
				serverVersionEditor.putInt(clientApp.getTitle(), v);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		serverVersionEditor.commit();
	}
	/**
	 * Stores the server's client-app version in the SERVER field. Any failure is swallowed and the
	 * old value stays for isServerVersionNewer.
	 */
	private void fetchServerVersion(){
		try {
			//获取版本号
			int severVersion = fetchClientAppVersion();
			cmsDao.setAppVersionField("SERVER", String.valueOf(severVersion));
			@SuppressWarnings("unused")
			int severVersion2 = cmsDao.getAppVersionInt("SERVER");
		} catch (Exception e) {
			
		}
	}
	/**
	 * Pairs the server permission counts with the local apps by position, i-th to i-th, and writes
	 * each value that differs from the app's getSortOrder through updateHasPms. A null or empty
	 * server list changes nothing, and exceptions are logged.
	 */
	private void applyChannelPms(){
		try{
			ArrayList<Integer> channelPms = fetchChannelPmsCounts();
			List<SortableEntity> curApps = cmsDao.getAllClientApps();
			if(channelPms==null || channelPms.size()==0) return;
			for(int i=0;i<curApps.size();i++){
				int curAppHasPms = curApps.get(i).getSortOrder();
				int serverAppHasPms = channelPms.get(i);
				if(curAppHasPms!=serverAppHasPms){//把从服务器最新权限值赋予栏目内栏目权限值
					cmsDao.updateHasPms(curApps.get(i).getTitle(),serverAppHasPms);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//版本号
	private int fetchChannelVersion(String channelCode,int localVersion) throws ClientProtocolException,IOException,IllegalStateException,JSONException {
		try {
			RememberedUserAgent.getInstance(this).refreshSession();
		} catch (AgentSecurityException e) {
			throw new IOException("登录失败");
		}
		ServerResponse sr = HttpUtil.fetchJsonResponse(buildChannelVmetaUrl(channelCode,localVersion));
		int version = 0;
		if(sr.hasData()){
			version = Integer.parseInt(sr.getValueAt(0).getString("v"));
			if(version<=0){
				version = 0;
			}
		}
		return version;
	}
	//获取版本信息
	private int fetchClientAppVersion() throws ClientProtocolException,IOException,IllegalStateException,JSONException{
		
		String requestUrl = MetaUrlRegistry.getInstance(this).rootPath+"/users/clientapp/vmeta?version=0";
		try {
			RememberedUserAgent.getInstance(this).refreshSession();
		} catch (Exception e) {
			throw new IOException("登录失败");
		}
		ServerResponse sr = HttpUtil.fetchJsonResponse(requestUrl);
		int version = 0;
		if(sr.hasData()){
 			version = Integer.parseInt(sr.getValueAt(0).getString("v"));
			if(version<=0){
				version = 0;
			}
		}
		return version;
	}
	
	/**
	 * For example, channel "ABC" with version 0 gives rootPath +
	 * "/commons/ABC/channel/vmeta?version=0".
	 */
	private String buildChannelVmetaUrl(String channelCode,int localVersion){
		return MetaUrlRegistry.getInstance(this).rootPath+"/commons/"+channelCode+"/channel"+"/vmeta?version="+localVersion;
	}
	/**
	 * Joins all app titles with commas and trims the final comma, so A and B give rootPath +
	 * "/users/clientapp/A,B/pms". It returns one hasPms value per response item in response order,
	 * with negatives clamped to 0.
	 */
	private ArrayList<Integer> fetchChannelPmsCounts() throws ClientProtocolException,IOException,IllegalStateException,JSONException{
		ArrayList<Integer> channelPmsCounts = new ArrayList<Integer>();
		List<SortableEntity> curApps = cmsDao.getAllClientApps();
		
		MetaUrlRegistry urlRegistry = MetaUrlRegistry.getInstance(this);
		StringBuffer appCodes = new StringBuffer();
		for(int i=0;i<curApps.size();i++){
			appCodes.append(curApps.get(i).getTitle()).append(",");
		}
		String appCodesParam = StringUtils.trimSuffix(appCodes.toString(), ",");
		String url = urlRegistry.rootPath+"/users/clientapp/"+appCodesParam+"/pms";
		try {
			RememberedUserAgent.getInstance(this).refreshSession();
		} catch (Exception e) {
			throw new IOException("登录失败");
		}
		ServerResponse sr = HttpUtil.fetchJsonResponse(url);
		if(sr.hasData()){
			for (int i=0;i<sr.getDataCount();i++) {
				int hasPms = Integer.parseInt(sr.getValueAt(i).getString("hasPms"));
				if(hasPms<=0){
					hasPms = 0;
				}
				channelPmsCounts.add(hasPms);
			}
		}
		return channelPmsCounts;
	}
	
	
	/**
	 * Only the back view is handled: it finishes the activity and then sets the slide-out
	 * transition for that finish.
	 */
	@Override
	public void onClick(View clickedView) {
		int clickedViewId = clickedView.getId();
		switch(clickedViewId){
		case R.id.goBack:
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		}
		
	}
	
	/**
	 * Sorts the channels, then on a worker thread sets each channel's highlight and unread badge,
	 * and finally reassigns icon locations and reloads the grid on the UI thread. With no channels
	 * it returns before starting any thread.
	 */
	private void loadChannelStatus(){
		channels = cmsDao.getChannels(true);
		Collections.sort(channels);
		
		if(channels == null || channels.size()==0){
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> updatedChannelCodes = cmsDao.getUpdatedChannelCodes();
				// Holds the list's monitor while highlight and badge fields are written, so the
				// work of two overlapping calls doesn't interleave.
				synchronized(channels){
					Map<String, Integer> countMap = cmsDao.countUnreadDocuments(channels);
					for(int i=0;i<channels.size();i++){
						Channel associatedChannel = channels.get(i);
						if(updatedChannelCodes.contains(associatedChannel.getTitle())){
							associatedChannel.setHighlighted(true);
						}else{
							associatedChannel.setHighlighted(false);
						}
						// A null or empty count map skips badge updates, but every channel's
						// highlight is still set.
						if(countMap==null || countMap.size()==0)continue;
						
						// A channel missing from the map gets badge 0, so an old count doesn't
						// linger.
						if(countMap.get(associatedChannel.getTitle())!=null){
								associatedChannel.setBadgeCount2(countMap.get(associatedChannel.getTitle()));
						}else{
							associatedChannel.setBadgeCount2(0);
						}
					}
				}
				// Grid reload touches views, so it is posted to the UI thread after the worker
				// finishes.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						List<AppItem> assignedPages = cmsDao.assignIconLocations(pageList,channels);//为栏目的坐标分配标签栏目
						mainApplication.reloadPages(assignedPages);
						
					}
				});
			}
		}).start();
	}
	
	/**
	 * what 2 rebuilds the tabs; ChannelVersionListener posts it so the rebuild runs on this
	 * handler's looper.
	 */
	@SuppressLint("HandlerLeak") 
	public Handler refreshHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 2:
					buildPageTabs();
					break;
				}	
			}
		};
		

}
