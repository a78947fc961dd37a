/*
 * Shows a two-part report table, with a fixed caption column and horizontally scrolling value
 * columns, and loads it in two network stages. The first stage is an entrance request:
 * entranceFilter goes to entranceCallback, which returns filters, unit switches and default
 * selections and uses them to seed dataFilter. The second stage is a report request: dataFilter
 * goes to dataCallback and then to handleTaskResult, which draws the table. After every report
 * load a third "think" request runs through thinkCallback and fills the drill-through popup opened
 * from the title or a row. Each successful load snapshots dataFilter and entranceFilter into the
 * saved fields, which failures restore, and pushes a NavigationHistory entry for back and forward.
 * Object, view and dimension choices come back from other activities through onActivityResult
 * request codes 6, 7, 8 and 9.
 */
package com.ixvolio.hbzydc.activity;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.AsyncTasks.UiCallback;
import com.ixmelor.android.agents.InstantAnalysisLoginResult;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.DatabaseProvider;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.activity.adapter.ReportAdapter;
import com.ixvolio.hbzydc.activity.dialog.WarningDialog;
import com.ixvolio.hbzydc.db.DataCenterDao;
import com.ixvolio.hbzydc.data.AllThinkData;
import com.ixvolio.hbzydc.data.EntranceData;
import com.ixvolio.hbzydc.data.HeadItem;
import com.ixvolio.hbzydc.data.NavigationHistory;
import com.ixvolio.hbzydc.data.NavigationHistory.HistoryEntry;
import com.ixvolio.hbzydc.data.ObjectData;
import com.ixvolio.hbzydc.data.ReportData;
import com.ixvolio.hbzydc.data.ReportDataFilter;
import com.ixvolio.hbzydc.data.ReportEntranceFilter;
import com.ixvolio.hbzydc.data.Reportfilter;
import com.ixvolio.hbzydc.data.SwitchInfo;
import com.ixvolio.hbzydc.data.ThinkData;
import com.ixvolio.hbzydc.data.ViewData;
import com.ixvolio.hbzydc.data.ViewType;
import com.ixvolio.hbzydc.dataservice.DCDataTaskResult;
import com.ixvolio.hbzydc.dataservice.DCDatameta;
import com.ixvolio.hbzydc.dataservice.DataSyncClient;
import com.ixvolio.hbzydc.dataservice.DataTask;
import com.ixvolio.hbzydc.dataservice.PermissionException;
import com.ixvolio.hbzydc.dataservice.ResultCallback;
import com.ixvolio.hbzydc.utils.ServerInitializer;
import com.ixvolio.hbzydc.view.AssociateMenu;
import com.ixvolio.hbzydc.view.AutolinefeedView;
import com.ixvolio.hbzydc.view.ModulesPopup;
import com.ixvolio.hbzydc.view.MyHScrollView;
import com.ixvolio.hbzydc.view.ScrollListView;
import com.ixvolio.hbzydc.view.SingleCheckedAutolinefeedView;
import com.ixvolio.hbzydc.view.querymodule.DefaultValue;
import com.zaltavio.hbzy.utils.StatusBarUtils;
import timber.log.Timber;

import java.util.ArrayList;

/**
 * Implements OnClickListener so that one onClick, dispatching on view id, serves every toolbar
 * view registered in initViews.
 */
public class DataAnanysisActivity extends ResolveSecurityActivity implements OnClickListener {

	/**
	 * Both statics are set outside this class; onCreate writes appVersion under the "versionCode"
	 * preference key only when needSaveVersion equals 1.
	 */
	public static int needSaveVersion;
	public static String appVersion;

	/**
	 * Starts the activity with no extras, so onSecurityResolved reads PAGE_TYPE as 0 and opens the
	 * home favourite, or the default entrance if there is none.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, DataAnanysisActivity.class));
	}
	private DataCenterDao localCache;

	/**
	 * Parameters of the next report-data request; entranceCallback resets it and the sort, unit,
	 * filter and drill actions edit it before calling loadReport.
	 */
	private ReportDataFilter dataFilter;
	private ReportData reportResult;
	private AssociateMenu sortPopup;
	private AssociateMenu unitPopup;
	private float density;
	/**
	 * Task for the think request; it is kept apart from dataTask, so starting a report or entrance
	 * load never cancels it.
	 */
	private DataTask entranceTask;
	private DataTask dataTask;
	/**
	 * Parameters of the next entrance request; object, view, enterset, prefilter and selected rows
	 * are set on it before each loadEntrance.
	 */
	private ReportEntranceFilter entranceFilter;
	/**
	 * Snapshots taken after the last successful load; the error branches of both callbacks copy
	 * them back so a failed request leaves the shown report's parameters in place.
	 */
	private ReportEntranceFilter savedEntranceState;
	private ReportDataFilter savedDataState;
	private NavigationHistory historyStack;

	private View topBar;
	private View bottomBar;
	private TextView goBackButton;
	private TextView forwardButton;
	private TextView objectText;
	private TextView viewText;
	private ProgressBar progressBar;
	private TextView reportTitle;
	private AutolinefeedView queryConditionView;
	private SingleCheckedAutolinefeedView switchInfoView;
	private ArrayList<SwitchInfo> switchInfos;
	private View noDataView;

	private View clickedHeader;
	private ScrollListView listView;
	private ReportAdapter reportAdapter;
	private LinearLayout fixedContainer;
	private LinearLayout scrollContainer;
	/**
	 * When true, the next successful report load also refreshes the titles, promotes
	 * currentEntrance to lastEntrance and rebuilds the filter chips; it is set after an entrance
	 * loads and when moving through history.
	 */
	private boolean needsRefresh = false;
	private ReportEntranceFilter thinkFilter;
	private AssociateMenu thinkPopup;
	/**
	 * lastEntrance is the entrance behind the table on screen, read by the filter chips and the
	 * filter dialog; currentEntrance is the one most recently received and becomes lastEntrance
	 * only on a refreshing load.
	 */
	private EntranceData lastEntrance;
	private EntranceData currentEntrance;
	/**
	 * loadReport sets this to true; back and forward set it to false right after starting their
	 * load, so the asynchronous result does not push a duplicate history entry.
	 */
	private boolean recordHistory = true;
	private MyHScrollView horizontalScroll;
	private String defaultEnterId = null;
	private ThinkData thinkData;
	private String defaultSelectValue = null;
	/**
	 * Chooses the think popup anchor: true anchors it to the title bar, false to the tapped row's
	 * fixed cell.
	 */
	private boolean fromHeaderClick = false;
	/**
	 * Filled in by applySortIcon during renderTable. The count grows for each sortable column up
	 * to and including the sorted one, and handleTaskResult scrolls to that column.
	 */
	private boolean sortApplied = false;
	private int sortedColumnCount = 0;

	/**
	 * pageType is the mode of the request in flight and currentPageType the mode of the table
	 * shown; a failed report load copies currentPageType back into pageType.
	 */
	private int pageType = 1;
	private int currentPageType = pageType;

	private String objectId;

	private String viewId;

	private String lastObjectId;

	private String lastViewId;

	/**
	 * 1 marks a favourite report and 3 marks think data passed in the intent; entranceCallback
	 * uses 1 to merge the favourite's filterinfo and then sets it back to 0.
	 */
	private int pageMode = 0; // 0 默认

	private final static String USER_GUID = "USER_GUID";

	private SharedPreferences setting;

	public ModulesPopup filterDialog;
	private int screenWidth = 0;

	/**
	 * Set between onPause and onResume; while true, callbacks skip toasts and the
	 * permission-denied auto-finish.
	 */
	private boolean paused2 = false;

	/**
	 * Views are bound before the cache lookups because refreshTitles writes into objectText and
	 * viewText. Object "1" and the cached default view (or "SALETOTAL") are starting ids that
	 * onSecurityResolved may replace. No network load starts here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getSharedPreferences(USER_GUID, Context.MODE_PRIVATE);
		String versionCode = DataAnanysisActivity.appVersion;
		DatabaseProvider.getDatabase(this).getString("versionCode", "");
		// The version string is persisted only when the static flag is 1; any other value leaves
		// the stored versionCode untouched.
		if (DataAnanysisActivity.needSaveVersion == 1) {
			SharedPreferences database = DatabaseProvider.getDatabase(this);
			Editor edit = database.edit();
			edit.putString("versionCode", versionCode);
			edit.commit();
		}
		setContentView(R.layout.activity_main);
		StatusBarUtils.setStatusBarColor(findViewById(R.id.fakeStatusBar), Color.rgb(0, 117, 198), false);

		// Restores a persisted user when the in-memory one is not logged in, before checkLogin
		// starts the background login.
		RememberedUserAgent userAgent = RememberedUserAgent.getInstance(this);
		if (!userAgent.getUser().isLogged()) {
			RememberedUserAgent.getInstance(this).loadLoggedUser();
		}
		checkLogin();

		this.density = getResources().getDisplayMetrics().density;
		this.historyStack = new NavigationHistory();
		this.initViews();

		localCache = new DataCenterDao(this);
		objectId = "1";
		viewId = localCache.findDefaultViewId();
		if (!StringUtils.hasText(viewId))
			viewId = "SALETOTAL";

		entranceFilter = new ReportEntranceFilter(objectId, viewId, "");
		// Initial report filter for the default ids; entranceCallback later overwrites most of it
		// through reset.
		dataFilter = new ReportDataFilter(objectId, viewId, "Brand", 10, 0, "", "", "", null);

		lastObjectId = objectId;
		lastViewId = viewId;

		// Both holders are still null here, so the returned snapshots are kept; later saves in
		// handleTaskResult pass these holders and ignore the return value.
		savedEntranceState = entranceFilter.saveState(savedEntranceState);
		savedDataState = dataFilter.saveStateTo(savedDataState);
		// checkNetwork has already shown the no-network dialog, so the spinner is just hidden.
		if (!checkNetwork()) {
			progressBar.setVisibility(View.GONE);
		}
		refreshTitles();

	}

	/**
	 * Logs in in the background and, when the login succeeds with a warning flag, shows
	 * WarningDialog on the UI thread.
	 */
	private void checkLogin() {
		RememberedUserAgent.getInstance(this).loginInstantInBackground(true, new UiCallback() {

			@Override
			public void runOnUiThread(Object result) {
				handleInstantLogin((InstantAnalysisLoginResult) result);
			}

			public void handleInstantLogin(InstantAnalysisLoginResult result) {
				if (result.isSuccessful() && result.showWarningMessage()) {
					Timber.d("show warning message. " + result);
					WarningDialog.show(DataAnanysisActivity.this, result);
				}
			}

		});
	}

	@Override
	protected void onResume() {
		paused2 = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		paused2 = true;
		super.onPause();

	}

	/**
	 * Starts a sync of object and view metadata, whose completion refreshes the titles, then
	 * branches on the PAGE_TYPE extra to decide what first entrance request to send.
	 */
	@Override
	protected void onSecurityResolved() {
		super.onSecurityResolved();
		new DataSyncClient(this, new DCDatameta[] { DCDatameta.OBJECT, DCDatameta.VIEW }, new ReloadOnCodeCallback()).start();

		Intent intent = getIntent();
		pageMode = intent.getIntExtra("com.ixvolio.hnzydc.activity.PAGE_TYPE", 0);
		ServerInitializer.init(getApplicationContext());
		// Opens a saved favourite by id. Its object, view, enterset and filterinfo are copied into
		// entranceFilter, and pageMode 1 makes entranceCallback apply the filterinfo and then load
		// the report.
		if (pageMode == 1) {
			pageType = 1;
			String id = intent.getStringExtra("com.ixvolio.hnzydc.activity.ID");
			dataFilter = localCache.findFavReportById(id);
			dataFilter.rid = null;
			objectId = dataFilter.objectId;
			viewId = dataFilter.viewId;
			lastObjectId = objectId;
			lastViewId = viewId;

			entranceFilter.objectId = objectId;
			entranceFilter.viewId = viewId;
			entranceFilter.enterId = dataFilter.entersetId;
			entranceFilter.prefilterinfo = dataFilter.filterinfo;
			entranceFilter.isThink = false;
			entranceFilter.hasData = false;
			entranceFilter.selectRows = null;
			entranceFilter.changeType = null;

			this.refreshTitles();
			this.loadEntrance();
		} else if (pageMode == 3) {

			thinkData = (ThinkData) intent.getSerializableExtra("com.ixvolio.hnzydc.activity.IndustryActivity.THINK_DATA");
			objectId = thinkData.objectId;
			viewId = thinkData.viewId;
			lastObjectId = objectId;
			lastViewId = viewId;
			entranceFilter.enterId = thinkData.enterId;
			entranceFilter.objectId = thinkData.objectId;
			entranceFilter.viewId = thinkData.viewId;
			entranceFilter.prefilterinfo = thinkData.filterValue;
			entranceFilter.isThink = false;
			entranceFilter.hasData = true;
			entranceFilter.setSelectrows(null, thinkData.selectrows);
			entranceFilter.changeType = null;
			savedEntranceState = entranceFilter.saveState(savedEntranceState);
			this.refreshTitles();
			this.loadEntrance();
		} else {

			// A home favourite, when one exists, is opened like pageMode 1; otherwise the default
			// ids from onCreate are used.
			ReportDataFilter homeFilter = localCache.findHomeFavReport();

			if (homeFilter != null) {
				dataFilter = homeFilter;
				pageMode = 1;
				objectId = dataFilter.objectId;
				viewId = dataFilter.viewId;
				lastObjectId = objectId;
				lastViewId = viewId;
				entranceFilter = new ReportEntranceFilter(objectId, viewId, dataFilter.filterinfo);
				entranceFilter.objectId = objectId;
				entranceFilter.viewId = viewId;
				entranceFilter.enterId = dataFilter.entersetId;
				entranceFilter.isThink = false;
				entranceFilter.hasData = false;
				entranceFilter.selectRows = null;
				entranceFilter.changeType = null;

				savedEntranceState = entranceFilter.saveState(savedEntranceState);
				savedDataState = dataFilter.saveStateTo(savedDataState);
				refreshTitles();
			}

			this.loadEntrance();
		}

	}

	/**
	 * Uses lastObjectId and lastViewId, the ids of the report on screen, not the pending ones; if
	 * either lookup fails, the titles keep their old text.
	 */
	private void refreshTitles() {
		ObjectData obj = localCache.findObjectById(lastObjectId);
		ViewData view = localCache.findViewById(lastViewId);

		if (obj != null && view != null) {
			String leading = " ";
			objectText.setText(leading + obj.name);
			viewText.setText(leading + view.name);
		}

	}

	private void initViews() {

		screenWidth = getResources().getDisplayMetrics().widthPixels;

		topBar = findViewById(R.id.top_bar);
		bottomBar = findViewById(R.id.bottom);
		reportTitle = (TextView) this.findViewById(R.id.report_title);
		objectText = (TextView) this.findViewById(R.id.object);
		viewText = (TextView) this.findViewById(R.id.view);
		reportTitle.setOnClickListener(this);
		objectText.setOnClickListener(this);
		viewText.setOnClickListener(this);
		listView = (ScrollListView) this.findViewById(R.id.list);
		fixedContainer = (LinearLayout) this.findViewById(R.id.fixed_container);
		scrollContainer = (LinearLayout) this.findViewById(R.id.scroll_container);
		horizontalScroll = (MyHScrollView) this.findViewById(R.id.horizontalScrollView1);
		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		noDataView = this.findViewById(R.id.nodata);

		queryConditionView = (AutolinefeedView) this.findViewById(R.id.query_condition);
		switchInfoView = (SingleCheckedAutolinefeedView) this.findViewById(R.id.switch_info);
		// Checked changes on the unit radio row trigger nothing; units are changed through the
		// unit popup instead.
		switchInfoView.setOnCheckedChangeListener(new SingleCheckedAutolinefeedView.CheckedIdListener() {
			@Override
			public void onCheckedIdChanged(SingleCheckedAutolinefeedView view, int checkId) {

			}
		});

		goBackButton = (TextView) this.findViewById(R.id.goBack);
		forwardButton = (TextView) this.findViewById(R.id.forward);
		this.findViewById(R.id.butback).setOnClickListener(this);
		this.findViewById(R.id.favorites).setOnClickListener(this);
		this.findViewById(R.id.unit).setOnClickListener(this);
		goBackButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);

		listView.setVerticalScrollBarEnabled(false);
		listView.setFadingEdgeLength(0);
		this.initFilterDialog();
		// Row tap. While think data is not yet loaded, or its last request failed (historyEntry
		// null), it only restarts loadThinkData. Position 0 is the total row. Other rows build
		// selectRows as enterset plus "=" plus the row key (enterset "E1" and key "A" give "E1=A")
		// together with the row's filter value and object id.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
				clickedHeader = view.findViewById(R.id.fixed_container);
				fromHeaderClick = false;
				if (!reportResult.loaded) {
					loadThinkData();
				} else {
					if (reportResult.historyEntry == null) {
						loadThinkData();
						return;
					}

					if (pos == 0) {
						showThinkList(reportResult.historyEntry.totalEntersets);
					} else {
						String selectRows = savedDataState.entersetId + "=" + reportAdapter.getRowKey(pos);
						String filterValue = reportAdapter.getFilterValue(pos);
						String objCode = reportAdapter.getObjectCode(pos);
						String objId = localCache.findObjectIdByCode(objCode);
						ArrayList<ThinkData> raw = reportResult.historyEntry.fillThinkDataParams(selectRows, filterValue, objId);
						showThinkList(raw);
					}

				}

			}

		});
	}

	/**
	 * Landscape hides both bars and any popup to give the table the screen; both orientations
	 * reset the horizontal scroll.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideBars();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showBars();
		}
	}

	protected void hideBars() {
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		horizontalScroll.scrollTo(0, 0);
		this.dismissPopups();
	}

	/**
	 * Closes each of the four popups that has been created and is showing; popups not yet built
	 * are null and are skipped.
	 */
	private void dismissPopups() {
		if (this.filterDialog != null && filterDialog.isShowing()) {
			this.filterDialog.dismiss();
		}
		if (this.thinkPopup != null && thinkPopup.isShowing()) {
			this.thinkPopup.dismiss();
		}
		if (this.unitPopup != null && unitPopup.isShowing()) {
			this.unitPopup.dismiss();
		}
		if (this.sortPopup != null && sortPopup.isShowing()) {
			this.sortPopup.dismiss();
		}
	}

	protected void showBars() {
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		horizontalScroll.scrollTo(0, 0);
	}

	/**
	 * Cancels both task fields and clears the static filterDefaultValue map, so defaults chosen
	 * here do not carry over to a later instance.
	 */
	@Override
	protected void onDestroy() {
		this.cancelCurrentTask();
		EntranceData.filterDefaultValue.clear();
		this.cancelTask(entranceTask);
		super.onDestroy();

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Acts only when a page-type-1 report is shown. As with row taps, it reloads think data
		// until it is available, then lists the title-level entersets anchored under the title
		// bar.
		if (id == R.id.report_title) {
			if (currentPageType == 1 && reportResult != null) {
				fromHeaderClick = true;

				if (!reportResult.loaded) {
					loadThinkData();
				} else {
					if (reportResult.historyEntry == null) {
						loadThinkData();
						return;
					}
					showThinkList(reportResult.historyEntry.titleEntersets);
				}

			}
		} else if (id == R.id.butback) {
			this.finish();
		} else if (id == R.id.object) {

			ObjectActivity.start(this, 6, lastObjectId);

		} else if (id == R.id.view) {
			ViewActivity.start3(this, 7, lastViewId);
		} else if (id == R.id.unit) {
			// The unit popup is built on first use and refreshed with the current switches
			// afterwards; picking a unit string that differs from dataFilter.swithcInfo reloads
			// the report with it.
			if (unitPopup == null) {
				unitPopup = new AssociateMenu(this, switchInfos, dataFilter.swithcInfo);
				unitPopup.setCallback(new AssociateMenu.Callback2() {

					@Override
					public void onItemSelected(int pos, int over) {
						SwitchInfo selectedSwitchInfo = switchInfos.get(over);
						String swithcInfo = selectedSwitchInfo.toString();

						if (!swithcInfo.equals(dataFilter.swithcInfo)) {
							if (currentPageType == 1) {
								dataFilter.swithcInfo = swithcInfo;
								loadReport();
							}

						}

					}
				});
			} else {
				unitPopup.setSwitchItems(switchInfos, dataFilter.swithcInfo);
			}
			unitPopup.setHeader(reportResult.sourceInfo.dsSourceName, reportResult.getUpdateTimeText());
			unitPopup.showBelow(this.findViewById(R.id.unit));
		} else if (id == R.id.favorites) {
			// The default favourite name is the report id, and the price-class chip text is
			// appended in parentheses unless it shows the full class list; id "R" with chip text
			// "一类" gives "R(一类)".
			String defalutName = "";
			if (reportResult != null) {
				if (reportResult != null) {
					defalutName = reportResult.id;
				}
				TextView filterView = (TextView) queryConditionView.findViewWithTag("tpriceclass");
				if (filterView != null && !"一,二,三,四,五类".equals(filterView.getText())) {
					defalutName = reportResult.id + "(" + filterView.getText() + ")";
				}

			}
			// Passes the snapshot of the last successful load, not the live filter, so unsaved
			// pending edits are not stored.
			FavReportListActivity.start(this, savedDataState, defalutName);
		} else if (id == R.id.goBack) {
			// Restores the ids, both filters and a copy of the entrance from the previous entry.
			// needsRefresh rebuilds titles and chips after the load, and recordHistory is cleared
			// after loadReport has set it, so the load does not push again.
			if (historyStack.canGoBack()) {
				HistoryEntry backEntry = historyStack.back();
				this.viewId = backEntry.entranceFilter.viewId;
				this.objectId = backEntry.entranceFilter.objectId;
				entranceFilter.recorverFromState(backEntry.entranceFilter);
				currentEntrance = backEntry.entranceData.copy();
				dataFilter.recorverStateFrom(backEntry.dataFilter);
				needsRefresh = true;
				this.loadReport();
				recordHistory = false;
				goBackButton.setEnabled(historyStack.canGoBack());
				forwardButton.setEnabled(historyStack.canGoForward());
			}
		} else if (id == R.id.forward) {
			// Mirror of goBack using the next entry; the buttons are enabled from the stack's new
			// position.
			if (historyStack.canGoForward()) {
				HistoryEntry forwardEntry = historyStack.forward();
				this.viewId = forwardEntry.entranceFilter.viewId;
				this.objectId = forwardEntry.entranceFilter.objectId;
				entranceFilter.recorverFromState(forwardEntry.entranceFilter);
				dataFilter.recorverStateFrom(forwardEntry.dataFilter);
				currentEntrance = forwardEntry.entranceData.copy();
				needsRefresh = true;
				this.loadReport();
				recordHistory = false;
				goBackButton.setEnabled(historyStack.canGoBack());
				forwardButton.setEnabled(historyStack.canGoForward());
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 8 returns a dimension for a SELECT think item; it is added as one more drill on top
		// of those set in bindThinkPopup, and the report reloads.
		if (requestCode == 8) {
			if (resultCode == RESULT_OK && data != null) {
				String dimName = data.getStringExtra(DimensionActivity.EXTRA_DIM_NAME);
				String dimCode = data.getStringExtra(DimensionActivity.EXTRA_DIM_CODE);
				dataFilter.addDrill(dimCode, dimName);
				this.loadReport();
			}
		} else if (requestCode == 9) {
			// Code 9 returns a dimension whose id becomes the new object while the shown view is
			// kept; the selected rows were stored on entranceFilter before DimensionActivity
			// opened.
			if (resultCode == RESULT_OK && data != null) {
				objectId = data.getStringExtra(DimensionActivity.EXTRA_DIM_ID);
				viewId = lastViewId;
				entranceFilter.objectId = objectId;
				entranceFilter.viewId = viewId;
				entranceFilter.isThink = false;
				entranceFilter.hasData = false;
				entranceFilter.changeType = "object";
				this.loadEntrance();
			}

		} else {

			if (resultCode == RESULT_OK) {
				// Object picker: the view is kept, the prefilter and enterset are cleared, and the
				// current selections carry over so the new object opens on the same rows.
				if (requestCode == 6) {
					pageType = 1;
					ObjectData obj = (ObjectData) data.getSerializableExtra("com.ixvolio.hnzydc.activity.OBJECT");
					objectId = obj.id;
					viewId = lastViewId;
					entranceFilter.viewId = viewId;
					entranceFilter.objectId = objectId;
					entranceFilter.prefilterinfo = null;
					entranceFilter.isThink = false;
					entranceFilter.hasData = false;
					entranceFilter.enterId = null;
					entranceFilter.changeType = "object";
					entranceFilter.setSelectrows(savedDataState.selectobjectvalueUnencode, savedDataState.selectrowsUnencode);
					this.loadEntrance();
				} else if (requestCode == 7) {
					pageType = 1;
					ViewData viewData = (ViewData) data.getSerializableExtra("com.ixvolio.hnzydc.activity.VIEW");
					viewId = viewData.id;
					objectId = lastObjectId;
					entranceFilter.objectId = objectId;
					entranceFilter.viewId = viewId;
					entranceFilter.prefilterinfo = null;
					entranceFilter.isThink = false;
					entranceFilter.hasData = false;
					entranceFilter.enterId = null;
					entranceFilter.changeType = "view";
					entranceFilter.selectRows = null;
					this.loadEntrance();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Packs the items into a single-row grid for AssociateMenu. An empty or null list becomes one
	 * "(空)" placeholder whose enterId "no" makes the popup callback ignore a tap on it.
	 */
	private void showThinkList(ArrayList<ThinkData> thinkData) {
		int row = 1;
		int col = 1;
		ThinkData[][] raw;
		if (thinkData != null && thinkData.size() != 0) {
			col = thinkData.size();
			raw = new ThinkData[row][col];
			for (int j = 0; j < col; j++) {
				ThinkData data = thinkData.get(j);
				data.res = R.drawable.think_general_analysis;
				raw[0][j] = data;
			}
		} else {
			raw = new ThinkData[row][col];
			ThinkData data = new ThinkData();
			data.title = "(空)";
			data.enterId = "no";
			raw[0][0] = data;
		}
		showThinkPopup(raw);
	}

	/**
	 * The popup is built once and reused by swapping its items.
	 */
	private void showThinkPopup(ThinkData[][] raw) {
		if (thinkPopup == null) {
			thinkPopup = new AssociateMenu(this, raw);
			bindThinkPopup();
		} else {
			thinkPopup.setThinkDataItems(raw);
		}
		if (fromHeaderClick) {
			thinkPopup.showAt(this.findViewById(R.id.title_layout));
		} else {

			thinkPopup.showAt(clickedHeader);
		}
	}

	/**
	 * Dispatches a think item by viewtype. Each "k=v" piece of selectrows, split on "|", becomes
	 * addDrill(v, k); for example "k1=v1|k2=v2" adds ("v1","k1") and ("v2","k2"), and a piece
	 * without exactly one "=" is skipped.
	 */
	private void bindThinkPopup() {
		thinkPopup.setCallback(new AssociateMenu.Callback2() {

			@Override
			public void onDismissed() {

			}

			@Override
			public void onItemSelected(int pos, int over) {

				ThinkData data = thinkPopup.getThinkData(pos, over);
				if ("no".equals(data.enterId)) {
					return;
				}
				final String viewtype = data.viewtype;
				// An empty or "null" viewtype switches enterset on the same report, records the
				// previous enterset, replaces the drills and reloads the data only.
				if ("null".equals(viewtype) || !StringUtils.hasText(viewtype)) {
					dataFilter.preenterid = savedDataState.entersetId;
					dataFilter.entersetId = data.enterId;
					String thinkRows = data.selectrows;
					dataFilter.clearDrills();
					if (StringUtils.hasText(thinkRows) && !"null".equals(thinkRows)) {
						String[] dimValues = thinkRows.split("\\|");
						for (String dv : dimValues) {
							String[] split = dv.split("=");
							if (split.length == 2) {
								dataFilter.addDrill(split[1], split[0]);
							}
						}
					}
					loadReport();

				} else if (viewtype.equals(ViewType.CHANGE_OBJ.getValue())) {
					entranceFilter.enterId = data.enterId;
					objectId = data.linkagetable;
					viewId = lastViewId;
					entranceFilter.objectId = objectId;
					entranceFilter.viewId = viewId;
					entranceFilter.isThink = false;
					entranceFilter.hasData = false;
					entranceFilter.changeType = "object";
					entranceFilter.setSelectrows(savedDataState.selectobjectvalueUnencode, data.selectrows);
					loadEntrance();
				} else if (viewtype.equals(ViewType.SELECT_CHANGE.getValue())) {
					String thinkRows = data.selectrows;
					entranceFilter.setSelectrows(savedDataState.selectobjectvalueUnencode, thinkRows);
					entranceFilter.enterId = data.enterId;
					DimensionActivity.start2(DataAnanysisActivity.this, data.linkagetable, 9);
				} else if (viewtype.equals(ViewType.SELECT.getValue())) { // viewtype=="select"

					String selectRows = data.selectrows;
					dataFilter.entersetId = data.enterId;
					dataFilter.clearDrills();
					if (StringUtils.hasText(selectRows) && !"null".equals(selectRows)) {
						String[] dimValues = selectRows.split("\\|");
						for (String dv : dimValues) {
							String[] split = dv.split("=");
							if (split.length == 2) {
								dataFilter.addDrill(split[1], split[0]);
							}
						}
					}
					DimensionActivity.start2(DataAnanysisActivity.this, data.linkagetable, 8);
				}

			}
		});

	}

	/**
	 * Both outcomes set loaded to true so that taps stop waiting; historyEntry holds the options
	 * on success and null on failure, which makes the next tap retry.
	 */
	ResultCallback thinkCallback = new ResultCallback() {

		@Override
		public void onResult(DCDataTaskResult result) {
			if (isFinishing()) {
				return;
			}
			com.zaltavio.hbzy.utils.ErrorHandler.dismissLoading();
			switch (result.getResultCode()) {
			// loaded
			case DCDataTaskResult.CompleteEntranceTask:
				progressBar.setVisibility(View.GONE);
				reportResult.loaded = true;
				reportResult.historyEntry = (AllThinkData) result.getRsult();
				break;
			// failed
			case DCDataTaskResult.ErrorEntranceTask:
				progressBar.setVisibility(View.GONE);
				reportResult.loaded = true;
				reportResult.historyEntry = null;
				break;
			}
		}
	};

	/**
	 * A failed load restores the data snapshot, restores the entrance snapshot only if the load
	 * followed an entrance change (needsRefresh), and reverts pageType. A completed load goes to
	 * handleTaskResult, and any exception there becomes a toast instead of a crash.
	 */
	ResultCallback dataCallback = new ResultCallback() {

		@Override
		public void onResult(DCDataTaskResult result) {
			if (isFinishing()) {
				return;
			}
			com.zaltavio.hbzy.utils.ErrorHandler.dismissLoading();
			switch (result.getResultCode()) {
			// failed
			case DCDataTaskResult.ErrorReportDataTask:
			case DCDataTaskResult.ErrorGetSpecialTask:
			case DCDataTaskResult.ErrorGetFavourTask:
			case DCDataTaskResult.ErrorGetCrossTask:
				dataTask = null;
				progressBar.setVisibility(View.GONE);
				if (pageType == 1) {
					if (needsRefresh) {
						entranceFilter.recorverFromState(savedEntranceState);
					}

					dataFilter.recorverStateFrom(savedDataState);
				}
				pageType = currentPageType;
				needsRefresh = false;

				if (!paused2) {
					Toast.makeText(DataAnanysisActivity.this, "获取报表数据失败:" + result.getError().getMessage(), Toast.LENGTH_SHORT).show();
				}

				break;
			// loading
			case DCDataTaskResult.StartReportDataTask:
			case DCDataTaskResult.StartGetSpecialTask:
			case DCDataTaskResult.StartGetFavourTask:
			case DCDataTaskResult.StartGetCrossTask:
				progressBar.setVisibility(View.VISIBLE);
				break;
			// loaded
			case DCDataTaskResult.CompleteReportDataTask:
			case DCDataTaskResult.CompleteGetSpecialTask:
			case DCDataTaskResult.CompleteGetFavourTask:
			case DCDataTaskResult.CompleteGetCrossTask:
				try {
					handleTaskResult(result);
				} catch (Throwable e) {
					Timber.e(e);
					Toast.makeText(DataAnanysisActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * An entrance result takes one of three paths: a server redirect to another object and view, a
	 * favourite merge (pageMode 1), or a fresh reset of dataFilter from the entrance defaults.
	 */
	ResultCallback entranceCallback = new ResultCallback() {

		@Override
		public void onResult(DCDataTaskResult result) {
			if (isFinishing()) {
				return;
			}
			com.zaltavio.hbzy.utils.ErrorHandler.dismissLoading();

			switch (result.getResultCode()) {
			// loaded
			case DCDataTaskResult.CompleteEntranceTask:
			case DCDataTaskResult.CompleteGetSpecialEntranceTask:
				dataTask = null;

				EntranceData data = (EntranceData) result.getRsult();
				// The server names a default object when the requested one lacks this view. The
				// toast names old and new, and a second entrance request starts with the new ids.
				if (StringUtils.hasText(data.defaultObjectId) && !"null".equals(data.defaultObjectId)) {
					// 没有找到，自动跳转
					String viewNameOld = "";
					String objectNameOld = "";
					ObjectData oldObject = localCache.findObjectById(objectId);
					ViewData oldView = localCache.findViewById(viewId);
					if (oldObject != null) {
						objectNameOld = oldObject.name;
					}
					if (oldView != null) {
						viewNameOld = oldView.name;
					}
					objectId = data.defaultObjectId;
					viewId = data.defaultViewId;
					String viewNameNew = "";
					String objectNameNew = "";

					ObjectData newObject = localCache.findObjectById(objectId);
					ViewData newView = localCache.findViewById(viewId);

					if (newObject != null) {
						objectNameNew = newObject.name;
					}
					if (newView != null) {
						viewNameNew = newView.name;
					}

					if (!paused2) {
						String message = objectNameOld + "没有" + viewNameOld + ",自动切换到\"" + objectNameNew + viewNameNew + "\"";
						Toast.makeText(DataAnanysisActivity.this, message, Toast.LENGTH_SHORT).show();
					}

					entranceFilter.objectId = objectId;
					entranceFilter.viewId = viewId;
					entranceFilter.isThink = false;
					entranceFilter.hasData = false;
					entranceFilter.selectRows = null;
					loadEntrance();
					pageMode = 0;

				} else {

					currentEntrance = data;

					// For a favourite, the stored filterinfo becomes the server default of the
					// "tpriceclass" filter, and the entrance's recomputed value becomes
					// dataFilter.filterinfo before the report loads.
					if (pageMode == 1) {
						currentEntrance.valueToServer = dataFilter.filterinfo;
						currentEntrance = data;
						for (Reportfilter filter : data.reportfilters) {
							if ("tpriceclass".equals(filter.filterId)) {
								filter.serverDefaultValue = dataFilter.filterinfo;
								filter.setMaps();
								currentEntrance.setDefaultValueToServer();
								break;

							}

						}

						dataFilter.filterinfo = currentEntrance.valueToServer;
						needsRefresh = true;
						pageMode = 0;
						loadReport();
					} else {
						if (pageType == 1) {

							// Keeps the filter choices of the previous entrance when the request
							// did not come with think data.
							if (lastEntrance != null && !entranceFilter.hasData) {
								data.setReportFilter(lastEntrance.reportfilters);
							}
							// An enterset named by a favourite, think item or history wins over
							// the entrance's own default.
							if (StringUtils.hasText(entranceFilter.enterId)) {
								data.entranceId = entranceFilter.enterId;
							}

							dataFilter.reset(entranceFilter.objectId, entranceFilter.viewId, data.entranceId, defaultEnterId, data.valueToServer, defaultSelectValue);
							ArrayList<SwitchInfo> swicthInfos = data.switchUnits;
							// Fallback unit when no switch is marked selected; otherwise the first
							// selected switch's string form is used.
							String units = "_unit=1.0";
							if (swicthInfos != null && swicthInfos.size() > 0) {
								for (SwitchInfo switchInfo : swicthInfos) {
									if (switchInfo.isSelect) {
										units = switchInfo.toString();
										break;
									}
								}
							}
							dataFilter.swithcInfo = units;
							String reportobjectvalue = data.reportobjectvalue;
							if (StringUtils.hasText(reportobjectvalue) && !"null".equals(reportobjectvalue)) {
								dataFilter.setSelectobjectvalue(reportobjectvalue);
							}

							String selectrows = data.selectrows;
							if (StringUtils.hasText(selectrows) && !"null".equals(selectrows)) {
								String[] dimValues = selectrows.split("\\|");
								for (String dv : dimValues) {
									String[] split = dv.split("=");
									if (split.length == 2) {
										dataFilter.addDrill(split[1], split[0]);
									}
								}
							}
							// Think data is applied once: its filter value goes to the price-class
							// filter and its date default to the first day or month filter, then
							// the recomputed server value becomes the report filterinfo.
							if (entranceFilter.hasData) {
								entranceFilter.hasData = false;
								// 设置tprice
								for (Reportfilter filter : data.reportfilters) {
									if ("tpriceclass".equals(filter.filterId)) {
										filter.serverDefaultValue = thinkData.filterValue;
										filter.setMaps();
										data.setDefaultValueToServer();
										break;

									}

								}
								// 设置年月
								for (Reportfilter filter : data.reportfilters) {
									if ("days".equals(filter.filterId) || "daysAndDayToDay".equals(filter.filterId) || "yearmonth".equals(filter.filterId)) {
										filter.localDefaultValue = thinkData.mDefaultValue;
										data.setDefaultValueToServer();
										break;
									}
								}

								dataFilter.filterinfo = data.valueToServer;
							}
							loadReport();
						}

						// Set even when no report load was started, so the next successful load
						// rebuilds titles and chips.
						needsRefresh = true;
					}
				}
				break;
			// failed
			case DCDataTaskResult.ErrorEntranceTask:
			case DCDataTaskResult.ErrorGetSpecialEntranceTask:
				dataTask = null;
				pageMode = 0;
				if (pageType == 1) {
					entranceFilter.recorverFromState(savedEntranceState);
					dataFilter.recorverStateFrom(savedDataState);
				}
				// A permission failure shows a toast and closes the activity 2000 ms later, but
				// only when it is not paused.
				if (result.getError() instanceof PermissionException) {
					ObjectData oldObject = localCache.findObjectById(objectId);
					String objectNameOld = "";
					if (oldObject != null) {
						objectNameOld = oldObject.name;
					}
					if (!paused2) {
						Toast.makeText(DataAnanysisActivity.this, "您无该模块使用权限", Toast.LENGTH_SHORT).show();

						AsyncTasks.runOnUiThreadDelayedDefault(new UiCallback() {

							@Override
							public void runOnUiThread(Object result) {
								finishActivity((Integer) result);

							}

							public void finishActivity(Integer result) {
								DataAnanysisActivity.this.finish();
							}
						}, 2000L);
					}
				} else {
					if (!paused2) {
						Toast.makeText(DataAnanysisActivity.this, "获取报表数据失败:" + result.getError().getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				progressBar.setVisibility(View.GONE);
				break;
			// loading
			case DCDataTaskResult.StartEntranceTask:
			case DCDataTaskResult.StartGetSpecialEntranceTask:
				progressBar.setVisibility(View.VISIBLE);
				Toast.makeText(DataAnanysisActivity.this, "正在获取报表入口数据...", Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Applies a loaded report. Order matters: reportResult is assigned before headerWidth and
	 * buildFilterViews read it, and renderTable runs before the sort-scroll check uses
	 * sortedColumnCount.
	 */
	private void handleTaskResult(DCDataTaskResult result) {
		dataTask = null;
		progressBar.setVisibility(View.GONE);
		ReportData data = (ReportData) result.getRsult();
		if (currentEntrance.reportfilters != null && currentEntrance.reportfilters.size() > 0) {
			// The first filter's id is stored as the report's update-date key.
			data.updateDate = currentEntrance.reportfilters.get(0).filterId;
		}

		reportTitle.setText(data.id);
		String toast = data.toString();

		if (StringUtils.hasText(toast)) {

			ArrayList<SwitchInfo> swicthInfos = data.switches;
			String units = null;
			if (swicthInfos != null && swicthInfos.size() > 0) {
				for (SwitchInfo switchInfo : swicthInfos) {
					if (switchInfo.isSelect) {
						units = "\n单位：" + switchInfo.caption;
						break;
					}
				}
			}
			if (StringUtils.hasText(units)) {
				toast += units;

			}
			if (!paused2) {
				Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
			}

		}
		reportResult = data;
		// space is the screen width left after all columns. With density 2, a 1080 px screen,
		// caption, index and 3 value columns take 160+80+480=720 px, so the caption column widens
		// by 360 px.
		int fixedWidth = this.headerWidth();
		int space = this.screenWidth - fixedWidth;

		if (reportAdapter == null) {
			listView.setHScrollView(horizontalScroll);
			reportAdapter = new ReportAdapter(this, data, horizontalScroll, space);
			listView.setAdapter(reportAdapter);

		} else {
			reportAdapter.setData(data, space);
			reportAdapter.notifyDataSetChanged();
		}

		this.dismissPopups();

		if (reportAdapter.getCount() > 0) {
			noDataView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.VISIBLE);
		}

		currentPageType = pageType;

		// Entrance state is saved only for a load that followed an entrance change or history
		// move.
		if (needsRefresh) {
			entranceFilter.saveState(savedEntranceState);

		}
		lastObjectId = objectId;
		lastViewId = viewId;

		if (needsRefresh) {
			this.refreshTitles();
			lastEntrance = currentEntrance;
			this.buildFilterViews();

			needsRefresh = false;

		}

		this.renderTable(data, space);

		// The think request mirrors the report just loaded: its object, view, enterset, selections
		// and filterinfo all come from dataFilter.
		if (thinkFilter == null) {
			thinkFilter = new ReportEntranceFilter();
		}
		thinkFilter.objectId = dataFilter.objectId;
		thinkFilter.viewId = dataFilter.viewId;
		thinkFilter.isThink = true;
		thinkFilter.changeType = "a";
		thinkFilter.currentViewId = dataFilter.entersetId;
		thinkFilter.selectRows = dataFilter.selectrows;
		thinkFilter.selectobjectvalue = dataFilter.selectobjectvalue;
		thinkFilter.prefilterinfo = dataFilter.filterinfo;

		this.loadThinkData();
		if (pageType == 1) {
			reportTitle.setClickable(true);
		}
		String sorttarget = null;
		// For page type 1, both snapshots now match the shown report; history entries use fresh
		// copies so later edits to the live filters do not alter them.
		if (this.pageType == 1) {
			sorttarget = dataFilter.sorttarget;
			dataFilter.saveStateTo(savedDataState);
			entranceFilter.saveState(savedEntranceState);

			if (recordHistory) {
				HistoryEntry history = new HistoryEntry(dataFilter.saveStateTo(null), entranceFilter.saveState(null), currentEntrance.copy());
				historyStack.push(history);
			}

			forwardButton.setEnabled(historyStack.canGoForward());
			goBackButton.setEnabled(historyStack.canGoBack());

		}

		// Scrolls so that the sorted column is reached; with sortedColumnCount 3 and density 2,
		// left is 2*80*2 = 320 px.
		if (sortedColumnCount > 1 && StringUtils.hasText(sorttarget)) {
			final int left = (int) (this.density * 80 * (sortedColumnCount - 1));
			horizontalScroll.post(new Runnable() {

				@Override
				public void run() {
					horizontalScroll.scrollTo(left, 0);
				}

			});
		}

	}

	/**
	 * Rebuilds the header from data.rows, skipping hidden items. The index column is half of 80
	 * dp, and the caption column gets the spare space plus a column-jump popup. A plain column is
	 * 80 dp, and a grouped column has a parent cell over its children, 80 dp times the child
	 * count. data.note is passed on as the current sort marker.
	 */
	private void renderTable(ReportData data, int space) {
		sortApplied = false;
		sortedColumnCount = 0;
		listView.setSelection(0);
		if (data == null || data.rows == null)
			return;
		String level3Id = data.note;
		fixedContainer.removeAllViews();
		scrollContainer.removeAllViews();
		horizontalScroll.scrollTo(0, 0);

		for (HeadItem it : data.rows) {
			if (!it.visible) {
				continue;
			}

			if ("_ROW_CAPTION".equals(it.id) || "_ROW_INDEX".equals(it.id)) {

				View headerCell = this.buildHeaderCell(it, level3Id, false, false);
				TextView viewById = (TextView) headerCell.findViewById(R.id.text);
				int w = (int) (80 * this.density);
				if ("_ROW_INDEX".equals(it.id)) {
					w = w / 2;
					viewById.setText("序号");
					headerCell.setBackgroundResource(R.drawable.btn_normal_with_nomargin_blue2);
				} else {
					headerCell.setBackgroundResource(R.drawable.btn_selector_with_nomargin_blue3);
					View imageViewById = headerCell.findViewById(R.id.img2);
					imageViewById.setVisibility(View.VISIBLE);
					this.bindHeaderClick(headerCell);
					if (space > 0) {
						w = w + space;
					}
				}

				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);

				fixedContainer.addView(headerCell, p);
			} else {
				if (it.children == null || it.children.size() == 0) {

					View headerCell = this.buildHeaderCell(it, level3Id, true, false);
					int w = (int) (80 * this.density);
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);

					scrollContainer.addView(headerCell, p);
				} else {
					int size = it.children.size();
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.VERTICAL);

					View parent = this.buildHeaderCell(it, level3Id, false, true);
					LinearLayout sub = new LinearLayout(this);
					for (HeadItem sit : it.children) {
						View child = this.buildHeaderCell(sit, level3Id, true, false);
						LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams((int) (80 * this.density), LinearLayout.LayoutParams.MATCH_PARENT);
						sub.addView(child, sp);
					}

					LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams((int) (80 * this.density * size), LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams((int) (80 * this.density * size), LinearLayout.LayoutParams.MATCH_PARENT);
					layout.addView(parent, rp);
					layout.addView(sub, cp);

					scrollContainer.addView(layout, cp);

				}
			}
		}
	}

	// Shows a list of column captions and scrolls the table to the chosen column
	private void bindHeaderClick(View headerCell) {

		headerCell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				ArrayList<String> captions = new ArrayList<String>();
				for (HeadItem it : reportResult.rows) {
					if (!it.visible) {
						continue;
					}
					if ("_ROW_CAPTION".equals(it.id) || "_ROW_INDEX".equals(it.id)) {
						continue;
					}
					captions.add(it.caption);

				}
				if (sortPopup == null) {
					sortPopup = new AssociateMenu(DataAnanysisActivity.this, captions);
					sortPopup.setCallback(new AssociateMenu.Callback2() {

						@Override
						public void onItemSelected(int pos, int over) {
							// Counts the leaf columns before the chosen caption; if the first two
							// captions hold 1 and 3 columns and the third is picked, numColl is 4
							// and left is density*320.
							int row = 0;
							int numColl = 0;
							for (HeadItem item : reportResult.rows) {
								if (!item.visible) {
									continue;
								}

								if ("_ROW_CAPTION".equals(item.id) || "_ROW_INDEX".equals(item.id)) {
									continue;
								}
								if (row == over) {
									break;
								}
								if (item.children == null || item.children.size() == 0) {
									numColl += 1;
								} else {
									numColl += item.children.size();
								}
								row += 1;
							}

							final int left = (int) (DataAnanysisActivity.this.density * 80 * numColl);
							horizontalScroll.post(new Runnable() {
								@Override
								public void run() {
									horizontalScroll.scrollTo(left, 0);
								}
							});

						}
					});

				} else {
					sortPopup.setStringItems(captions);
				}

				sortPopup.showAt(view);

			}
		});
	}

	/**
	 * Adds the caption column width, half of that for the index column, and 80 dp per leaf value
	 * column; grouped items count once per child.
	 */
	private int headerWidth() {
		int totalCols = 0;
		int idxWidth = 0;
		int fixedWidth = 0;
		for (HeadItem it : reportResult.rows) {
			if (!it.visible) {
				continue;
			}

			if ("_ROW_CAPTION".equals(it.id)) {
				fixedWidth = (int) (80 * this.density);
			} else if ("_ROW_INDEX".equals(it.id)) {
				idxWidth = (int) (80 * this.density) / 2;
			} else {
				if (it.children == null || it.children.size() == 0) {
					totalCols += 1;
				} else {
					int size = it.children.size();
					totalCols += size;

				}
			}
		}
		int wideth = (int) (this.density * 80 * totalCols);

		return wideth + idxWidth + fixedWidth;
	}

	/**
	 * A true third flag lets an orderable item with a real name show a sort icon and re-sort on
	 * tap. A true fourth flag keeps a group parent caption on one line. A null or "null" caption
	 * is shown as empty.
	 */
	private View buildHeaderCell(HeadItem it, String entersetId, boolean isFixedValue, boolean isGetProduct) {
		View headerCell = View.inflate(this, R.layout.header_cell, null);

		TextView tv = (TextView) headerCell.findViewById(R.id.text);
		TextView tv2 = (TextView) headerCell.findViewById(R.id.img);
		tv.setTextColor(Color.WHITE);
		String caption = it.caption;
		if ("null".equals(caption) || caption == null) {
			caption = "";
		}

		String sortKey = it.name;
		tv.setGravity(Gravity.CENTER);
		tv.setText(caption);

		if (isFixedValue) {
			if (it.orderable && StringUtils.hasText(sortKey) && !"null".equals(sortKey)) {
				applySortIcon(tv2, entersetId, sortKey);
				this.bindSortClick(headerCell, sortKey, entersetId);
				headerCell.setBackgroundResource(R.drawable.btn_selector_with_nomargin_blue);
			} else {
				headerCell.setBackgroundResource(R.drawable.btn_normal_with_nomargin_blue);
			}
		} else {

			headerCell.setBackgroundResource(R.drawable.btn_normal_with_nomargin_blue);

		}
		if (isGetProduct) {
			tv.setSingleLine(true);
		}
		return headerCell;
	}

	/**
	 * The marker is a sign followed by a key. Tapping the sorted column flips the sign ("-amt"
	 * becomes "+amt" and any other sign becomes "-amt"), and tapping any other column starts with
	 * "-" plus its key. It takes effect only while a page-type-1 report is shown.
	 */
	private void bindSortClick(View headerCell, final String sortKey, final String entersetId) {
		headerCell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String current = "-" + sortKey;
				if (StringUtils.hasText(entersetId)) {
					String pm = entersetId.substring(0, 1);
					String sk = entersetId.substring(1);
					if (sk.equals(sortKey)) {
						current = "-".equals(pm) ? "+" + sk : "-" + sk;
					}
				}
				if (currentPageType == 1) {
					dataFilter.sorttarget = current;
					loadReport();
				}

			}
		});
	}

	/**
	 * Until the sorted column is met, each sortable column adds one to sortedColumnCount, the
	 * matching one included. Only the matching column shows a direction icon.
	 */
	private void applySortIcon(View imageView, String entersetId, String sortKey) {
		imageView.setVisibility(View.VISIBLE);
		String ek = null;
		if (StringUtils.hasText(entersetId)) {

			if (!sortApplied)
				sortedColumnCount++;
			String pm = entersetId.substring(0, 1);
			ek = entersetId.substring(1);
			if (ek != null) {
				if (ek.equals(sortKey)) {
					sortApplied = true;
					if ("-".equals(pm)) {
						imageView.setBackgroundResource(R.drawable.sort_desc);
					} else {
						imageView.setBackgroundResource(R.drawable.sort_ase);
					}
				} else {

					imageView.setBackgroundResource(R.drawable.unsort);
				}
			}
		} else {
			imageView.setBackgroundResource(R.drawable.unsort);
		}
	}

	/**
	 * Builds one dropdown chip per filter of lastEntrance, tagged with its filter id (favorites
	 * looks up "tpriceclass" by this tag), and one radio button per unit with the first checked.
	 * It must run after reportResult is set, because switchInfos comes from it.
	 */
	private void buildFilterViews() {

		queryConditionView.removeAllViews();
		switchInfoView.removeAllViews();
		if (lastEntrance == null) {
			return;
		}
		if (lastEntrance.reportfilters != null && lastEntrance.reportfilters.size() > 0) {
			for (int i = 0; i < lastEntrance.reportfilters.size(); i++) {
				Reportfilter filter = lastEntrance.reportfilters.get(i);
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				String text = filter.getDefaultValueToShow(lastEntrance.reportSourceInfo.updateTime, lastEntrance.reportSourceInfo.hasMonth());

				tv.setText(text);
				tv.setBackgroundResource(R.drawable.btn_dropdown);
				tv.setTag(filter.filterId);
				tv.setSingleLine();
				queryConditionView.addView(tv);

				final int index = i;
				tv.setOnClickListener(new OnClickListener() {

					// Opens the shared filter dialog scrolled to this chip's filter by its index.
					@Override
					public void onClick(View v) {
						filterDialog.scrollToModule(index);
						filterDialog.showAt(v);
					}
				});
			}
			filterDialog.buildModules(lastEntrance.reportfilters, lastEntrance.reportSourceInfo.updateTime, lastEntrance.reportSourceInfo.hasMonth());
		}

		ArrayList<SwitchInfo> switchInfoList = lastEntrance.switchInfos;
		if (switchInfoList != null && switchInfoList.size() > 0) {
			boolean checked = true;
			for (SwitchInfo info : switchInfoList) {
				RadioButton bt = new RadioButton(this);
				if (checked) {
					bt.setChecked(true);
					checked = false;
				}
				bt.setText(info.caption);
				bt.setContentDescription(info.toString());
				switchInfoView.addView(bt);
			}
		}
		this.switchInfos = reportResult.switches;

		this.findViewById(R.id.unit).setVisibility(View.VISIBLE);

	}

	/**
	 * The dialog result is matched to chips and filters by position, since buildModules is given
	 * the same list the chips were built from. The report reloads only while a page-type-1 report
	 * is shown.
	 */
	private void initFilterDialog() {
		filterDialog = new ModulesPopup(this);
		filterDialog.setListener(new ModulesPopup.ResultListener() {

			@Override
			public void onResult(String[] content, String value, ArrayList<DefaultValue> items) {

				lastEntrance.valueToServer = value;
				if (content != null) {
					int len = content.length;
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							TextView view = (TextView) queryConditionView.getChildAt(i);
							view.setText(content[i]);
						}
					}
				}

				if (items != null && items.size() > 0) {

					ArrayList<Reportfilter> filters = lastEntrance.reportfilters;
					int count = items.size();

					for (int i = 0; i < count; i++) {
						DefaultValue it = items.get(i);
						Reportfilter filter = filters.get(i);
						filter.localDefaultValue = it;
					}
				}

				if (currentPageType == 1) {
					dataFilter.filterinfo = value;
					loadReport();

				}

			}
		});
	}

	/**
	 * Entrance and report requests share dataTask, so starting one cancels whichever is still
	 * running.
	 */
	private void loadEntrance() {

		if (!checkNetwork()) {
			return;
		}
		this.cancelCurrentTask();
		progressBar.setVisibility(View.VISIBLE);
		dataTask = DataTask.executeEntranceFor(this, entranceCallback, null, entranceFilter);
	}

	/**
	 * recordHistory is set before the network check, so back and forward clear it again after
	 * calling this.
	 */
	private void loadReport() {
		recordHistory = true;
		if (!checkNetwork()) {

			return;
		}
		this.cancelCurrentTask();
		progressBar.setVisibility(View.VISIBLE);
		dataTask = DataTask.executeReportDataFor(this, dataCallback, null, dataFilter);
	}

	/**
	 * Replaces any think request in flight; the report task is left running.
	 */
	private void loadThinkData() {

		if (entranceTask != null && !entranceTask.isCancelled()) {
			entranceTask.cancel(true);
		}
		if (!checkNetwork()) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		entranceTask = DataTask.executeEntrance(this, thinkCallback, thinkFilter);
	}

	private void cancelCurrentTask() {
		this.cancelTask(dataTask);
	}

	/**
	 * Skips null, finished and already cancelled tasks.
	 */
	private void cancelTask(DataTask task) {
		if (task != null && !task.isFinished() && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	/**
	 * With no network, offers a dialog whose positive button opens wireless settings, and returns
	 * false so callers skip their request.
	 */
	protected boolean checkNetwork() {
		if (!HttpUtil.isNetworkAvailable(this)) {
			Builder builder = new Builder(this);
			builder.setMessage(R.string.set_for_no_network);

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int arg1) {
					HttpUtil.openWirelessSettings(DataAnanysisActivity.this);
				}
			});

			builder.setNegativeButton("取消", null);

			builder.show();

			return false;
		} else {

			return true;
		}
	}

	/**
	 * Once the object and view metadata sync finishes, refreshes the titles so they show the
	 * synced names.
	 */
	class ReloadOnCodeCallback implements ResultCallback
	{

		@Override
		public void onResult(DCDataTaskResult result)
		{
			if (isFinishing()) {
				return;
			}

			switch (result.getResultCode()) {
			case DCDataTaskResult.CompleteSynchronization:
				refreshTitles();
				break;
			}
		}
	}

	/**
	 * Same favourite and think branches as onSecurityResolved for an intent delivered to a running
	 * instance; the -1 default makes an intent without PAGE_TYPE change nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pageMode = intent.getIntExtra("com.ixvolio.hnzydc.activity.PAGE_TYPE", -1);
		if (pageMode == 1) {
			pageType = 1;
			String id = intent.getStringExtra("com.ixvolio.hnzydc.activity.ID");
			dataFilter = localCache.findFavReportById(id);
			dataFilter.rid = null;
			objectId = dataFilter.objectId;

			viewId = dataFilter.viewId;
			entranceFilter.enterId = dataFilter.entersetId;
			entranceFilter.objectId = objectId;
			entranceFilter.viewId = viewId;
			entranceFilter.prefilterinfo = dataFilter.filterinfo;
			entranceFilter.isThink = false;
			entranceFilter.hasData = false;
			entranceFilter.selectRows = null;
			entranceFilter.changeType = null;

			this.loadEntrance();
		} else if (pageMode == 3) {

			thinkData = (ThinkData) intent.getSerializableExtra("com.ixvolio.hnzydc.activity.IndustryActivity.THINK_DATA");
			objectId = thinkData.objectId;

			viewId = thinkData.viewId;
			entranceFilter.enterId = thinkData.enterId;
			entranceFilter.objectId = thinkData.objectId;
			entranceFilter.viewId = thinkData.viewId;
			entranceFilter.prefilterinfo = thinkData.filterValue;
			entranceFilter.isThink = false;
			entranceFilter.hasData = true;
			savedEntranceState = entranceFilter.saveState(savedEntranceState);
			entranceFilter.setSelectrows(null, thinkData.selectrows);
			entranceFilter.changeType = null;

			this.loadEntrance();
		}

	}

	/**
	 * Returns true without inflating anything, so the options menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
