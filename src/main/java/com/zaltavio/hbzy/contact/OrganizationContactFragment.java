/*
 * Shows the organization directory as a drill-down list: top-level units at the root, then the
 * child units and employees of whichever unit the user opens, with a breadcrumb bar for jumping
 * back up. Navigation state lives in unitStack, whose last entry is the unit on screen. loadUnit,
 * showRoot and reloadCurrent read from EmployeeDao and all pass their rows to showEmployees, which
 * swaps the adapter data on the UI thread and restores a saved scroll position. A dial-plate
 * search, swipe actions for call, SMS and email, and pull-to-refresh work on top of that list.
 * Sync progress arrives through SyncDaemonManager callbacks in onDaemonResult, which keeps
 * per-type syncing and pending flags that decide when progress views and the dialog are hidden and
 * when the list reloads.
 */
package com.zaltavio.hbzy.contact;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.AppEvents;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.daemon.DataDaemonTaskResult;
import com.ixmelor.android.daemon.ResultCallback;
import com.ixmelor.android.daemon.SyncDaemonManager;
import com.ixmelor.android.db.LocalDataStore;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.TimeUtils2;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.ImageTypeResolver;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.IMPreferencesUtil;
import com.zaltavio.hbzy.contact.adapter.EmployeeListAdapter;
import com.zaltavio.hbzy.contact.adapter.OrganizationAdapter;
import com.zaltavio.hbzy.email.MessageCompose;
import com.zaltavio.hbzy.newcontact.NewPersonDetails;
import com.zaltavio.hbzy.view.DialPlate;
import com.zaltavio.hbzy.view.pullrefreshview.PullRefreshHeaderSwipeListView;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase;
import com.zaltavio.hbzy.view.swipelistview.HeaderSwipeListView;
import com.zaltavio.hbzy.view.swipelistview.SwipeMenu;
import com.zaltavio.hbzy.view.swipelistview.SwipeMenuCreator;
import com.zaltavio.hbzy.view.swipelistview.SwipeMenuItem;
import com.zaltavio.hbzy.view.swipelistview.SwipeMenuListView;
import com.zaltavio.mail.ui.Address;
import com.zaltavio.mail.ui.SendMailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment holding the navigation stack, the search and swipe-menu handlers and the sync-progress
 * state for the organization contact screen.
 */
@SuppressLint("ResourceAsColor")
public class OrganizationContactFragment extends Fragment {

    /**
     * Breadcrumb path from the outermost shown unit down to the unit on screen; the last element
     * is the current unit. It is null until the first push, and an empty list means the root list
     * of top-level units is shown.
     */
    private List<Unit> unitStack;
    private EmployeeDao contactDataSource;
    /**
     * User id, set on the worker thread in loadHierarchy; it is not set before that thread runs.
     */
    public String currentUid;
    private PullRefreshHeaderSwipeListView pullRefreshList;
    private HeaderSwipeListView swipeListView;
    private ListView queryList;
    private DialPlate dialPlate;
    private EmployeeListAdapter searchAdapter;
    private ImageTypeResolver contactHelper = new ImageTypeResolver();
    private NewPersonDetails personDetails = new NewPersonDetails();
    private OrganizationAdapter organAdapter;
    private SyncDaemonManager syncDaemon;
    private LinearLayout positionInfoBar;
    private LinearLayout breadcrumbBar;
    private View backButtonArea;
    private View dividerLine;
    private Button backButton;
    private LinearLayout bottomBar;
    /**
     * Scroll position and pixel offset of the root list, saved when the user opens a unit from the
     * root and restored by showEmployees when it gets a null unit; positions for deeper levels are
     * stored on each Unit instead.
     */
    private int savedPosition = 0;
    private int savedOffset = 0;
    /**
     * Each syncing flag is true from a DataSyncTasking result for that data type until its
     * incremental, error or complete result; while any is set, showEmployees leaves the progress
     * views visible.
     */
    private boolean unitSyncing = false;
    private boolean employeeSyncing = false;
    private boolean organSyncing = false;
    private boolean positionSyncing = false;
    /**
     * Each pending flag is set by DataInitiateStart and cleared only by CompleteSynchronization,
     * so an error result leaves it set; the delayed handler message checks these before dismissing
     * the progress dialog.
     */
    private boolean unitPending = false;
    private boolean employeePending = false;
    private boolean organPending = false;
    private boolean positionPending = false;
    private long syncInterval = 86400000L;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * When true, the progress dialog is still updated but never shown.
     */
    private boolean progressSuppressed = false;
    private ProgressDialog progressDialog;
    private User currentUser;
    private boolean permitted;
    /**
     * Static, so the count of completed sync results is shared by every instance of this fragment
     * in the process.
     */
    private static int syncRound;
    /**
     * SharedPreferences key under which the time of the last completed sync is stored, in
     * milliseconds since the epoch.
     */
    public static String saveDateKey = "savaDate_key";
    /**
     * When true, onDaemonResult does not show the progress bar and showToast shows nothing.
     */
    private boolean silent = false;

    /**
     * Inflated once and reused across onCreateView calls, so listeners and adapters bound to it
     * survive the view being rebuilt.
     */
    private View rootView;

    /**
     * Main-thread handler; message 1 is sent two seconds after each CompleteSynchronization so the
     * dialog is closed only once the other data types have also finished their initial load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //判断标志位
            if (msg.what == 1) {
                // Only the unit, employee and organization pending flags are checked; if any is
                // still set the dialog stays up until a later message.
                if (!unitPending && !employeePending && !organPending) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    // 调起系统短信界面
    public static void sendSms(String mobile, Context ctx) {
        // ACTION_SENDTO with an smsto: URI opens the SMS app addressed to the number, with no
        // message text.
        Intent data = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + mobile));
        // startActivity throws when no installed app handles the intent, so the failure becomes a
        // toast instead of a crash.
        try {
            ctx.startActivity(data);
        } catch (Exception e) {
            Toast.makeText(ctx, "该设备没有短信功能", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before inflating, so views are bound only the first time, while the hierarchy
        // load and auto sync below run on every call.
        boolean firstBind = rootView == null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.contact_organization, container, false);
        }

        if (rootView != null) {
            // A cached view may still be attached to the container from an earlier creation; it
            // must be detached before it is returned, or adding it again would throw.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Read on each creation so checkPermission compares against the user signed in now.
        currentUser = RememberedUserAgent.getInstance(getActivity()).getUser();
        if (firstBind) {
            bindViews(rootView);
        }

        // Starts a worker thread that rebuilds the path to the user's own unit; it can finish
        // before or after the dialog below is created.
        loadHierarchy();

        startAutoSync();

        initProgressDialog();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews(View contentView) {
        // The DAO is fetched once here and used both on the UI thread and on the loadHierarchy
        // worker thread.
        contactDataSource = EmployeeDao.getInstance(com.ixmelor.android.db.AppDatabaseHelper.getInstance(getActivity()));
        positionInfoBar = (LinearLayout) contentView.findViewById(R.id.org_position_info);
        breadcrumbBar = (LinearLayout) contentView.findViewById(R.id.txt_org_all);
        backButtonArea = contentView.findViewById(R.id.btn_org_back);
        backButton = (Button) contentView.findViewById(R.id.btn_org_backbutton);
        dividerLine = contentView.findViewById(R.id.divider_line);

        queryList = (ListView) contentView.findViewById(R.id.query_list);
        bottomBar = (LinearLayout) contentView.findViewById(R.id.contact_bottombar);
        dialPlate = (DialPlate) contentView.findViewById(R.id.dialPlate);
        progressBar = (ProgressBar) contentView.findViewById(R.id.contact_progress);
        progressText = (TextView) contentView.findViewById(R.id.show_progress);

        // Daemon results are routed through DaemonResultListener into onDaemonResult; requests
        // start in onStart and are cancelled in onStop.
        syncDaemon = SyncDaemonManager.createDefault(getActivity(), new DaemonResultListener());

        bindSwipeList(contentView);

        // Starts with no data and is filled by showEmployees; because it is non-null from here on,
        // showEmployees takes its update-and-restore-scroll branch.
        organAdapter = new OrganizationAdapter(getActivity(), null);
        swipeListView.setAdapter(organAdapter);

        dialPlate.setProcessQueryListener(new DialPlate.DialPlateListener() {

            @Override
            public void onInputChanged(String input) {
                // Empty input hides the result list so the organization list is visible again.
                if (StringUtils.hasText(input)) {
                    String parentDpid = null;
                    // Search is limited to the unit on screen by passing its dpID; at the root the
                    // id stays null.
                    if (unitStack != null && unitStack.size() > 0) {
                        Unit unit = unitStack.get(unitStack.size() - 1);
                        parentDpid = unit.getDpID();
                    }
                    List<Employee> Persons = contactDataSource.searchEmployees(input, parentDpid);
                    setListVisible(true);
                    // The result adapter is created on the first query and only fed new data
                    // afterwards.
                    if (searchAdapter == null) {
                        searchAdapter = new EmployeeListAdapter(Persons, getActivity(), input, queryList);
                        queryList.setAdapter(searchAdapter);
                    } else {
                        searchAdapter.updateData(Persons, input);
                    }
                } else {
                    setListVisible(false);
                }

            }

            @Override
            public void onConfirm() {
                dialPlate.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public int getInputState() {
                return 1;
            }
        });

        queryList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                NewPersonDetails.start(getActivity(), searchAdapter.getEmployee(position).getUid(), "名片");
            }
        });


        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets to the root: the stack empties, the breadcrumb shows only the top label,
                // and the root scroll position goes back to the first row.
                unitStack.clear();
                renderBreadcrumb(unitStack);
                savedOffset = 0;
                savedPosition = 0;
                showRoot();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets up the pull-to-refresh organization list: a fixed 32dp header row, taps that open
     * employees or drill into units, a three-action swipe menu on employee rows, and a refresh
     * listener that forces a contact update.
     */
    private void bindSwipeList(View contentView) {

        pullRefreshList = (PullRefreshHeaderSwipeListView) contentView.findViewById(R.id.organization_swipe_list);
        pullRefreshList.setPullRefreshEnabled(true);
        swipeListView = pullRefreshList.getRefreshableView();

        //加上ListView的头布局
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.group_header_item, null);
        // The second argument is the header height, converted from 32dp to pixels for the screen
        // density.
        swipeListView.addHeaderView(headerView, MathUtil.dpToPx(getActivity(), 32.0F));

        // 关闭越界滚动效果
        swipeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        swipeListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = organAdapter.getItem(position);
                // View type 1 is an employee row and 0 is a unit row, the same types the swipe
                // menu creator checks.
                int itemViewType = organAdapter.getItemViewType(position);
                if (1 == itemViewType) {
                    NewPersonDetails.start(getActivity(), ((Employee) item).getUid(), "名片");
                } else if (0 == itemViewType) {
                    Unit unit = (Unit) item;
                    // Loads the chosen unit's children; the scroll state read next is stored for
                    // the level being left, not for this unit.
                    loadUnit(unit);

                    Rect r = new Rect();
                    View c = swipeListView.getChildAt(0);
                    Point p = new Point();
                    swipeListView.getChildVisibleRect(c, r, p);
                    // At the root the position goes into savedPosition and savedOffset; otherwise
                    // it is stored on the unit on top of the stack, so going back to that unit
                    // returns to the same row. Example: scrolled to row 12 at the root, opening a
                    // unit stores 12 in savedPosition.
                    if (unitStack == null || unitStack.size() == 0) {
                        savedPosition = swipeListView.getFirstVisiblePosition();
                        savedOffset = p.y;
                    } else {
                        unitStack.get(unitStack.size() - 1).setPosition(swipeListView.getFirstVisiblePosition());
                        unitStack.get(unitStack.size() - 1).setOffset(p.y);
                    }

                    // Pushed only after the position was saved on the previous top, so the new
                    // unit becomes the current breadcrumb level.
                    pushUnit(unit);
                    renderBreadcrumb(unitStack);
                }

            }
        });

        // Only employee rows (view type 1) get a menu: three 70dp items in the order call, SMS,
        // email, which is the index order handled in the click listener below; unit rows get no
        // items.
        final SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 电话
                if (1 == menu.getViewType()) {
                    SwipeMenuItem telItem = new SwipeMenuItem(getActivity());
                    telItem.setBackground(new ColorDrawable(Color.rgb(0xF2, 0xF2, 0xF2)));
                    telItem.setWidth(MathUtil.dpToPx(getActivity(), 70.0F));
                    telItem.setIcon(R.drawable.contact_tel);
                    // add to menu
                    menu.addMenuItem(telItem);

                    // 短信
                    SwipeMenuItem smsItem = new SwipeMenuItem(getActivity());
                    smsItem.setBackground(new ColorDrawable(Color.rgb(0xF2, 0xF2, 0xF2)));
                    smsItem.setWidth(MathUtil.dpToPx(getActivity(), 70.0F));
                    smsItem.setIcon(R.drawable.contact_wx1);
                    // add to menu
                    menu.addMenuItem(smsItem);

                    // 邮件
                    SwipeMenuItem emailItem = new SwipeMenuItem(
                            getActivity());
                    emailItem.setBackground(new ColorDrawable(Color.rgb(0xF2, 0xF2, 0xF2)));
                    emailItem.setWidth(MathUtil.dpToPx(getActivity(), 70.0F));
                    emailItem.setIcon(R.drawable.contact_email);
                    // add to menu
                    menu.addMenuItem(emailItem);
                }
            }
        };

        // set creator
        swipeListView.setMenuCreator(creator);

        // 对item中的子项进行点击事件的监听
        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // 取出被滑动的联系人
                Employee employee = (Employee) organAdapter.getItem(position);

                switch (index) {
                    case 0:
                        // A blank mobile number makes both the call and SMS actions do nothing,
                        // without a toast.
                        if (!com.melletix.k9.helper.StringUtils.isNullOrEmpty(employee.getMobile())) {
                            if (checkPermission(employee.getUid(), employee.getDpID(), employee.getEmpMobileState())) {
                                // The number is trimmed before dialing; the SMS branch below
                                // passes it as stored.
                                ContactDetail.callPhone(StringUtils.trimOrNull(employee.getMobile()), getActivity());
                            } else {
                                Toast.makeText(getActivity(), "您没有查看此用户的权限！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    case 1:
                        if (!com.melletix.k9.helper.StringUtils.isNullOrEmpty(employee.getMobile())) {
                            if (checkPermission(employee.getUid(), employee.getDpID(), employee.getEmpMobileState())) {
                                sendSms(employee.getMobile(), getActivity());
                            } else {
                                Toast.makeText(getActivity(), "您没有查看此用户的权限！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    case 2:
                        String email = employee.getEmail();
                        String useName = employee.getName();
                        if (StringUtils.hasText(email)) {
                            // Either opens the in-app mail screen with the contact's address and
                            // name, or builds a mailto URI of the form "Name" <address>?subject=
                            // sent explicitly to MessageCompose.
                            if (AppConfig.isNewMailEnabled()) {
                                SendMailActivity.Companion.launch(getActivity(), new Address(email, useName));
                            } else {
                                Intent data = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:\"" + useName + "\" <" + email + ">?subject="),
                                        getActivity(), MessageCompose.class);

                                // Starting the compose activity can fail, so any exception is
                                // caught and shown as a toast.
                                try {
                                    getActivity().startActivity(data);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "该设备没有邮件功能", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "该联系人没有邮箱", Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
            }
        });

        //下拉刷新监听器
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HeaderSwipeListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<HeaderSwipeListView> refreshView) {
                // A pull always runs refreshData, whose callback hides the progress views and
                // reloads the current level.
                refreshData();
            }

            @Override
            public void onRefreshAbort(PullToRefreshBase<HeaderSwipeListView> refreshView) {
            }
        });
        // Sets the pull header label at bind time from the stored employee sync time.
        updateLastUpdated();
    }

    // 刷新数据
    private void refreshData() {
        // Passes true, where startAutoSync passes false; the callback runs onSyncDone whatever
        // isSuccess is.
        ContactsUpdateManager.getInstance().updateContacts(getActivity(), true, new AsyncTasks.DoneCallback() {
            @Override
            public void onDone(boolean isSuccess, int currentVersion, Object message) {
                onSyncDone();
            }
        });
    }

    // 用户有查看权限时返回 true
    public boolean checkPermission(String employeeUid, String employeeDpid, String userMobileState) {
        // 如果登录用户是职员本人
        if (currentUser.getUid().toString().equals(employeeUid.toString())) {
            permitted = true;
        } else {
            // 手机号码不公开时无权限
            if (userMobileState.equals("F")) {
                permitted = false;
            } else {
                permitted = true;
            }
        }
        return permitted;
    }

    // Update last updated time label
    private void updateLastUpdated() {
        // Loads the stored metadata into LocalDataMeta.Employee first, so the update time read
        // next is the persisted one.
        LocalDataStore.getInstance(getActivity()).loadMeta(LocalDataMeta.Employee);
        String updateTime = "";
        if (LocalDataMeta.Employee.getUpdateTime() != null) {
            updateTime = TimeUtils2.friendlyDateTime(LocalDataMeta.Employee.getUpdateTime());
        } else {
            updateTime = "未更新";
        }
        pullRefreshList.setLastUpdatedLabel(updateTime);
    }

    /**
     * Works as push and pop: a unit is appended and null removes the last entry. Popping needs a
     * non-empty stack, since remove(size - 1) on an empty list throws.
     */
    private void pushUnit(Unit unit) {
        if (unitStack == null) {
            unitStack = new ArrayList<Unit>();
        }
        if (unit == null) {
            unitStack.remove(unitStack.size() - 1);
        } else {
            unitStack.add(unit);
        }
    }

    /**
     * Pops the current level and shows its parent, or the root list once the stack is empty, then
     * redraws the breadcrumb; the parent is reloaded from the DAO and scrolled to the position
     * stored on it when it was left.
     */
    private void goBack() {
        pushUnit(null);
        if (unitStack.size() == 0) {
            showRoot();
        } else {
            loadUnit(unitStack.get(unitStack.size() - 1));
        }

        renderBreadcrumb(unitStack);
    }

    /**
     * Rebuilds the breadcrumb from scratch. With no units it shows one centered fixed label and
     * hides the back button and divider; with one or two it shows one label per unit, with every
     * label except the last clickable; with three or more it shows only the parent and the current
     * unit, and tapping the parent calls goBack.
     */
    private void renderBreadcrumb(List<Unit> units) {
        breadcrumbBar.removeAllViews();
        if (units.size() == 0) {
            dividerLine.setVisibility(View.GONE);
            backButtonArea.setVisibility(View.GONE);
            LinearLayout.LayoutParams sameLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            sameLayoutParams.weight = 1;
            sameLayoutParams.gravity = Gravity.CENTER;
            sameLayoutParams.bottomMargin = 1;
            TextView breadcrumbText = new TextView(getActivity());
            breadcrumbText.setSingleLine();
            breadcrumbText.setText("示例集团总部");
            breadcrumbText.setGravity(Gravity.CENTER);
            breadcrumbText.setTextColor(getResources().getColor(
                    R.color.maintextcolor));
            breadcrumbBar.addView(breadcrumbText, sameLayoutParams);
        } else {
            backButtonArea.setVisibility(View.VISIBLE);
            int pathLength = units.size();
            positionInfoBar.setVisibility(View.VISIBLE);
            // The divider is shown only when there are at least two levels.
            if (pathLength == 1) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }

            // Deep paths collapse to two labels; e.g. a stack [A, B, C, D] shows C, whose tap goes
            // back to C, and D.
            if (pathLength > 2) {
                LinearLayout.LayoutParams longLayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                longLayoutParams.weight = 1;
                longLayoutParams.gravity = Gravity.BOTTOM;
                longLayoutParams.bottomMargin = 1;

                Unit usuallyUnit = units.get(pathLength - 2);
                TextView usuallyDp = new TextView(getActivity());
                usuallyDp.setSingleLine();
                usuallyDp.setText(usuallyUnit.getcName());

                usuallyDp.setGravity(Gravity.CENTER);
                usuallyDp.setTextColor(getResources().getColor(R.color.maintextcolor));

                usuallyDp.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
                breadcrumbBar.addView(usuallyDp, longLayoutParams);

                LinearLayout.LayoutParams longCurrentLayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                longCurrentLayoutParams.weight = 1;
                longCurrentLayoutParams.gravity = Gravity.BOTTOM;
                longCurrentLayoutParams.bottomMargin = 1;

                Unit currentUnit = units.get(pathLength - 1);
                TextView currentDpTv = new TextView(getActivity());
                currentDpTv.setSingleLine();
                currentDpTv.setText(currentUnit.getcName());

                currentDpTv.setGravity(Gravity.CENTER);
                currentDpTv.setTextColor(getResources().getColor(R.color.maintextcolor));
                currentDpTv.setBackgroundResource(R.drawable.department_bar);
                breadcrumbBar.addView(currentDpTv, longCurrentLayoutParams);
            } else {
                for (int i = 0; i < pathLength; ++i) {
                    Unit unit = units.get(i);
                    TextView unitText = new TextView(getActivity());
                    unitText.setSingleLine();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    layoutParams.gravity = Gravity.BOTTOM;
                    layoutParams.bottomMargin = 1;
                    unitText.setLayoutParams(layoutParams);

                    // The second label drops the first unit's name when it starts with it, e.g.
                    // top "North" and child "North Sales" shows " Sales".
                    if (i == 1) {
                        String topUnitCname = units.get(0).getcName();
                        String unitCname = unit.getcName();
                        if (unitCname != null && unitCname.startsWith(topUnitCname)) {
                            unitCname = unitCname.substring(topUnitCname.length(), unitCname.length());
                        }
                        unitText.setText(unitCname);
                    } else {
                        // DPID 为 43 的单位显示简称
                        if (("43").equals(unit.getDpID()) && pathLength > 1) {
                            unitText.setText("示例省公司");
                        } else {
                            unitText.setText(unit.getcName());
                        }
                    }
                    // The label's id is its index in unitStack, which the click handler uses to
                    // cut the stack back to that level; the tag holds the unit to load.
                    unitText.setId(i);
                    unitText.setTag(unit);

                    unitText.setBackgroundResource(R.drawable.department_bar);
                    unitText.setTextColor(getResources().getColor(
                            R.color.maintextcolor));
                    unitText.setGravity(Gravity.CENTER);
                    // Every label except the current level loses its bar background and becomes a
                    // link; the current one keeps the department_bar background.
                    if (i < units.size() - 1) {
                        unitText.setBackgroundColor(0);
                        unitText.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Example: stack [A, B] and tapping A (id 0): size is 2, the loop
                                // runs once for i = 1 and removes index 1, leaving [A]. Removing
                                // at position + 1 each time works because every removal shifts the
                                // next entry into that index.
                                int position = v.getId();
                                int size = unitStack.size();
                                // 移除该层级之后压在栈中的所有单位
                                for (int i = position + 1; i < size; i++) {
                                    unitStack.remove(position + 1);
                                }
                                // Redrawn before loading so the tapped unit becomes the last,
                                // non-clickable label.
                                renderBreadcrumb(unitStack);
                                Unit unit = (Unit) v.getTag();
                                loadUnit(unit);
                            }
                        });
                    }
                    breadcrumbBar.addView(unitText);
                }
            }
        }
    }

    /**
     * Rebuilds the path to the signed-in user's unit on a worker thread: it looks up the user's
     * units, walks parent_dpid links upward from the first one until a lookup is empty or reaches
     * dpID "1", pushing each unit found, then reverses the stack so it reads outermost first. It
     * then shows that unit's children and redraws the breadcrumb on the UI thread. If the user
     * belongs to no unit, nothing changes.
     */
    public void loadHierarchy() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 获取本用户所属单位
                currentUid = RememberedUserAgent.getInstance(getActivity()).getUser().getUid();
                List<Unit> employeeDeparts = contactDataSource.getUnitsForEmployee(currentUid);
                if (employeeDeparts.size() > 0) {
                    // 只获取第一个结果
                    Unit employeedepart = employeeDeparts.get(0);
                    contactDataSource.getTopLevelUnits();
                    String parentUnitId = employeedepart.getDpID();
                    List<Unit> top;
                    // 获取本单位的上级
                    while (true) {
                        top = contactDataSource.getUnit(parentUnitId);
                        if (top.size() <= 0 ||top.get(0).getDpID().equals("1") || top.get(0).getDpID() == null) {
                            break;
                        } else {
                            parentUnitId = top.get(0).getParent_dpid();
                            // When a stack already exists from an earlier run, after each push an
                            // entry is removed whenever a later entry has the same cName.
                            if (unitStack != null) {
                                pushUnit(top.get(0));
                                for (int j = 0; j < unitStack.size() - 1; j++) {
                                    Unit unit = unitStack.get(j);
                                    for (int i = j + 1; i < unitStack.size(); i++) {
                                        if (unit.getcName().equals(unitStack.get(i).getcName())) {
                                            unitStack.remove(j);
                                        }
                                    }
                                }
                            }else{
                                pushUnit(top.get(0));
                            }

                        }
                    }
                    if (unitStack == null) {
                        unitStack = new ArrayList<Unit>();
                    }
                    // Units were pushed from the user's unit upward, so reversing puts the
                    // outermost ancestor first and the user's unit last.
                    Collections.reverse(unitStack);
                    // 显示本单位下的内容
                    List<?> childUnitsAndEmployees = contactDataSource.getChildUnitsAndEmployees(employeedepart.getDpID());
                    // The user's unit is passed so its stored scroll position is the one restored.
                    showEmployees(childUnitsAndEmployees, employeedepart);
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            renderBreadcrumb(unitStack);
                        }
                    });
                } else {
                    return;
                }
            }
        }).start();
    }


    /**
     * A null unit tells showEmployees to restore the root's saved scroll position.
     */
    private void showRoot() {
        List<?> unitsAndUnits = contactDataSource.getTopLevelUnits();
        showEmployees(unitsAndUnits, null);
    }

    private void loadUnit(Unit unit) {
        List<?> childUnitsAndEmployees = contactDataSource.getChildUnitsAndEmployees(unit.getDpID());
        showEmployees(childUnitsAndEmployees, unit);
    }

    // 显示数据内容
    private void showEmployees(final List<?> employees, final Unit unit) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress views are hidden only once no data type is syncing.
                if (!(unitSyncing || employeeSyncing || organSyncing || positionSyncing)) {
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }

                if (organAdapter == null) {
                    organAdapter = new OrganizationAdapter(getActivity(), employees);
                    swipeListView.setAdapter(organAdapter);
                } else {
                    // 恢复之前的滚动位置
                    int position = 0;
                    int offset = 0;
                    if (unit == null) {
                        position = savedPosition;
                        offset = savedOffset;
                    } else {
                        position = unit.getPosition();
                        offset = unit.getOffset();
                    }
                    organAdapter.updateItems(employees);
                    final int p = position;
                    final int o = offset;
                    // Posted so the selection is applied after the list has taken the new items.
                    swipeListView.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeListView.setSelectionFromTop(p, o);
                        }
                    });
                }
            }
        });
    }

    // 是否有数据正在同步
    private boolean isSyncing() {
        return unitSyncing || employeeSyncing || organSyncing || positionSyncing;
    }

    /**
     * Ends a refresh: hides progress, completes the pull header and reloads the current level.
     * renderBreadcrumb makes positionInfoBar visible only for a non-empty stack, so if it is still
     * gone, loadHierarchy runs again to place the user's own unit.
     */
    private void onSyncDone() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        pullRefreshList.onRefreshComplete();
        reloadCurrent();

        if (positionInfoBar != null) {
            if (positionInfoBar.getVisibility() == View.GONE) {
                loadHierarchy();
            }
        }
    }

    /**
     * Handles daemon results for unit, employee and organizational data only; other metadata types
     * are ignored. Each result code updates that type's syncing or pending flag and the progress
     * UI, and the list reloads when new data has been written.
     */
    protected void onDaemonResult(DataDaemonTaskResult result) {
        int resultCode = result.getResultCode();
        int totalCount = result.getCompleteCount();
        String updateTime = "";
        int allCount = result.getInitiatedCount();
        if (LocalDataMeta.Unit.equals(result.getMetaData()) || LocalDataMeta.Employee.equals(result.getMetaData())
                || LocalDataMeta.Organizational.equals(result.getMetaData())) {
            // Time line prefixed to the error toast, taken when this result arrives.
            updateTime = "更新于" + TimeUtils2.friendlyDateTime(new Date()) + "\n";
            String dataType = "";
            if (LocalDataMeta.Unit.equals(result.getMetaData())) {
                dataType = "部门";
            } else if (LocalDataMeta.Employee.equals(result.getMetaData())) {
                dataType = "人员";
            } else if (LocalDataMeta.Organizational.equals(result.getMetaData())) {
                dataType = "组织";
            } else {
                dataType = "职位";
            }

            switch (resultCode) {
                // 开始同步
                case DataDaemonTaskResult.DataSyncTasking: {
                    if (LocalDataMeta.Unit.equals(result.getMetaData())) {
                        unitSyncing = true;
                    } else if (LocalDataMeta.Employee.equals(result.getMetaData())) {
                        employeeSyncing = true;
                    } else if (LocalDataMeta.Organizational.equals(result.getMetaData())) {
                        organSyncing = true;
                    } else {
                        positionSyncing = true;
                    }
                    // The bar appears only when not silent and is hidden again once the types
                    // finish.
                    if (!silent) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                // 同步进度
                case DataDaemonTaskResult.DataInitiateSynchronizing: {
                    int handle = result.getInitiatedFrom();
                    // Integer percentage for the dialog, truncated: 30 of 120 gives 25, and 1 of 3
                    // gives 33. allCount must be non-zero or the division throws.
                    int wrote = (handle * 100) / allCount;
                    progressDialog.setMessage(dataType + "数据同步中 " + handle + "/" + allCount);
                    progressDialog.setProgress(wrote);
                    if (!progressSuppressed) {
                        progressDialog.show();
                    }
                    break;
                }
                // 刷新列表
                case DataDaemonTaskResult.DataIncrementalSynchronized: {
                    // Reloads the level on screen so rows written during the sync appear.
                    if (unitStack == null || unitStack.size() == 0) {
                        showRoot();
                    } else {
                        loadUnit(unitStack.get(unitStack.size() - 1));
                    }

                    if (LocalDataMeta.Unit.equals(result.getMetaData())) {
                        unitSyncing = false;
                    } else if (LocalDataMeta.Employee.equals(result.getMetaData())) {
                        employeeSyncing = false;
                        showToast("通讯录同步完成", Toast.LENGTH_SHORT);
                    } else if (LocalDataMeta.Organizational.equals(result.getMetaData())) {
                        organSyncing = false;
                    } else {
                        positionSyncing = false;
                    }
                    // onSyncDone runs only after the last active type finishes.
                    if (!isSyncing()) {
                        onSyncDone();
                    }
                    break;
                }

                case DataDaemonTaskResult.ErrorSynchronization: {
                    // An error clears the syncing flag but leaves the pending flag set, and closes
                    // the dialog right away instead of through the handler.
                    pullRefreshList.onRefreshComplete();
                    updateLastUpdated();
                    if (LocalDataMeta.Unit.equals(result.getMetaData())) {
                        unitSyncing = false;
                    } else if (LocalDataMeta.Employee.equals(result.getMetaData())) {
                        employeeSyncing = false;
                    } else if (LocalDataMeta.Organizational.equals(result.getMetaData())) {
                        organSyncing = false;
                    } else {
                        positionSyncing = false;
                    }

                    String.format("获取" + dataType + "数据出错: %s", result.getErrorThrowable().getMessage());
                    if (totalCount > 0) {
                        String.format("获取%d条" + dataType + "数据，但出现错误: %s",
                                totalCount, result.getErrorThrowable().getMessage());
                    }
                    // Toast text is the arrival-time line built above followed by a no-new-data
                    // message.
                    showToast(updateTime + "没有最新更新数据！", Toast.LENGTH_SHORT);

                    if (!(employeeSyncing || unitSyncing || organSyncing || positionSyncing)) {
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                    break;
                }
                case DataDaemonTaskResult.CompleteSynchronization: {
                    pullRefreshList.onRefreshComplete();
                    updateLastUpdated();
                    if (LocalDataMeta.Unit.equals(result.getMetaData())) {
                        unitSyncing = false;
                        unitPending = false;
                    } else if (LocalDataMeta.Employee.equals(result.getMetaData())) {
                        employeeSyncing = false;
                        employeePending = false;
                    } else if (LocalDataMeta.Organizational.equals(result.getMetaData())) {
                        organSyncing = false;
                        organPending = false;
                    } else {
                        positionSyncing = false;
                        positionPending = false;
                    }
                    // On completion the current time is stored in the IM preferences under
                    // saveDateKey and the contacts update manager refreshes its local version;
                    // commit writes synchronously on the calling thread.
                    syncRound++;
                    if (syncRound > 0) {
                        SharedPreferences preferences = IMPreferencesUtil.getInstance(getActivity()).getPreferences();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(saveDateKey, System.currentTimeMillis());
                        // 将日期写入到sharedPreferences
                        editor.commit();
                        ContactsUpdateManager.getInstance().refreshLocalVersion();
                    }

                    String.format("获取%d条" + dataType + "数据", totalCount);

                    if (!employeeSyncing && !unitSyncing && !organSyncing) {
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                    }
                    // Gives the other types two seconds to finish before the handler decides
                    // whether the dialog can close.
                    handler.sendEmptyMessageDelayed(1, 2000);

                    // reloadCurrent runs here and again inside onSyncDone when nothing is syncing,
                    // so the list can be loaded twice.
                    reloadCurrent();
                    if (!isSyncing()) {
                        onSyncDone();
                    }
                    break;
                }
                // First report of an initial load: marks the type pending and opens the dialog at
                // zero progress with the starting count.
                case DataDaemonTaskResult.DataInitiateStart: {
                    if (LocalDataMeta.Unit.equals(result.getMetaData())) {
                        unitPending = true;
                    } else if (LocalDataMeta.Employee.equals(result.getMetaData())) {
                        employeePending = true;
                    } else if (LocalDataMeta.Organizational.equals(result.getMetaData())) {
                        organPending = true;
                    } else {
                        positionPending = true;
                    }
                    int handle = result.getInitiatedFrom();
                    progressDialog.setMessage(dataType + "数据同步中 " + handle + "/" + allCount);
                    progressDialog.setProgress(0);
                    if (!progressSuppressed) {
                        progressDialog.show();
                    }
                    break;
                }
            }
        }
    }


    /**
     * Reloads the level on screen: the root when the stack is null or empty, otherwise the last
     * unit.
     */
    private void reloadCurrent() {
        if (unitStack == null || unitStack.size() == 0) {
            showRoot();
        } else {
            loadUnit(unitStack.get(unitStack.size() - 1));
        }
    }

    public void setListVisible(boolean isVisible) {
        if (isVisible) {
            queryList.setVisibility(View.VISIBLE);
        } else {
            queryList.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing in silent mode; otherwise the toast is posted to the UI thread so daemon
     * callbacks can call it.
     */
    protected void showToast(final String message, final int duration) {
        if (silent) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, duration).show();
            }
        });
    }

    /**
     * Passes every daemon result straight to onDaemonResult.
     */
    protected class DaemonResultListener implements ResultCallback {
        @Override
        public void onResult(DataDaemonTaskResult result) {
            onDaemonResult(result);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sync requests start each time the fragment starts and are cancelled in onStop; EventBus
        // registration is paired the same way, and registering again without the matching
        // unregister makes EventBus throw.
        syncDaemon.requestMetaSyncs();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        syncDaemon.cancelMetas();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, so refreshData can touch views and start the update directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedRefreshContacts(AppEvents.RefreshContactsEvent event) {
        refreshData();
    }


    /**
     * Checks for updates automatically only on Wi-Fi, passing false as the second argument;
     * pull-to-refresh goes through refreshData instead.
     */
    private void startAutoSync() {
        if (HttpUtil.isWifiConnected(getActivity())) {
            ContactsUpdateManager.getInstance().updateContacts(getActivity(), false);
        }
    }

    /**
     * Builds the determinate horizontal dialog that onDaemonResult fills; a null number format
     * hides the numeric progress text, leaving the count in the message, and the user can cancel
     * the dialog.
     */
    private void initProgressDialog(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("通讯录初始化中");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setCancelable(true);

    }
}
