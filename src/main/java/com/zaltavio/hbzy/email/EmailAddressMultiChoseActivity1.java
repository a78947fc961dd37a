/*
 * Lets the user pick email recipients from an organization tree, either by browsing departments or
 * by searching, and returns the picks as two parallel string arrays. createIntent packs any
 * preselected addresses into the launch intent. initViews reads them into selectedAddresses, which
 * is the one list given to both the tree adapter and the search adapter and read back by the "完成"
 * button. loadOrgTree builds departmentStack on a worker thread, from the outermost department
 * down to the user's own, and shows the user's department; navigation then pushes and pops that
 * stack, and updateBreadcrumb redraws the path. Searches run on SearchThread's looper and post
 * their results back to the UI thread through handler.
 */
package com.zaltavio.hbzy.email;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.mail.ui.Address;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.ChatSearchView;
import com.zaltavio.hbzy.chat.util.ChatSearchView.SearchListener;
import com.zaltavio.hbzy.contact.ContactsUpdateManager;
import com.zaltavio.hbzy.contact.Employee;
import com.zaltavio.hbzy.contact.Unit;
import com.zaltavio.hbzy.email.adapter.AvatarContactExpandableAdapter;
import com.zaltavio.hbzy.email.adapter.ContactQueryAdapter;
import com.zaltavio.hbzy.view.CMSBottomBar;
import com.zaltavio.hbzy.view.CMSBottomBar.BottomBarListener;
import com.zaltavio.hbzy.view.TopBar;
import com.zaltavio.hbzy.view.TopBar.TopBarListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 邮箱地址选择
 *
 */
@SuppressLint("NewApi")
public class EmailAddressMultiChoseActivity1 extends Activity {
	private EmployeeDao orgDao;

	private LinearLayout positionInfo;
	private LinearLayout orgNameContainer;
	private View backButton;
	private View dividerLine;

	private ExpandableListView orgList;
	private ListView queryList;

	public ChatSearchView searchView;
	private CMSBottomBar bottomBar;

	/**
	 * Path of opened departments: index 0 is the outermost and the last entry is the department
	 * being shown. An empty stack means the root list is shown.
	 */
	private List<Unit> departmentStack; // 部门堆栈
	/**
	 * Written by searchTask on the search thread and read by showResultsTask on the UI thread.
	 */
	public List<Employee> employees;// 查询集合


	private ContactQueryAdapter searchAdapter;
	private AvatarContactExpandableAdapter orgAdapter;
	private SearchThread searchThread;

	private String departmentId;

	public boolean multiChoice = true;
	/**
	 * Scroll position and top offset of the root list, restored when showOrgList is called without
	 * a unit.
	 */
	private int savedPosition = 0, savedOffset = 0;

	/**
	 * Trimmed search text set by the search box listener; searchTask reads it on the search
	 * thread.
	 */
	private String keyword = null;

	/**
	 * Shared selection: both adapters are built with this same instance, and onHelp returns its
	 * contents.
	 */
	private ArrayList<Address> selectedAddresses = new ArrayList<Address>();
	/**
	 * Runs on the UI thread after searchTask finishes. A blank keyword switches back to the tree
	 * instead of showing results.
	 */
	Runnable showResultsTask = new Runnable() {
		public void run() {

			try {
				if (StringUtils.hasText(keyword)) {
					showSearchResults(true);
					// The search adapter is created on the first non-blank result and refreshed in
					// place afterwards.
					if (searchAdapter == null) {
						searchAdapter = new ContactQueryAdapter(employees, EmailAddressMultiChoseActivity1.this, keyword, selectedAddresses);
						queryList.setAdapter(searchAdapter);
					} else {
						searchAdapter.setData(employees, keyword);
					}
				} else {
					showSearchResults(false);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};
	/**
	 * Created with the activity on the main thread, so tasks posted here, such as showResultsTask,
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs on SearchThread's looper. SearchHandler removes queued copies before posting a new one,
	 * and each run sleeps 300 ms first. So keystrokes typed while one search is pending or
	 * sleeping collapse into a single later search that uses the latest keyword.
	 */
	Runnable searchTask = new Runnable() {
		public void run() {

			try {
				Thread.sleep(300);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			if (StringUtils.hasText(keyword)) {
				String parentId = null;
				// The search is scoped to the department on top of the stack; at the root parentId
				// stays null.
				if (departmentStack != null && departmentStack.size() > 0) {
					Unit rootUnit = departmentStack.get(departmentStack.size() - 1);
					parentId = rootUnit.getDpID();
				}
				employees = orgDao.searchEmployees(keyword, parentId);
			}

			// Posted even when the keyword is blank, so the UI switches back to the tree.
			handler.post(showResultsTask);
		}
	};

	/**
	 * Packs the addresses into two parallel arrays of equal length, so address i matches name i; a
	 * null array adds no extras. The keys must match those read in initViews and written in
	 * onHelp.
	 */
	public static Intent createIntent(Context context, Address[] addressArray) {
		Intent i = new Intent(context, EmailAddressMultiChoseActivity1.class);
		if (addressArray != null) {
			int length = addressArray.length;
			String addresses[] = new String[length];
			String names[] = new String[length];
			//遍历
			for (int i2 = 0; i2 < length; i2++) {
				Address address = addressArray[i2];
				addresses[i2] = address.getAddress();// 邮箱地址
				names[i2] = address.getName();//邮箱联系人
			}
			i.putExtra("email.address", addresses);
			i.putExtra("emial.person.name", names);
		}
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.email_address_multi_chose1);

		User user = RememberedUserAgent.getInstance(this).getUser();
		if (!user.isLogged())
			RememberedUserAgent.getInstance(this).loadLoggedUser();
		departmentId = user.getDepartmentId();

		// initViews must run before loadOrgTree and the search setup, because it sets orgDao and
		// the views they use.
		initViews();

		loadOrgTree();

		initSearchThread();
		syncContacts();
	}

	private void syncContacts() {
		ContactsUpdateManager.getInstance().updateContacts(this, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		Intent i=getIntent();
		String []addresses=i.getStringArrayExtra("email.address");
		String [] names=i.getStringArrayExtra("emial.person.name");



		// Both arrays must be present. names is indexed up to the length of addresses, so the two
		// arrays are expected to have equal length.
		if(addresses!=null&&names!=null){
			int length=addresses.length;
			for (int j=0;j<length;j++){
				selectedAddresses.add(new Address(addresses[j],names[j]));
			}

		}

		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setPageTitle("选择邮箱");
		topBar.helpButton.setText("完成");
		topBar.setPageHelpVisible(View.VISIBLE);
		topBar.setTopBarListener(new TopBarListener() {

			@Override
			public void onHelp() {

				// Copies the selection into the same two parallel arrays and keys that
				// createIntent uses, so the caller reads the result the same way it built the
				// launch intent.
				String[] emails = new String[selectedAddresses.size()];
				String[] names = new String[selectedAddresses.size()];
				int i = 0;
				for (Address address : selectedAddresses) {
					emails[i] = address.getAddress();
					names[i] = address.getName();
					i++;
				}

				Intent intent = new Intent();
				intent.putExtra("emial.person.name", names);
				intent.putExtra("email.address", emails);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onBack() {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});


		orgDao = EmployeeDao.getInstance(AppDatabaseHelper.getInstance(this));

		// 部门信息
		positionInfo = (LinearLayout) findViewById(R.id.org_position_info);
		// 部门名称
		orgNameContainer = (LinearLayout) findViewById(R.id.txt_org_name);
		// 返回键
		backButton = findViewById(R.id.btn_org_back);
		// 横线
		dividerLine = findViewById(R.id.divider_line);

		orgList = (ExpandableListView) findViewById(R.id.email_organization_list);
		queryList = (ListView) findViewById(R.id.email_query_list);

		orgList.setOverScrollMode(View.OVER_SCROLL_NEVER);

		queryList.setOverScrollMode(View.OVER_SCROLL_NEVER);

		searchView = (ChatSearchView) findViewById(R.id.searchView);

		bottomBar = (CMSBottomBar) findViewById(R.id.cms_bottom_bar);
		bottomBar.setVisibility(View.VISIBLE);

		bottomBar.setRefreshButtonVisibility(false);

		bottomBar.setlistener(new BottomBarListener() {

			@Override
			public void onSearch() {

				searchView.setVisibility(View.VISIBLE);
				// The search thread is started the first time the search bar opens; later opens
				// reuse the running thread.
				if (!searchThread.isAlive())
					searchThread.start();

			}

			@Override
			public void onRefresh() {

			}

		});
		// 添加搜索监听器
		searchView.setSearchListener(new SearchListener() {

			@Override
			public void onTextChanged2(String text) {
				positionInfo.setVisibility(View.GONE);
				keyword = text.trim();
				// Until the search thread has started, typing only updates keyword and runs no
				// search.
				if (searchThread.isAlive()) {

					searchThread.requestSearch();
				}
			}

			@Override
			public void onCancel() {
				searchView.clearInput();
				searchView.setVisibility(View.GONE);
				positionInfo.setVisibility(View.VISIBLE);
				// 中断线程

				if (searchThread.isAlive())
					searchThread.interrupt();

				showSearchResults(false);
			}

			@Override
			public void onClear() {
				searchView.clearInput();

				// 取消搜索
				if (searchThread.isAlive())
					searchThread.cancelSearch();
				showSearchResults(false);
			}
		});

		queryList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes the current search results held by searchAdapter.
				Employee employee = searchAdapter.getEmployee(position);
				// Only employees that have an email can be toggled; any other employee gets a
				// toast.
				if (StringUtils.hasText(employee.getEmail())) {
					searchAdapter.toggleAddress(employee.getEmail(), employee.getName());
					searchAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(EmailAddressMultiChoseActivity1.this, "该用户没有邮箱账号", Toast.LENGTH_SHORT).show();
				}

			}

		});

		orgList.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
				Object childObject = orgAdapter.getChild(groupPosition, childPosition);
				// 1: 部门, 2: 人员
				int listItemType = childObject instanceof Unit ? 1 : 2;

				// A tapped Employee toggles its selection, and a tapped Unit opens that
				// department.
				if (2 == listItemType) {

					Employee employee = (Employee) childObject;
					if (StringUtils.hasText(employee.getEmail())) {
						orgAdapter.toggleAddress(employee.getEmail(), employee.getName());
						orgAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(EmailAddressMultiChoseActivity1.this, "该用户没有邮箱账号", Toast.LENGTH_SHORT).show();
					}

				} else if (1 == listItemType) {
					Unit unit = (Unit) childObject;

					loadDepartment(unit);
					// Captures the first visible row and its top offset (offset.y), so the list
					// can return to the same scroll spot on the way back up.
					Rect r = new Rect();
					View v1 = orgList.getChildAt(0);
					Point offset = new Point();
					orgList.getChildVisibleRect(v1, r, offset);

					// The spot is stored on the department currently on top of the stack, or in
					// savedPosition/savedOffset when the root is shown.
					if (departmentStack != null && departmentStack.size() != 0) {
						departmentStack.get(departmentStack.size() - 1).setPosition(orgList.getFirstVisiblePosition());
						departmentStack.get(departmentStack.size() - 1).setOffset(offset.y);
					} else {
						savedPosition = orgList.getFirstVisiblePosition();
						savedOffset = offset.y;
					}
					// The push happens after the spot is saved, so the spot belongs to the parent
					// and not to the opened unit.
					pushDepartment(unit);
					updateBreadcrumb(departmentStack);

				}
				return true;
			}

		});



		orgList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Flips the group's flag between 0 and 1 on each tap. Returning false lets the
				// list still expand or collapse the group itself.
				int type = orgAdapter.getChildPosition(groupPosition);
				if (type == 0) {
					orgAdapter.setChildPosition(groupPosition, 1);
				} else {
					orgAdapter.setChildPosition(groupPosition, 0);
				}
				return false;
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes straight back to the root: the stack is emptied and the root scroll spot is
				// reset to the top.
				departmentStack.clear();
				updateBreadcrumb(departmentStack);
				savedOffset = 0;
				savedPosition = 0;
				loadRootOrg();
			}
		});
	}

	/**
	 * 添加部门或者从部门中退出
	 *
	 * @param unit
	 */
	private void pushDepartment(Unit unit) {
		// A null unit pops the top entry, and any other unit is pushed. Popping needs a non-empty
		// stack; onKeyDown checks the size, and the parent label only exists at two or more
		// levels.
		if (departmentStack == null)
			departmentStack = new ArrayList<Unit>();
		if (unit == null)
			departmentStack.remove(departmentStack.size() - 1);
		else
			departmentStack.add(unit);
	}

	/**
	 * 向上操作
	 */
	private void navigateUp() {
		pushDepartment(null);
		// After the pop, an empty stack shows the root again; otherwise the new top department is
		// reloaded and showOrgList restores its stored scroll spot.
		if (departmentStack.size() == 0){
			loadRootOrg();
		}else{
			loadDepartment(departmentStack.get(departmentStack.size() - 1));
		}
		updateBreadcrumb(departmentStack);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a department the back key goes up one level and is consumed. At the root it falls
		// through to onBackPressed and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && departmentStack != null && departmentStack.size() > 0) {
			navigateUp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * 更新面包屑信息
	 *
	 * @param depList
	 */
	private void updateBreadcrumb(List<Unit> depList) {

		// The breadcrumb is rebuilt from scratch each time. For example, stack [A, B, C] shows a
		// clickable "B" that goes up one level and a highlighted "C", while stack [A] shows only
		// "A" with no divider.
		orgNameContainer.removeAllViews();
		// An empty stack shows a single centred root title and hides the back button and the
		// divider.
		if (depList.size() == 0) {
			dividerLine.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);

			LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.bottomMargin = 1;

			TextView textView = new TextView(getApplicationContext());
			textView.setSingleLine();
			textView.setText("示例企业集团");
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColor(R.color.maintextcolor));
			orgNameContainer.addView(textView, layoutParams);
		} else {
			backButton.setVisibility(View.VISIBLE);
			int depLen = depList.size();
			positionInfo.setVisibility(View.VISIBLE);
			if (depLen == 1)
				dividerLine.setVisibility(View.GONE);
			else
				dividerLine.setVisibility(View.VISIBLE);

			// Index of the current department's parent; it is negative when only one level is
			// open, and then no parent label is added.
			int lastPosition = depLen - 2;
			if (lastPosition >= 0) {

				LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1.0f;
				layoutParams.gravity = Gravity.BOTTOM;
				layoutParams.bottomMargin = 1;

				Unit lastUnit = depList.get(lastPosition);

				TextView tvLast = new TextView(getApplicationContext());
				tvLast.setText(lastUnit.getcName());
				tvLast.setGravity(Gravity.CENTER_VERTICAL);
				tvLast.setTextColor(getResources().getColor(R.color.maintextcolor));
				tvLast.setPadding(MathUtil.dpToPx(this, 4.0F), 0, 0, 0);
				tvLast.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						navigateUp();
					}

				});
				orgNameContainer.addView(tvLast, layoutParams);
			}
			LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1.0f;
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.bottomMargin = 1;
			Unit thisUnit = depList.get(depLen - 1);
			TextView tvThis = new TextView(getApplicationContext());
			tvThis.setText(thisUnit.getcName());
			tvThis.setGravity(Gravity.CENTER_VERTICAL);
			tvThis.setTextColor(getResources().getColor(R.color.maintextcolor));
			tvThis.setBackgroundResource(R.drawable.department_bar);
			orgNameContainer.addView(tvThis, layoutParams);

		}
	}

	/**
	 * Passes a null unit so that showOrgList restores savedPosition/savedOffset.
	 */
	public void loadRootOrg() {

		List<Unit> depList = (List<Unit>) orgDao.getTopLevelUnits();
		showOrgList(depList, null);
	}

	private void loadDepartment(Unit unit) {
		List<?> children = orgDao.getChildUnitsAndEmployees(unit.getDpID());
		showOrgList(children, unit);
	}

	/**
	 * Runs on a worker thread because it walks the database; view changes go through showOrgList
	 * and runOnUiThread. If the user belongs to no unit, nothing is shown.
	 */
	public void loadOrgTree() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				User user = RememberedUserAgent.getInstance(EmailAddressMultiChoseActivity1.this).getUser();
				String empId = user.getUid();
				List<Unit> orgUnits = orgDao.getUnitsForEmployee(empId);
				List<Unit> unit =null;
				if (orgUnits.size() > 0) {
					// Only the user's first unit is used. getUnit is first called with that unit's
					// own id, so the user's unit is the first entry pushed.
					Unit userUnit = orgUnits.get(0);
					orgDao.getTopLevelUnits();
					String parentId = userUnit.getDpID();
					//循环拿到上一级
					unit = orgDao.getUnit(parentId);

					// Climbs parent by parent and pushes each unit. It stops when no unit is
					// found, when the id is "1" or when the id is null, and the unit that stops it
					// is not pushed.
					while (unit.size() > 0) {
						if (unit.get(0).getDpID().equals("1"))
							break;
						if (unit.get(0).getDpID() == null)
							break;


						parentId = unit.get(0).getParent_dpid();

						// Once the stack has entries, each push is followed by removing an entry
						// wherever a later entry has the same cName.
						if (departmentStack != null) {

							pushDepartment(unit.get(0));
							// 去除同名部门
							for (int i = 0; i < departmentStack.size() - 1; i++) {

								Unit Un = departmentStack.get(i);
								int j = i + 1;
								for (;j<departmentStack.size();j++) {

									if (Un.getcName().equals(departmentStack.get(j).getcName())) {
										departmentStack.remove(i);
									}
								}
							}
						} else {
							pushDepartment(unit.get(0));
						}
						unit = orgDao.getUnit(parentId);

					}
					if (departmentStack == null)
						departmentStack = new ArrayList<Unit>();
					// The walk pushed entries from the user's unit outward. Reversing puts the
					// outermost department first and the user's unit last, which is the order
					// navigation and updateBreadcrumb use.
					Collections.reverse(departmentStack);
					List<?> children = orgDao.getChildUnitsAndEmployees(userUnit.getDpID());

					showOrgList(children, userUnit);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateBreadcrumb(departmentStack);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * The whole body runs on the UI thread, so loadOrgTree can call this from its worker thread.
	 */
	private void showOrgList(final List<?> children, final Unit unit) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (orgAdapter == null) {
					// The first load creates the adapter with the shared selection list; later
					// loads swap data into it.
					orgAdapter = new AvatarContactExpandableAdapter(
							EmailAddressMultiChoseActivity1.this, children,
							selectedAddresses);// 显示部门或人
					orgList.setAdapter(orgAdapter);
					// The first two groups, when present, are expanded and their flag is set to 1,
					// which keeps the flag in step with the toggle in onGroupClick.
					if (orgAdapter.getGroupCount() > 0) {
						orgList.expandGroup(0);
						orgAdapter.setChildPosition(0, 1);
					}
					if (orgAdapter.getGroupCount() > 1) {
						orgList.expandGroup(1);
						orgAdapter.setChildPosition(1, 1);
					}

				} else {
					final int position, offset;
					// A null unit means the root list, whose spot lives in
					// savedPosition/savedOffset; otherwise the spot is the one onChildClick stored
					// on the unit.
					if (unit == null) {
						position = savedPosition;
						offset = savedOffset;
					} else {
						position = unit.getPosition();
						offset = unit.getOffset();
					}
					orgAdapter.setData(children);

					if (orgAdapter.getGroupCount() > 0) {
						orgList.expandGroup(0);
						orgAdapter.setChildPosition(0, 1);
					}
					if (orgAdapter.getGroupCount() > 1) {
						orgList.expandGroup(1);
						orgAdapter.setChildPosition(1, 1);
					}
					// Posted so that the scroll is applied after the list has laid out the new
					// data.
					orgList.post(new Runnable() {
						@Override
						public void run() {
							orgList.setSelectionFromTop(position, offset);
						}
					});
				}
			}
		});
	}

	/**
	 * 显示搜索结果
	 *
	 * @param show
	 */
	public void showSearchResults(boolean show) {
		if (show) {
			orgList.setVisibility(View.GONE);
			queryList.setVisibility(View.VISIBLE);

		} else {
			orgList.setVisibility(View.VISIBLE);
			queryList.setVisibility(View.GONE);

			// Redraws the tree rows as the tree comes back into view.
			if (orgAdapter != null)
				orgAdapter.notifyDataSetChanged();

		}
	}

	private void initSearchThread() {
		if (searchThread == null)
			searchThread = new SearchThread();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Quitting the looper ends Looper.loop in SearchThread.run, so the thread can finish.
		if (searchThread != null && searchThread.handler != null)
			searchThread.handler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the home item and false for every other item; neither case takes any
		// further action.
		return item.getItemId() == android.R.id.home;
	}

	/**
	 * Runs on SearchThread's looper. Message 1 drops any queued searchTask and posts a fresh one.
	 * Message 0 only drops the queued one, so a search that is already running still finishes and
	 * posts its result.
	 */
	private class SearchHandler extends Handler {

		/**
		 * The implicit no-argument super constructor ties the handler to the looper of the
		 * creating thread, so it is built inside SearchThread.run after Looper.prepare.
		 */
		public SearchHandler(Activity activity) {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					removeCallbacks(searchTask);
					break;
				case 1:
					removeCallbacks(searchTask);
					post(searchTask);
					break;
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * 搜索线程
	 */
	private class SearchThread extends Thread {

		private Handler handler;

		@Override
		public void run() {

			// prepare must come before the handler is created. loop then blocks this thread until
			// onDestroy quits the looper.
			Looper.prepare();
			handler = new SearchHandler(EmailAddressMultiChoseActivity1.this);
			Looper.loop();
			super.run();
		}

		/**
		 * handler is only set once run has started; callers check isAlive before calling this.
		 */
		public void requestSearch() {
			handler.sendEmptyMessage(1);
		}

		public void cancelSearch() {
			handler.sendEmptyMessage(0);
		}

	}

}
