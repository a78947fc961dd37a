/*
 * Lists marketing items of the type given in the intent, pages through a server list endpoint, and
 * mirrors each fetched page into a local notice table. onCreate either requests the first page or,
 * when offline, fills the list from the employee cache. Pull-down, pull-up and the first load all
 * call requestList with a mode string; a worker thread posts the request, passes the body to
 * parseResponse and then calls notifyListRefreshed. Parsed rows reach the shared items list on the
 * UI thread through handler, and the adapter reads that same list. Tapping a row marks it read and
 * opens MarketDetailsActivity.
 */
package com.zaltavio.hbzy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.TimeUtils2;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.chat.util.ChatDataUtil;
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter;
import com.zaltavio.hbzy.notice.Notice;
import com.zaltavio.hbzy.notice.attachment.NoticeListAdapter;
import com.zaltavio.hbzy.view.PopupWindowSearchView;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 营销增值列表
 */
public class MarketListActivity extends MySecurityInterceptActivity implements View.OnClickListener {
	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private Button backButton,searchButton;
	private TextView titleView;
	private String type, titleName = "";
	private List<Notice> items = new ArrayList<>();
	private ProgressBar loadingBar;
	/**
	 * One request body shared by all calls; each requestList call rewrites every key before the
	 * worker serializes it.
	 */
	JSONObject requestParams = new JSONObject();
	private String responseJson;
	/**
	 * Created during construction on the main thread, so its posts run on the UI thread.
	 */
	Handler handler = new Handler();
	private LocalDataAccess noticeStore;
	private NoticeListAdapter adapter;
	/**
	 * Captured in onCreate; the last-updated label after each pull-down formats this value.
	 */
	private long lastUpdateTime;
	private int offset = 0, cacheLimit = 40;
	/**
	 * Search text sent as cms_search_str; cleared for refresh and first load, kept for page loads.
	 */
	private String keyword = "";
	private String detailsName;
	private ChatDataUtil chatHelper;
	/**
	 * Set by parseResponse on the worker thread and read by notifyListRefreshed on the UI thread
	 * to choose between the success and failure paths.
	 */
	private Boolean success = true;
	private PopupWindow searchPopup;
	private User user;
	private EmployeeDao cacheStore;

	/**
	 * currentPage starts at 1, and each request asks for pageSize rows.
	 */
	private int currentPage = 1, pageSize = 10;

	/**
	 * Total row count from the last response; onPullUpToRefresh derives the page count from it.
	 */
	private int totalCount;
	private int totalPages = 0;
	private static int sequence =0;
	/**
	 * Handles only what == 3, whose obj must be an Exception: its message is toasted, and a
	 * message containing the re-login phrase also logs the user out.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				Toast.makeText(getApplicationContext(),((Exception) msg.obj).getMessage(), Toast.LENGTH_SHORT).show();
				if (((Exception)msg.obj).getMessage().contains("请重新登录")) {
					//退出登录
					RememberedUserAgent agent = RememberedUserAgent.getInstance(getApplicationContext());
					agent.logout();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		chatHelper = ChatDataUtil.ConversationStore;
		cacheStore = EmployeeDao.getInstance(AppDatabaseHelper.getInstance(
				getApplicationContext()));
		// Database handle used both to save fetched rows and to update read status.
		noticeStore = new LocalDataAccess(AppDatabaseHelper.getInstance(this).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
		user = RememberedUserAgent.getInstance(this).getUser();
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.noticelist);
		// 设置支持下拉刷新
		pullRefreshList.setPullRefreshEnabled(true);
		// 设置支持scroll上拉加载
		pullRefreshList.setScrollLoadEnabled(true);
		listView = pullRefreshList.getRefreshableView();
		lastUpdateTime = System.currentTimeMillis();
		adapter = new NoticeListAdapter(this, items);
		listView.setAdapter(adapter);
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (checkNetwork()) {
					currentPage = 1;
					pullRefreshList.setScrollLoadEnabled(true);
					requestList("1");
				} else {
					Toast.makeText(getApplicationContext(), "当前无网络连接！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (checkNetwork()) {
					// Ceiling division: a total of 25 with page size 10 gives 3 pages, while a
					// total of 20 gives 2.
					if (totalCount % pageSize != 0) {
						totalPages = totalCount / pageSize + 1;
					} else {
						totalPages = totalCount / pageSize;
					}
					// Example: with 3 pages and currentPage 3, 4 > 3, so scroll loading is turned
					// off; with no rows at all totalPages is 0 and loading stops as well.
					if (currentPage + 1 > totalPages || totalPages == 0) {
						pullRefreshList.setScrollLoadEnabled(false);
					} else {
						currentPage += 1;
						requestList("3");
					}
				} else {
					Toast.makeText(getApplicationContext(), "当前无网络连接！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		titleName = getIntent().getStringExtra("titlename");
		detailsName = getIntent().getStringExtra("detailsname");
		titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
		titleView.setText(titleName);
		type = getIntent().getStringExtra("type");
		backButton = (Button) findViewById(R.id.btnback);
		searchButton = (Button) findViewById(R.id.btnsearch);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);
		loadingBar = (ProgressBar) findViewById(R.id.gg_refresh_progress);
		
		// Online, mode "4" loads page 1 behind the progress bar; offline, only the cached list is
		// shown.
		if (checkNetwork()) {
			requestList("4");
		} else {
			loadCachedItems();
		}
		
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Notice notice = items.get(position);
				String cmsId = notice.getId();
				// Opening is blocked only when offline with no cached copy of the detail, since
				// the detail screen can render from MessageCaches.
				if (!checkNetwork() && !MessageCaches.isCached(cmsId)) {
					Toast.makeText(getApplicationContext(), "当前无网络连接！", Toast.LENGTH_SHORT).show();
				} else {
					// The row is marked read both in memory and in the local table before the
					// detail opens, so the adapter redraws it as read.
					setResult(RESULT_OK);
					notice.setReadStatus("1");
					noticeStore.updateGgReadStatus(cmsId, notice.getType(), true);
					adapter.notifyDataSetChanged();
					MarketDetailsActivity.start5(MarketListActivity.this, items.get(position).getId(), type, detailsName);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btnsearch:
			showSearchPopup(v);
			break;
		}
	}

	/**
	 * Modes "1" and "4" clear the keyword and ask for page 1; mode "3" asks for currentPage with
	 * the current keyword. requestParams is filled on the calling thread and serialized on the
	 * worker.
	 */
	private void requestList(final String requestType) {
		try {
			if (requestType.equals("1")||requestType.equals("4")) {
				keyword = "";
			}
			Log.e("keyword===", keyword);
			requestParams.put("work_no", user.getUid());
			requestParams.put("cms_type", type);
			requestParams.put("page_size", pageSize);
			requestParams.put("cms_search_str", keyword);
			if (requestType.equals("3")) {
				requestParams.put("current_page", currentPage);
			}else{
				requestParams.put("current_page", 1);
			}
		} catch (Exception e) {
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the first load shows the progress bar; the pull gestures have their own
				// indicators.
				if (requestType.equals("4")) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							loadingBar.setVisibility(View.VISIBLE);
						}
					});
				}
				
				final HashMap<String, String> postParams = new HashMap<>();
				postParams.put("jsonData",requestParams.toString());
				postParams.put("empCode", user.getUid());
				postParams.put("token", user.getUsertoken());
				HttpResponse2 httpResponse = HttpUtils.post3(DocumentCenter.INSTANCE.getHTTP_URL_FETCH_MARKET_DOCUMENT_LIST(), postParams);
				if (httpResponse.isSuccessful()) {
					responseJson = httpResponse.getBody();
					parseResponse(httpResponse.getBody(), requestType);
					notifyListRefreshed(requestType);
				} else {
					// Failure is reported twice: messageHandler toasts the error text, and handler
					// closes whichever indicator the mode opened.
					Exception e = new Exception("获取失败");
					Message msg = messageHandler.obtainMessage(3, e);
					messageHandler.sendMessage(msg);
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadingBar.setVisibility(View.GONE);
							if (requestType.equals("1")) {
								pullRefreshList.onPullDownRefreshComplete();
							} else if (requestType.equals("3")) {
								pullRefreshList.onPullUpRefreshComplete();
							}
						}
					});
				}
					
			}

		}).start();
	}

	/**
	 * success holds the result of the last parseResponse. On success, mode 1 closes pull-down and
	 * updates the label, mode 4 hides the spinner, mode 2 closes nothing and any other mode closes
	 * pull-up. On failure every indicator closes and a toast shows.
	 */
	private void notifyListRefreshed(final String requestType) {
		handler.post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				final String TAG = "refresh type:";
				Timber.d(TAG + requestType);
				if (success) {
					if (!requestType.equals("2")) {
						if (requestType.equals("1")) {
							pullRefreshList.onPullDownRefreshComplete();
							pullRefreshList.setLastUpdatedLabel(TimeUtils2.friendlyDateTime(new Date(lastUpdateTime)));
						}else if (requestType.equals("4")) {
							loadingBar.setVisibility(View.GONE);
						} 
						else {
							pullRefreshList.onPullUpRefreshComplete();
						}
					}
					// parseResponse posted its append to the same handler earlier, so the new rows
					// are in items before this refresh runs.
					adapter.notifyDataSetChanged();
				}
				else {
					loadingBar.setVisibility(View.GONE);
					pullRefreshList.onPullDownRefreshComplete();
					pullRefreshList.onPullUpRefreshComplete();
					Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs on the worker thread. Notice objects are built here, but items is changed only inside a
	 * handler post, so the adapter's list changes only on the UI thread.
	 */
	private void parseResponse(String responseJson, String requestType) {
		try {
			final String TAG = "processResponseJson: ";
			Timber.d(TAG + responseJson);
			JSONObject responseObject = new JSONObject(responseJson);
			// A false result sets success to false; a JSON error leaves success as the previous
			// call set it.
			if (responseObject.optBoolean("result")) {
				success = true;
				JSONObject responseBasic = responseObject.optJSONObject("json");
				totalCount = responseBasic.optInt("total");
				JSONArray messageRecords = responseBasic.optJSONArray("rows");
				// An empty rows array leaves both the stored records and the shown items as they
				// were.
				if (messageRecords.length() > 0) {
					// All stored rows of this type are deleted before this page is saved, so the
					// table then holds only the rows of the latest page fetched.
					noticeStore.deleteGgRecordsByType(this.type);
					// Refresh and first load replace the list; page loads append to it.
					final boolean clearItems = requestType.equals("1")||requestType.equals("4");
					final List<Notice> newItems = new ArrayList<>();
					for (int i = 0; i < messageRecords.length(); i++) {
						Notice notice = new Notice();
						String cmsId = messageRecords.optJSONObject(i).optString("cms_id");
						String title = messageRecords.optJSONObject(i).optString("title");
						String publishTime = messageRecords.optJSONObject(i).optString("publish_time");
						// The type comes from the activity, not from the row.
						String type = this.type;
						String author = messageRecords.optJSONObject(i).optString("author");
						String readStatus = messageRecords.optJSONObject(i).optString("read_status");
						notice.setId(cmsId);
						notice.setTitle(title);
						notice.setPublishTime(publishTime);
						notice.setType(type);
						notice.setReadStatus(readStatus);
						notice.setAuthor(author);
						noticeStore.saveGgRecord(cmsId, title, publishTime, type, "",readStatus,	author);
						newItems.add(notice);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (clearItems) {
								items.clear();
							}
							items.addAll(newItems);
							adapter.notifyDataSetChanged();
						}
					});
					Timber.d("new items count:" + newItems.size());
				}
			} else {
				success = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The popup and its search view are built once and reused. Dismissing clears the search, and
	 * the view's button closes the popup; the popup fills the window and is made focusable so the
	 * search field can take input.
	 */
	private void showSearchPopup(View v) {
		if (searchPopup == null) {
			final PopupWindowSearchView searchView = (PopupWindowSearchView) getLayoutInflater().inflate(
					R.layout.popupwindow_search_view, null);
			searchPopup = new PopupWindow(searchView, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					searchView.clearSearch();
				}
			});
			searchView.setButtonClickListtener(new PopupWindowSearchView.ButtonClickListener() {

				@Override
				public void onButtonClick() {
					searchPopup.dismiss();
				}
			});
			searchView.setType(type);
			searchView.setSearchType(PopupWindowSearchView.TYPE_MARKETING);
		}
		searchPopup.setFocusable(true);
		searchPopup.update();
		searchPopup.showAtLocation(v, Gravity.LEFT, 0, 0);
	}

	/**
	 * Replaces the base check so that no settings dialog opens; it only reports connectivity, and
	 * callers show their own toast.
	 */
	@Override
	protected boolean checkNetwork() {
		if (!HttpUtil.isNetworkAvailable(getApplicationContext())) {
			return false;
		} else
			return true;
	}

	/**
	 * Offline fallback that reads notices of this type from the employee cache; when nothing is
	 * stored, the list stays empty.
	 */
	private void loadCachedItems() {
		List<Notice> cached = cacheStore.getNoticesByType(type);
		if (cached == null || cached.isEmpty())
			return;
		items.addAll(cached);
		adapter.notifyDataSetChanged();
	}
}
