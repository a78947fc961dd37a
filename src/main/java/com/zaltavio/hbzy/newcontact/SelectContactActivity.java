/*
 * Lets the user choose colleagues from an organisation tree, either as email recipients or as
 * plain contacts, and returns them to the caller. The caller builds the launch intent with
 * createEmailIntent or createPickContactIntent, which also set the static selectMode that other
 * code can query. onCreate clears the static selectedContacts list, seeds it from the intent,
 * loads the tree on a background thread and registers a broadcast receiver. A tap on the finish
 * text, or that broadcast, turns the shared selection into the result intent and then finishes.
 */
package com.zaltavio.hbzy.newcontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.mikepenz.fastadapter.IAdapter;
import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.contact.ContactsUpdateManager;
import com.zaltavio.hbzy.docs.ui2.RefreshHeaderView;
import com.zaltavio.mail.ui.Address;

import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Mode codes: 1 and 3 mean contact picking, 2 and 4 mean email, and 0 means no mode. The
     * factory methods set 3 or 4 when they build the intent, not when the activity starts.
     */
    private static int selectMode = 3;
    private LinearLayout searchLayout;
    private Button confirmButton;
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView finishText;
    private TwinklingRefreshLayout refreshLayout;
    Context context;
    /**
     * readJumpData overwrites this default with the intent extra, which can be null. returnResult
     * acts only on the two known jump types.
     */
    String jumpType = "-1";
    /**
     * Public and static so other screens can read the current selection. onCreate clears it, so
     * each new instance starts empty before the intent's preselection is added.
     */
    public static List<AllContactsEntity> selectedContacts = new ArrayList<>();
    private com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<ContactItem> contactAdapter;
    private com.mikepenz.fastadapter.expandable.ExpandableExtension<ContactItem> expandableAdapter;
    /**
     * ShoucangListActivity sends this broadcast from its finish text. Handling it here returns the
     * shared selection as this screen's result and closes it.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            returnResult();
            finish();
        }
    };

    public static boolean isEmailMode() {
        return selectMode == 2 || selectMode == 4;
    }

    public static boolean isPickContactMode() {
        return selectMode == 1 || selectMode == 3;
    }

    public static boolean hasMode() {
        return selectMode != 0;
    }

    /**
     * Splits the addresses into two parallel arrays, so index i in both belongs to the same
     * person; two addresses give two two-element arrays. A null array leaves both extras out.
     */
    public static Intent createEmailIntent(Context context, Address[] addresses) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra("STR_JUMPTITLE", "");
        intent.putExtra("STR_JUMPTYPE", "STR_JUMPTYPE_CHECKEMAIL");
        if (addresses != null) {
            int size = addresses.length;
            String[] emailArray = new String[size];
            String[] namesArray = new String[size];
            for (int i = 0; i < size; i++) {
                Address address = addresses[i];
                emailArray[i] = address.getAddress();
                namesArray[i] = address.getName();
            }
            intent.putExtra("email.address", emailArray);
            // returnResult reuses these same two keys for the result, so callers read names and
            // addresses the way they sent them.
            intent.putExtra("emial.person.name", namesArray);
        }
        selectMode = 4;
        return intent;
    }

    public static Intent createPickContactIntent(Context context, ArrayList<String> selectedUserIds, String title) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra("STR_JUMPTITLE", title);
        intent.putExtra("STR_JUMPTYPE", "STR_JUMPTYPE_PICK_CONTACT");
        intent.putExtra("USER_ID", selectedUserIds);
        // Set while the intent is built, so the mode is already in place before the activity is
        // created.
        selectMode = 3;
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_selectcontact);
        // Must run before readJumpData, which fills the list again from the intent.
        selectedContacts.clear();
        context = this;
        initTitleBar();
        readJumpData();
        initSearch();
        // initAdapter needs the RecyclerView set up in initSearch, and loadContacts needs the
        // adapter. refreshLayout comes later from initRefresh, and only the refresh callback uses
        // it.
        initAdapter();
        loadContacts();
        initRefresh();
        // Restores the adapter's saved state when the activity is recreated.
        contactAdapter.withSavedInstanceState(savedInstanceState);
        IntentFilter intentfilter = new IntentFilter("COM.ZALTAVIO.HBZY.NEWCONTACT.SELECTCONTACTACTIVITY_BROADCASTRECEIVER");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(refreshReceiver, intentfilter);
    }

    private void initTitleBar() {
        confirmButton = (Button) findViewById(R.id.cancelbutton);
        confirmButton.setOnClickListener(this);
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        finishText = (TextView) findViewById(R.id.finishtext);
        finishText.setText("");
        finishText.setVisibility(View.VISIBLE);
        finishText.setOnClickListener(this);
    }

    private void readJumpData() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("STR_JUMPTITLE");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            jumpType = intent.getStringExtra("STR_JUMPTYPE");
            String[] userEmails = intent.getStringArrayExtra("email.address");
            ArrayList<String> userIds = intent.getStringArrayListExtra("USER_ID");
            if (userEmails != null) {
                for (int i = 0; i < userEmails.length; i++) {
                    // Each preselected email address is matched to an employee, wrapped and added
                    // to the shared selection.
                    AllContactsEntity entity = AllContactsEntity.setAllcontacte(EmployeeManager.ContactUtil.findEmployee(userEmails[i]));
                    selectedContacts.add(entity);
                }
            }

            if (userIds != null && !userIds.isEmpty()) {
                for(String userId : userIds) {
                    // Ids that resolve to no employee are skipped, so the preselection holds only
                    // known people.
                    Employee employee = EmployeeManager.ContactUtil.getEmployee(userId);
                    if (employee != null) {
                        selectedContacts.add(AllContactsEntity.setAllcontacte(employee));
                    }
                }
            }
        }
    }

    private void initSearch() {
        searchLayout = (LinearLayout) findViewById(R.id.ll_sousuo);
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NewContactQuery.start(context, jumpType);
            }

        });

        recyclerView = (RecyclerView) findViewById(R.id.pull_newcontactlistView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void refreshContacts() {
        // When the update finishes, the refresh header stops whether or not it succeeded. The tree
        // is rebuilt only on success.
        ContactsUpdateManager.getInstance().updateContacts(context, true, new AsyncTasks.DoneCallback() {
            @Override
            public void onDone(boolean success, int tag, Object result) {
                refreshLayout.finishRefreshing();
                if (success) {
                    loadContacts();
                }
            }
        });
    }

    private void loadContacts() {
        // Builds the list on a background thread and passes it to showContacts on the UI thread.
        // loadLocalContacts ignores the input 0.
        AsyncTasks.runInBackgroundThenUi(0,
                (Integer input) -> loadLocalContacts(input),
                (List contacts) -> showContacts(contacts));
    }

    private List loadLocalContacts(Integer input) {
        return buildContactList();
    }

    private void showContacts(List contacts) {
        contactAdapter.set(contacts);
        if (!contacts.isEmpty()) {
            // Opens the first top-level group. An empty list skips this because index 0 would not
            // exist.
            expandableAdapter.expand(0);
        }
    }

    private List<ContactItem> buildContactList() {
        List<ContactItem> list = ContactsHelper.INSTANCE.queryContacts(UserSession.currentUser.getUserId());
        // The entry from queryCollect is appended after the organisation entries, so it always
        // comes last.
        list.add(ContactsHelper.INSTANCE.queryCollect());
        return list;
    }

    private void initAdapter() {
        contactAdapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();
        contactAdapter.withSelectable(true);
        expandableAdapter = new com.mikepenz.fastadapter.expandable.ExpandableExtension<>();
        contactAdapter.addExtension(expandableAdapter);
        recyclerView.setAdapter(contactAdapter);
        contactAdapter.withOnClickListener(new com.mikepenz.fastadapter.listeners.OnClickListener<ContactItem>() {
            @Override
            public boolean onClick(View v, IAdapter<ContactItem> adapter, ContactItem item, int position) {
                // Items that are not top-level organisations open AllContactsActivity for that
                // organisation. A top-level item either opens ShoucangListActivity or only redraws
                // the adapter, chosen by its display name. Returning false leaves the click
                // unconsumed, so the adapter's own handling, including the expandable extension,
                // still runs.
                if (!item.getisTopOrg()) {
                    Intent intent = new Intent(context, AllContactsActivity.class);
                    intent.putExtra("ORGANIZATION_ID", item.getOrgId());
                    intent.putExtra("ORGANIZATION_NAME", item.getDisplayName());
                    startActivity(intent);
                } else {
                    if ("".equals(item.getDisplayName())) {
                        ShoucangListActivity.start(context, jumpType);
                    } else {
                        contactAdapter.notifyAdapterDataSetChanged();
                    }
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The cancel button closes without setting a result, so the caller gets a cancelled
        // result. The finish text stores the selection first.
        if (v == confirmButton) {
            finish();
        } else if (v == finishText) {
            returnResult();
            finish();
        }
    }

    /**
     * Looks each selected contact up again by its show id and skips any that no longer resolve.
     * Email mode returns names and addresses as parallel string arrays. Pick mode returns
     * ArrayLists of ids and names, which getUserIds and getUsernames read. Any other jump type
     * sets no result.
     */
    private void returnResult() {
        if (!TextUtils.isEmpty(jumpType)) {
            if ("STR_JUMPTYPE_CHECKEMAIL".equals(jumpType)) {
                List<String> emails = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (AllContactsEntity contact: selectedContacts) {
                    Employee employee = EmployeeManager.ContactUtil.getEmployee(contact.getShowId());
                    if (employee != null) {
                        emails.add(employee.getEmail());
                        names.add(employee.getName());
                    }
                }
                String[] resultPersonName = new String[names.size()];
                // Both arrays are sized from names, which always has the same length as emails
                // because the loop adds to them together.
                String[] resultEmailAddress = new String[names.size()];
                names.toArray(resultPersonName);
                emails.toArray(resultEmailAddress);
                Intent intent = new Intent();
                intent.putExtra("emial.person.name", resultPersonName);
                intent.putExtra("email.address", resultEmailAddress);
                setResult(RESULT_OK, intent);
            } else if ("STR_JUMPTYPE_PICK_CONTACT".equals(jumpType)) {
                ArrayList<String> userIds = new ArrayList<>();
                ArrayList<String> usernames = new ArrayList<>();
                for (AllContactsEntity contact: selectedContacts) {
                    Employee employee = EmployeeManager.ContactUtil.getEmployee(contact.getShowId());
                    if (employee != null) {
                        userIds.add(employee.getUserId());
                        usernames.add(employee.getName());
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("userId", userIds);
                intent.putExtra("username", usernames);
                setResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * Returns null when there is no result intent, as happens when the screen was closed without a
     * result.
     */
    public static List<String> getUserIds(Intent data) {
        if (data != null) {
            return data.getStringArrayListExtra("userId");
        }
        return null;
    }

    public static List<String> getUsernames(Intent data) {
        if (data != null) {
            return data.getStringArrayListExtra("username");
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    private void initRefresh() {
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.mRefreshLayout_contact_list);
        // Only pull-down refresh is enabled and loading more is off. Each pull runs
        // refreshContacts, which stops the header when the update finishes.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setHeaderView(new RefreshHeaderView(refreshLayout));

        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                refreshContacts();
            }

        });
    }
}
