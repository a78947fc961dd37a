/*
 * Lets the user pick a recipient for a forwarded chat message, either by browsing the organization
 * tree or by keyword search, then confirms and opens a one-to-one chat carrying the forwarded
 * message id. onCreate reads the message from the intent, wires the views and loads the top-level
 * units into an expandable list whose groups hold sub-units and employees. Opening a unit pushes
 * it onto unitPath, which drives the breadcrumb bar, the back key and the scroll state restored on
 * return. Searching runs on a separate looper thread that queries the directory within the current
 * unit and posts results back to the main-thread handler; searchKeyword, employees and unitPath
 * are shared between the two threads.
 */
package com.zaltavio.hbzy.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.model.Message2;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.chat.smack.MessageTypes;
import com.zaltavio.hbzy.chat.util.ChatSearchView;
import com.zaltavio.hbzy.chat.util.ChatUtils;
import com.zaltavio.hbzy.chat.util.XmlMessageParser;
import com.zaltavio.hbzy.contact.Employee;
import com.zaltavio.hbzy.contact.Unit;
import com.zaltavio.hbzy.view.CMSBottomBar;
import com.zaltavio.hbzy.view.TopBar;

import org.apache.commons.lang.ArrayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 转发选择通讯录联系人
 */
public class ChatForwardSelectContactActivity extends MySecurityInterceptActivity {

    /**
     * Obtained in initViews after the search listeners are registered; the listeners only use it
     * once they fire, by which time it is set.
     */
    private InputMethodManager inputMethodManager;//输入法管理器

    private LinearLayout orgPositionInfo;
    private LinearLayout txtOrgName;
    private View backButton;
    private View dividerLine;
    private ChatSearchView searchView;

    private ExpandableListView orgList;
    private OrgExpandableAdapter orgAdapter;//树形
    /**
     * Stack of units opened from the root, deepest last; null until the first unit is opened. Each
     * entry also stores the scroll position and offset of its own list, so reloading it can
     * restore where the user was.
     */
    private List<Unit> unitPath;//路径记录

    private ListView queryList;
    private OrgSearchAdapter queryAdapter;//列表

    private CMSBottomBar bottomBar;
    private EmployeeDao contactService;
    /**
     * Latest search result, written by searchTask on the search thread and read by searchUiTask on
     * the main thread.
     */
    private List<Employee> employees;

    /**
     * Parcelable form of the forwarded message; the three fields below are filled from it, or from
     * loose intent extras when it is absent.
     */
    private ForwardMessageData forwardData;
    private String forwardContent;
    private long forwardMsgId;
    private String forwardMsgType;

    private SearchThread searchThread;
    /**
     * Scroll position and top offset of the root list, saved when the first unit is opened and
     * restored when the root is reloaded; the back button resets both to 0 so the root reopens at
     * the top.
     */
    private int savedGroupPosition = 0;
    private int savedOffset = 0;

    /**
     * Trimmed search text; searchTask reads it after its delay, so it always queries with the
     * latest text rather than the text that triggered it.
     */
    private String searchKeyword = null;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it,
     * such as searchUiTask, run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * parseIntent must run first so the forward fields are set before any confirmation dialog, and
     * initViews must precede loadRootContacts because it sets contactService and orgList, which
     * loading uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_select_gotocontact);
        parseIntent();
        initSearchThread();
        initViews();
        loadRootContacts();
    }

    /**
     * Prefers the "MSG_DATA" parcelable; without it falls back to separate extras, where a missing
     * message id becomes -1.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        forwardData = intent.getParcelableExtra("MSG_DATA");
        if (forwardData != null) {
            forwardContent = forwardData.getContent();
            forwardMsgId = forwardData.getMsgId();
            forwardMsgType = forwardData.getContentType();
        } else {//兼容以前
            forwardContent = intent.getStringExtra("forward_msg_content");
            forwardMsgId = intent.getLongExtra("forward_msg_id", -1);
            forwardMsgType = intent.getStringExtra("forward_msg_type");
        }
    }

    /**
     * Only creates the thread; it is started the first time the search box is opened.
     */
    private void initSearchThread() {
        if (searchThread == null) {
            searchThread = new SearchThread();
        }
    }

    private void initViews() {
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setPageTitle("选择联系人");
        // The help button is relabelled as cancel, and both it and back simply close the screen
        // without a result.
        topBar.helpButton.setText("取消");
        topBar.setTopBarListener(new TopBar.TopBarListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onHelp() {
                finish();
            }
        });
        bottomBar = (CMSBottomBar) findViewById(R.id.cms_bottom_bar);
        bottomBar.setRefreshButtonVisibility(false);
        bottomBar.setlistener(new CMSBottomBar.BottomBarListener() {
            @Override
            public void onSearch() {/*打开搜索框*/
                searchView.setVisibility(View.VISIBLE);
                inputMethodManager.showSoftInput(searchView, 0);
                // The isAlive check keeps start from being called again while the thread is still
                // running its looper.
                if (!searchThread.isAlive()) {
                    searchThread.start();
                }
            }

            @Override
            public void onRefresh() {/*Empty*/}
        });

        searchView = (ChatSearchView) findViewById(R.id.searchView);

        searchView.setSearchListener(new ChatSearchView.SearchListener() {
            @Override
            public void onTextChanged2(String keyword) {//延时搜索
                searchKeyword = keyword.trim();
                // Sends message 1 to the search looper, which drops any pending searchTask and
                // posts a fresh one, so rapid typing collapses into one query.
                if (searchThread.isAlive()) {
                    searchThread.requestSearch();
                }
            }

            @Override
            public void onClear() {
                searchView.clearInput();
                // Removes a queued searchTask that has not started; a run already in progress
                // still completes and posts its result.
                if (searchThread.isAlive()) {
                    searchThread.cancelSearch();
                }
                setSearchMode(false);
            }

            @Override
            public void onCancel() {
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(),0);
                searchView.clearInput();
                searchView.setVisibility(View.GONE);
                // Setting the interrupt flag makes the 300 ms sleep in a running or later
                // searchTask end early with InterruptedException, which the task catches; the
                // looper itself is quit only in onDestroy.
                if (searchThread.isAlive()) {
                    searchThread.interrupt();
                }
                setSearchMode(false);
            }
        });
        // Must be set before loadRootContacts, which onCreate calls right after initViews.
        contactService = EmployeeDao.getInstance(AppDatabaseHelper.getInstance(this));
        inputMethodManager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
        orgPositionInfo = (LinearLayout) findViewById(R.id.org_position_info);
        txtOrgName = (LinearLayout) findViewById(R.id.txt_org_name);
        backButton = findViewById(R.id.btn_org_back);
        dividerLine = findViewById(R.id.divider_line);
        orgList = (ExpandableListView) findViewById(R.id.chat_forward_organization_list);
        queryList = (ListView) findViewById(R.id.chat_forward__query_list);

        orgList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        queryList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // Search results are a flat list of employees, so any row click goes straight to the send
        // confirmation.
        queryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Employee employee = queryAdapter.getEmployee(position);
                if (employee != null) {
                    String name = employee.getName();
                    String uid = employee.getUid();
                    confirmForward(name, uid);
                }

            }
        });

        orgList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                Object object = orgAdapter.getChild(groupPosition, childPosition);
                // Any child that is not a Unit is treated as an Employee; the adapter only ever
                // stores those two kinds.
                int type = (object instanceof Unit) ? 1 : 2;
                switch (type) {
                    case 1: {//单位
                        Unit unit = (Unit) object;
                        // Shows the chosen unit's children; refreshTree then restores whatever
                        // position and offset were previously stored on this unit.
                        loadUnitChildren(unit);
                        Rect rectangle = new Rect();
                        View v = orgList.getChildAt(0);
                        Point point = new Point();
                        // point.y is taken as the offset of the top visible row and stored with
                        // the first visible position, for a later setSelectionFromTop call.
                        orgList.getChildVisibleRect(v, rectangle, point);
                        // At root level the scroll state goes into the root fields; otherwise it
                        // is stored on the current deepest unit, which goBack or a breadcrumb
                        // click will reload.
                        if (unitPath == null || unitPath.size() == 0) {
                            savedGroupPosition = orgList.getFirstVisiblePosition();
                            savedOffset = point.y;
                        } else {
                            unitPath.get(unitPath.size() - 1).setPosition(orgList.getFirstVisiblePosition());
                            unitPath.get(unitPath.size() - 1).setOffset(point.y);
                        }
                        // Pushing after saving ensures the scroll state lands on the parent level,
                        // not on the unit being entered.
                        pushUnit(unit);
                        showPath(unitPath);
                        break;
                    }
                    case 2: {//人员
                        Employee employee = (Employee) object;
                        if (employee != null) {
                            String name = employee.getName();
                            String uid = employee.getUid();
                            confirmForward(name, uid);
                        }
                        break;
                    }
                }

                // Returning true marks the child click as handled.
                return true;
            }
        });

        orgList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // Mirrors the expand state in the adapter's map as 1 or 0; returning false lets
                // ExpandableListView perform its own expand or collapse.
                if (orgAdapter.isGroupExpanded(groupPosition) == 0) {
                    orgAdapter.setGroupExpanded(groupPosition,1);
                } else {
                    orgAdapter.setGroupExpanded(groupPosition,0);
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the whole path returns straight to the root; showPath with an empty
                // list hides the breadcrumb bar.
                unitPath.clear();
                showPath(unitPath);
                savedOffset = 0;
                savedGroupPosition = 0;
                loadRootContacts();
            }
        });

    }

    /**
     * A null argument pops the last entry and any other unit is pushed. Popping requires a
     * non-empty path, which onKeyDown checks, and the arrow that calls goBack only appears with
     * more than two levels.
     */
    private void pushUnit(Unit unit) {
        if (unitPath == null) {
            unitPath = new ArrayList<Unit>();
        }
        if (unit == null) {//出栈
            unitPath.remove(unitPath.size() - 1);
        } else {//压栈
            unitPath.add(unit);
        }
    }

    /**
     * Pops one level, then reloads either the root or the new deepest unit; refreshTree restores
     * the scroll state that was saved for that level when it was left.
     */
    private void goBack() {
        pushUnit(null);
        if (unitPath.size() == 0) {
            loadRootContacts();
        } else {
            Unit unit = unitPath.get(unitPath.size() - 1);
            loadUnitChildren(unit);
        }
        showPath(unitPath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a unit is open, back climbs one level and consumes the key; at the root it falls
        // through to the default handling, which reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回上级
            if (unitPath != null && unitPath.size() > 0) {
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies a slide-right animation to the closing screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Rebuilds the breadcrumb from scratch. With more than two levels it shows a back arrow plus
     * only the deepest unit's name; with one or two it shows one label per level, where only the
     * earlier, non-last label is clickable and the divider appears only with two levels.
     */
    private void showPath(List<Unit> path) {
        txtOrgName.removeAllViews();
        if (path.size() == 0) {
            orgPositionInfo.setVisibility(View.GONE);
        } else {

            int length = path.size();
            orgPositionInfo.setVisibility(View.VISIBLE);
            if(length==1){
                dividerLine.setVisibility(View.GONE);
            }else{
                dividerLine.setVisibility(View.VISIBLE);
            }

            if (length > 2) {
                // Arrow is 49 by 25 dp with 6 dp side margins, vertically centred in the bar.
                LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(MathUtil.dpToPx(
                        this, 49.0f), MathUtil.dpToPx(this, 25.0f));
                arrowParam.leftMargin = MathUtil.dpToPx(this, 6.0f);
                arrowParam.rightMargin = MathUtil.dpToPx(this, 6.0f);
                arrowParam.gravity = Gravity.CENTER_VERTICAL;

                TextView arrowView = new TextView(this);
                arrowView.setBackgroundResource(R.drawable.arrow_return);
                arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
                txtOrgName.addView(arrowView, arrowParam);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.weight = 1.0f;
                param.gravity = Gravity.BOTTOM;
                param.bottomMargin = 1;
                // Only the deepest unit is named here; the arrow stands for every level above it.
                Unit u = path.get(length - 1);
                TextView textView = new TextView(this);
                textView.setSingleLine();
                textView.setText(u.getcName());
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.text_color));
                textView.setBackgroundResource(R.drawable.department_bar);
                txtOrgName.addView(textView, param);
            } else {
                for (int i = 0; i < length; i++) {
                    Unit u = path.get(i);
                    TextView textView = new TextView(this);
                    textView.setSingleLine();
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.weight = 1.0f;
                    param.gravity = Gravity.BOTTOM;
                    param.bottomMargin = 1;
                    textView.setLayoutParams(param);
                    // The second label drops the first level's name when it starts with it; for
                    // example "Alpha" then "AlphaBeta" shows "Alpha" and "Beta".
                    if (i == 1) {//第二级去掉与第一级重复的名称前缀
                        String firstParent = path.get(0).getcName();
                        String parent = u.getcName();
                        if (parent != null && parent.startsWith(firstParent)) {
                            parent = parent.substring(firstParent.length(), parent.length());
                        }
                        textView.setText(parent);
                    } else {
                        textView.setText(u.getcName());
                    }
                    // The id holds the label's index in the path and the tag holds the unit, which
                    // the click handler below uses to cut the path back to this level.
                    textView.setId(i);
                    textView.setTag(u);
                    textView.setBackgroundResource(R.drawable.department_bar);
                    textView.setTextColor(getResources().getColor(R.color.text_color));
                    textView.setGravity(Gravity.CENTER);
                    // Earlier levels get a transparent background and a click handler; the last
                    // label keeps the bar background and is not clickable.
                    if (i < path.size() - 1) {
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                int size = unitPath.size();
                                int point = id + 1;
                                // Removing at the same index repeatedly works because the list
                                // shifts down each time; with a path of 2 and index 0 clicked,
                                // point is 1 and one removal leaves only the first unit.
                                for (int i = point; i < size; i++) {
                                    unitPath.remove(point);
                                }
                                showPath(unitPath);
                                Unit unit = (Unit) v.getTag();
                                loadUnitChildren(unit);
                            }
                        });
                    }
                    txtOrgName.addView(textView);
                }
            }
        }
    }

    /**
     * 显示root通讯录
     */
    private void loadRootContacts() {
        // Passing a null unit makes refreshTree restore the root scroll fields instead of a unit's
        // stored position.
        List<?> units = contactService.getTopLevelUnits();
        refreshTree(units, null);
    }


    /**
     * 载入单位对象,包括其下的子单位和人员
     */
    private void loadUnitChildren(Unit unit) {
        List<?> units = contactService.getChildUnitsAndEmployees(unit.getDpID());
        refreshTree(units, unit);
    }

    /**
     * Called from the UI thread here, so runOnUiThread runs the body at once. The first call
     * creates the adapter; later calls refill it, expand the first two groups and restore the
     * scroll position saved for the level being shown.
     */
    private void refreshTree(final List<?> units, final Unit unit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (orgAdapter == null) {
                    orgAdapter = new OrgExpandableAdapter(ChatForwardSelectContactActivity.this, units);
                    orgList.setAdapter(orgAdapter);
                    // expandGroup opens the group on screen, while setGroupExpanded records the
                    // same state in the adapter's map that the group click listener toggles.
                    if (orgAdapter.getGroupCount() > 0) {
                        orgList.expandGroup(0);
                        orgAdapter.setGroupExpanded(0,1);
                    }
                    if (orgAdapter.getGroupCount() > 1) {
                        orgList.expandGroup(1);
                        orgAdapter.setGroupExpanded(1,1);
                    }
                } else {
                    final int position;
                    final int offset;
                    // A null unit means the root is being shown, so the root fields supply the
                    // position; otherwise the values stored on the unit are used.
                    if (unit == null) {//返回主队列
                        position = savedGroupPosition;
                        offset = savedOffset;
                    } else {
                        position = unit.getPosition();
                        offset = unit.getOffset();
                    }
                    orgAdapter.refreshData(units);
                    if (orgAdapter.getGroupCount() > 0) {
                        orgList.expandGroup(0);
                        orgAdapter.setGroupExpanded(0,1);
                    }
                    if (orgAdapter.getGroupCount() > 1) {
                        orgList.expandGroup(1);
                        orgAdapter.setGroupExpanded(1,1);
                    }
                    // Posted so the selection is applied after the list has handled the new data
                    // set.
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
     * 切换查询模式
     */
    public void setSearchMode(boolean searchMode) {
        if (searchMode) {
            orgList.setVisibility(View.GONE);
            queryList.setVisibility(View.VISIBLE);
        } else {
            orgList.setVisibility(View.VISIBLE);
            queryList.setVisibility(View.GONE);
            if (orgAdapter != null) {
                orgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a short preview of the forwarded message for the dialog. File messages are wrapped in
     * an XML body and parsed, showing the parsed receiver value when it has text and otherwise the
     * raw content after a file label; images show only an image label; other types show their
     * content as is.
     */
    private void confirmForward(String nickName, final String uid) {
        // One-to-one chat type code, turned back into a chat type when the chat screen is started.
        final int CHATTYPE = ChatMessage.ChatType.Chat.getDes();
        //弹出提示框
        String originalMessage = forwardContent;
        if (MessageTypes.INSTANCE.fileType().equals(forwardMsgType)) {//文件
            Message2 msgObject = XmlMessageParser.parseFileInfo("<?xml version=\"1.0\" encoding=\"UTF-8\"?><body>" + originalMessage + "</body>");
            if (msgObject != null && StringUtils.hasText(msgObject.getReceiver())) {
                originalMessage = "[文件] " + msgObject.getReceiver();
            } else {
                originalMessage = "[文件]" + originalMessage;
            }
        } else if (MessageTypes.INSTANCE.imageType().equals(forwardMsgType)) {//图片
            originalMessage = "[图片]";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发送到 " + nickName);
        builder.setMessage(ChatUtils.convertConverPicStr(originalMessage));
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // finish only schedules the close, so the activity can still act as the context
                // that starts the chat just after; the chat receives the forwarded message id, not
                // its content.
                setResult(RESULT_OK);
                finish();
                ChatActivity.Companion.start(ChatForwardSelectContactActivity.this, uid, nickName,
                        ChatMessage.Companion.getChatType(CHATTYPE), forwardMsgId);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Quitting the search looper lets run() return so the thread can end; its handler is null
        // if the thread never started.
        if (searchThread != null && searchThread.handler != null) {
            searchThread.handler.getLooper().quit();
        }
        // Drops a search result still queued on the main handler so it cannot touch views after
        // destruction.
        handler.removeCallbacks(searchUiTask);
        super.onDestroy();
    }

    /**
     * Groups the loaded items into a sub-units group and an employees group, dropping any group
     * that ends up empty, so group 0 holds employees when a level has no sub-units.
     */
    private class OrgExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Parallel to groupNames: index i holds the children of group i.
         */
        private ArrayList<ArrayList<Object>> childItems;
        private Context context;

        private String[] groupNames;
        /**
         * Maps group position to 1 for expanded or 0 for collapsed; an absent key counts as
         * collapsed.
         */
        private HashMap<Integer, Integer> expandedGroups = new HashMap<Integer, Integer>();

        public OrgExpandableAdapter(Context context, List<?> units) {
            this.context = context;
            setData(units);
        }

        private void setData(List<?> units) {
            // Null or empty input leaves no groups, so getGroupCount returns 0 and the old
            // childItems are not read.
            if (units == null || units.size() == 0) {
                groupNames = new String[] {};
            } else {
                expandedGroups.clear();
                groupNames = new String[] { "下属组织", "下属人员" };// 默认所有元素都包含
                childItems = new ArrayList<ArrayList<Object>>(groupNames.length);
                for (int i = 0; i < groupNames.length; i++) {
                    ArrayList<Object> child = new ArrayList<Object>();
                    childItems.add(child);
                }
                for (Object o : units) {
                    if (o instanceof Unit) {
                        childItems.get(0).add(o);
                    } else if (o instanceof Employee) {
                        childItems.get(1).add(o);
                    }
                }
                // Removing at i shifts later groups down, so size and i are both decremented to
                // recheck the same index; with only employees, group 0 is removed and "下属人员"
                // becomes group 0.
                int size = groupNames.length;
                for (int i = 0; i < size; i++) {
                    if (childItems.get(i).size() == 0) {// 去掉不包含下级的group
                        childItems.remove(i);
                        groupNames = (String[]) ArrayUtils.remove(groupNames, i);
                        size--;
                        i--;
                    }
                }
            }
        }

        /**
         * 刷新数据
         */
        private void refreshData(List<?> objects) {
            setData(objects);
            notifyDataSetChanged();
        }

        private void setGroupExpanded(int position, int expanded) {
            expandedGroups.put(position, expanded);
        }

        private int isGroupExpanded(int position) {
            if (expandedGroups.containsKey(position)) {
                return expandedGroups.get(position);
            }
            return 0;
        }

        @Override
        public int getGroupCount() {
            return (groupNames != null ? groupNames.length : 0);
        }

        @Override
        public Object getGroup(int i) {
            return getGroupName(i);
        }

        @Override
        public int getChildrenCount(int i) {
            if (childItems != null) {
                ArrayList<?> childItem = childItems.get(i);
                return (childItem != null ? childItem.size() : 0);
            }
            return 0;
        }

        public String getGroupName(int groupPosition) {
            return groupNames[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Combines positions with the id's hash; hasStableIds returns false, so the list does
            // not rely on these ids staying the same across changes.
            Object obj = getChild(groupPosition, childPosition);
            if (obj instanceof Unit) {
                return groupPosition * 31 + childPosition + ((Unit) obj).getDpID().hashCode();
            } else {
                return groupPosition * 31 + childPosition + ((Employee) obj).getUid().hashCode();
            }
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cms_group_item, null);
                holder = new GroupViewHolder();
                holder.groupNameView = (TextView) convertView.findViewById(R.id.group_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // Background reflects the expanded or collapsed state passed in by the list.
            if (isExpanded) {
                convertView.setBackgroundResource(R.drawable.title_bar_unfold);
            } else {
                convertView.setBackgroundResource(R.drawable.title_bar_packup);
            }
            holder.groupNameView.setText(getGroupName(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.forward_select_contact_child_item, null);
                holder = new ChildViewHolder();
                holder.unitNameView = (TextView) convertView.findViewById(R.id.unit_name);
                holder.childContainer = convertView.findViewById(R.id.childView);
                holder.deptView = (TextView) convertView.findViewById(R.id.contact_deptname);
                holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.contact_number);
                holder.titleView = (TextView) convertView.findViewById(R.id.contact_title);
                holder.unitNameLayout = (LinearLayout) convertView.findViewById(R.id.unit_name_linear);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            Object obj = getChild(groupPosition, childPosition);
            int type = (obj instanceof Unit) ? 1 : 2;
            // A null child returns the recycled row unchanged, before any cast.
            if (obj == null) {
                return convertView;
            }
            // One row layout serves both kinds: unit rows show only the name block, employee rows
            // only the contact block.
            if (1 == type) {// 单位
                holder.childContainer.setVisibility(View.GONE);
                holder.unitNameLayout.setVisibility(View.VISIBLE);
                Unit unit = (Unit) obj;
                holder.unitNameView.setText(unit.getcName());
            } else if (2 == type) {// 人员
                holder.childContainer.setVisibility(View.VISIBLE);
                holder.unitNameLayout.setVisibility(View.GONE);
                Employee employee = (Employee) obj;
                holder.deptView.setText(employee.getpName());
                holder.nameView.setText(employee.getName());
                // The number field shows the employee's uid in the tree, while the search list
                // shows the email instead.
                holder.numberView.setText(employee.getUid());
                holder.titleView.setText(employee.gettName());
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupViewHolder {

            TextView groupNameView;

            GroupViewHolder() {
            }
        }

        class ChildViewHolder {

            TextView unitNameView;
            View childContainer;
            TextView deptView;
            TextView nameView;
            TextView numberView;
            TextView titleView;
            LinearLayout unitNameLayout;

            ChildViewHolder() {
            }
        }
    }

    /**
     * Flat list of employee search results, highlighting where the keyword matches the name or the
     * pinyin.
     */
    private class OrgSearchAdapter extends BaseAdapter {

        private Context context;
        private List<Employee> employees;
        String keyword;

        public OrgSearchAdapter(List<Employee> employees, Context context, String keyword) {
            this.employees = employees;
            this.context = context;
            this.keyword = keyword;
        }

        @Override
        public int getCount() {
            return employees != null ? employees.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getEmployee(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            EmployeeViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.forward_select_contact_query_item, null);
                holder = new EmployeeViewHolder();
                holder.deptView = (TextView) convertView.findViewById(R.id.contact_deptname);
                holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
                holder.pinyinView = (TextView) convertView.findViewById(R.id.contact_name_pinyin);
                holder.numberView = (TextView) convertView.findViewById(R.id.contact_number);
                holder.titleView = (TextView) convertView.findViewById(R.id.contact_title);
                convertView.setTag(holder);
            } else {
                holder = (EmployeeViewHolder) convertView.getTag();
            }
            Employee employee = getEmployee(i);
            if (employee != null) {
                String name = employee.getName();
                holder.deptView.setText(employee.getpName());
                holder.nameView.setText(name);
                holder.titleView.setText(employee.gettName());
                // The pinyin line starts hidden and is shown only when the keyword is found in it.
                holder.pinyinView.setVisibility(View.GONE);
                holder.numberView.setText(employee.getEmail());
                if (StringUtils.hasText(keyword)) {//高亮关键字
                    // Keywords starting with 0 or 1 are treated as phone or landline numbers and
                    // get no highlighting.
                    if (keyword.startsWith("0") || keyword.startsWith("1") || keyword.startsWith("0")
                            || keyword.startsWith("1")) {//手机，座机
                    } else {//联系人姓名
                        String spell = employee.getsName();
                        String pinyinStr = employee.getfName();
                        SpannableString name2 = new SpannableString(name);
                        SpannableString pinyinSpan = new SpannableString("(" + pinyinStr + ")");
                        // The pinyin is shown inside parentheses, so the match is shifted by one;
                        // for "zhangsan" and keyword "san" the index is 5 and the span covers 6 to
                        // 9 of "(zhangsan)".
                        int startIndex1 = pinyinStr.indexOf(keyword);
                        if (startIndex1 != -1) {
                            ForegroundColorSpan nameforeSpan = new ForegroundColorSpan(Color.WHITE);
                            pinyinSpan.setSpan(nameforeSpan, startIndex1 + 1, startIndex1 + 1 + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            BackgroundColorSpan nameBackSpan = new BackgroundColorSpan(Color.BLUE);
                            pinyinSpan.setSpan(nameBackSpan, startIndex1 + 1, startIndex1 + 1 + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.pinyinView.setText(pinyinSpan);
                            holder.pinyinView.setVisibility(View.VISIBLE);
                        }
                        // An exact match of the whole pinyin highlights the entire displayed name.
                        if (keyword.equals(pinyinStr)) {//全匹配
                            ForegroundColorSpan nameforeSpan = new ForegroundColorSpan(Color.WHITE);
                            name2.setSpan(nameforeSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            BackgroundColorSpan nameBackSpan = new BackgroundColorSpan(Color.BLUE);
                            name2.setSpan(nameBackSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Positions found in getsName are applied to the displayed name directly,
                        // which relies on each letter there lining up with one character of the
                        // name.
                        int startIndex0 = spell.indexOf(keyword);
                        if (startIndex0 != -1) {
                            ForegroundColorSpan nameforeSpan = new ForegroundColorSpan(Color.WHITE);
                            name2.setSpan(nameforeSpan, startIndex0, startIndex0 + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            BackgroundColorSpan nameBackSpan = new BackgroundColorSpan(Color.BLUE);
                            name2.setSpan(nameBackSpan, startIndex0, startIndex0 + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.nameView.setText(name2);
                    }
                }
            }
            return convertView;
        }

        /**
         * 更新数据
         */
        public void updateData(List<Employee> employees, String keyword) {
            this.employees = employees;
            this.keyword = keyword;
            notifyDataSetChanged();
        }

        /**
         * Returns null only when no list is set; an index outside the list throws.
         */
        public Employee getEmployee(int i) {
            if (employees != null) {
                return employees.get(i);
            }
            return null;
        }

        class EmployeeViewHolder {

            TextView nameView;
            TextView pinyinView;
            TextView numberView;
            TextView deptView;
            TextView titleView;
        }
    }

    /**
     * Runs a Looper so search work is queued and executed off the UI thread; handler exists only
     * after run() has prepared the looper, so requestSearch and cancelSearch need the thread
     * running by then.
     */
    private class SearchThread extends Thread {

        private Handler handler;

        @Override
        public void run() {
            Looper.prepare();
            // Created on this thread, so the handler and searchTask posted through it run on the
            // search looper.
            handler = new ActivityHandler(ChatForwardSelectContactActivity.this);
            // Blocks until the looper is quit in onDestroy.
            Looper.loop();
            super.run();
        }

        public void requestSearch() {
            handler.sendEmptyMessage(1);
        }

        public void cancelSearch() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Handles search requests on the search looper: 1 replaces any pending searchTask with a new
     * one, 0 only removes it. Since requests and tasks share one queue, requests arriving during a
     * running search collapse into a single follow-up run.
     */
    private class ActivityHandler extends Handler {

        WeakReference activityRef;

        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 1: // 请求搜索
                removeCallbacks(searchTask);
                post(searchTask);
                break;
            case 0:// 停止搜索
                removeCallbacks(searchTask);
                break;
            default:
                break;
            }
            super.handleMessage(message);
        }
    }


    /*后台线程，用于查询数据*/
    Runnable searchTask= new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (StringUtils.hasText(searchKeyword)) {

                String unitId = null;
                // Limits the search to the deepest open unit; at root level unitId stays null.
                if (unitPath != null && unitPath.size() > 0) {//当前搜索范围
                    unitId = unitPath.get(unitPath.size() - 1).getDpID();
                }
                employees = contactService.searchEmployees(searchKeyword, unitId);
            }
            // Results are shown through the main-thread handler because views may only be touched
            // on the UI thread.
            handler.post(searchUiTask);
        }
    };

    /*前台线程，展示数据*/
    Runnable searchUiTask= new Runnable() {
        @Override
        public void run() {
            try {
                if (StringUtils.hasText(searchKeyword)) {
                    setSearchMode(true);
                    if (queryAdapter == null) {
                        queryAdapter = new OrgSearchAdapter(employees, ChatForwardSelectContactActivity.this, searchKeyword);
                        queryList.setAdapter(queryAdapter);
                    } else {
                        queryAdapter.updateData(employees, searchKeyword);
                    }
                } else {
                    setSearchMode(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

}
