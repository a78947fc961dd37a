/*
 * Shows the organization contact list as an expandable tree. Items are built on a background
 * thread from ContactsHelper for the current user, a favorites entry is appended, and the list
 * goes into a FastAdapter with an expandable extension. Tapping a department opens
 * DepartmentFragmentActivity, while top-level entries go to favorites, to group chat or just
 * redraw the list. Pull-to-refresh either syncs through ContactsUpdateManager or starts
 * ContactsInitializer and waits for it behind a loading dialog, and onResume waits the same way if
 * a sync is already running. The fragment receives EventBus events from onCreateView until
 * onDestroyView.
 */
package com.zaltavio.hbzy.newcontact;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.mikepenz.fastadapter.IAdapter;
import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.AppEvents.ContactsSyncFinishedEvent;
import com.zaltavio.hbzy.BaseFragment;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.GroupChatLauncher;
import com.zaltavio.hbzy.contact.ContactsUpdateManager;
import com.zaltavio.hbzy.contact.db.ContactsInitializer;
import com.zaltavio.hbzy.docs.ui2.RefreshHeaderView;
import com.zaltavio.hbzy.main.Dialogs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view fields are assigned in onCreateView. loadingDialog is created only when
 * showLoadingDialog first runs.
 */
public class NewContactFragment2 extends BaseFragment {
    private com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<ContactItem> contactAdapter;
    private com.mikepenz.fastadapter.expandable.ExpandableExtension<ContactItem> expandableExtension;
    private RecyclerView contactListView;

    private RelativeLayout searchLayout;

    private TwinklingRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newcontact, container, false);
        // initList must run before initAdapter, which attaches the adapter to contactListView.
        // initAdapter must run before loadContactList, whose UI callback writes into
        // contactAdapter and expandableExtension.
        initList(view);
        // Paired with the unregister in onDestroyView, so sync-finished events arrive only while
        // this view exists.
        EventBus.getDefault().register(this);
        initAdapter();
        loadContactList();
        this.contactAdapter.withSavedInstanceState(savedInstanceState);
        initRefreshLayout(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkSyncOnResume();
    }

    private void initList(View view) {
        this.searchLayout = (RelativeLayout) view.findViewById(R.id.ll_sousuo);
        this.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                Intent intent = new Intent(NewContactFragment2.this.getActivity(), NewContactQuery.class);
                NewContactFragment2.this.startActivity(intent);
            }
        });
        this.contactListView = (RecyclerView) view.findViewById(R.id.pull_newcontactlistView);
        // Orientation 1 is RecyclerView's vertical value, and false means the list is not
        // reversed.
        this.contactListView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
    }

    private void syncContacts() {
        ContactsUpdateManager.getInstance().updateContacts(getActivity(), true,
                (success, code, result) -> onContactsUpdated(success, code, result));
    }

    /**
     * The pull-to-refresh spinner stops first, whatever the outcome. On failure nothing else
     * happens and the old list stays. On success, if ContactsInitializer is still syncing, the
     * dialog is shown and the reload is deferred until that sync ends, and the early return keeps
     * the list from being built now.
     */
    private void onContactsUpdated(boolean success, int code, Object result) {
        this.refreshLayout.finishRefreshing();
        if (success) {
            if (ContactsInitializer.INSTANCE.isSyncingContacts()) {
                showLoadingDialog();
                ContactsInitializer.INSTANCE.afterSyncContact(() -> reloadContacts());
                return;
            }
            loadContactList();
        }
    }

    private void reloadContacts() {
        loadContactList();
    }

    /**
     * Called from onResume. If a contact sync is running when the fragment comes back, it shows
     * the loading dialog and reloads the list once the sync finishes. Otherwise it does nothing.
     */
    private void checkSyncOnResume() {
        if (ContactsInitializer.INSTANCE.isSyncingContacts()) {
            showLoadingDialog();
            syncWithListener();
        }
    }

    /**
     * The listener registered here stops the spinner, closes the dialog and rebuilds the list when
     * ContactsInitializer reports the sync finished.
     */
    private void syncWithListener() {
        ContactsInitializer.INSTANCE.afterSyncContact(new ContactsInitializer.ContactsInitListener() {
            @Override
            public void onSyncFinished() {
                refreshLayout.finishRefreshing();
                dismissLoadingDialog();
                loadContactList();
            }
        });
    }

    private AlertDialog loadingDialog;


    private void showLoadingDialog() {
        // Dismissing the previous dialog before creating a new one keeps repeated calls from the
        // resume, refresh and update paths from stacking dialogs; the field then points at the
        // newest one.
        dismissLoadingDialog();
        this.loadingDialog = Dialogs.INSTANCE.alert(getActivity(), "通讯录初始化中...", true);
        this.loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Does nothing when no dialog has been created yet. The reference is kept after
        // dismissing.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    private void loadContactList() {
        // buildContactItems runs on a background thread, and its list is handed to the UI
        // callback, which replaces the whole adapter content.
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, List<ContactItem>>() {
            @Override
            public List<ContactItem> runInBackground(Integer parameter) {
                return buildItems(parameter);
            }

            public List<ContactItem> buildItems(Integer parameter) {
                return NewContactFragment2.this.buildContactItems();
            }
        }, new AsyncTasks.UiCallback<List<ContactItem>>() {
            @Override
            public void runOnUiThread(List<ContactItem> result) {
                showContacts(result);
            }

            public void showContacts(List<ContactItem> result) {
                NewContactFragment2.this.contactAdapter.set(result);
                // Expands the item at position 0, which is the first item from ContactsHelper, or
                // the favorites entry when ContactsHelper returned none.
                if (!result.isEmpty()) {
                    NewContactFragment2.this.expandableExtension.expand(0);
                }
            }
        });
    }

    private List<ContactItem> buildContactItems() {
        // queryContacts must return a list that accepts add, because the favorites entry is
        // appended to it. Added last, that entry appears after the organization items.
        List<ContactItem> userList = ContactsHelper.INSTANCE.queryContacts(UserSession.CurrentUser.getUserId());
        userList.add(ContactsHelper.INSTANCE.createTopItem("我的收藏"));
        return userList;
    }

    private void initAdapter() {
        this.contactAdapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();
        this.contactAdapter.withSelectable(true);
        this.expandableExtension = new com.mikepenz.fastadapter.expandable.ExpandableExtension<>();
        this.contactAdapter.addExtension(this.expandableExtension);
        this.contactListView.setAdapter(this.contactAdapter);
        this.contactAdapter.withOnClickListener(new com.mikepenz.fastadapter.listeners.OnClickListener<ContactItem>() {
            @Override
            public boolean onClick(View v, IAdapter<ContactItem> adapter, ContactItem item, int position) {
                // Items that are not top-level are departments, so their org id and display name
                // go to DepartmentFragmentActivity under ORGANIZATION_ID and ORGANIZATION_NAME.
                if (!item.getisTopOrg()) {
                    Intent intent = new Intent(NewContactFragment2.this.getActivity(), DepartmentFragmentActivity.class);
                    intent.putExtra("ORGANIZATION_ID", item.getOrgId());
                    intent.putExtra("ORGANIZATION_NAME", item.getDisplayName());
                    NewContactFragment2.this.getActivity().startActivity(intent);
                } else {
                    // Top-level items are told apart only by their display text, so the favorites
                    // label must match the one added in buildContactItems exactly. Any other
                    // top-level label besides the group one just redraws the list.
                    String id = item.getDisplayName();
                    if ("我的收藏".equals(id)) {
                        HubActivity.launcher.readParams(NewContactFragment2.this.getActivity());
                    } else if ("群组".equals(id)) {
                        GroupChatLauncher.INSTANCE.start(NewContactFragment2.this.getActivity());
                    } else {
                        NewContactFragment2.this.contactAdapter.notifyAdapterDataSetChanged();
                    }
                }
                // Returning false reports the click as not consumed to FastAdapter.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initRefreshLayout(View view) {
        this.refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.new_contract_refresh_layout);
        // Only pull-down refresh is enabled and load-more is off, and the listener forwards each
        // pull to onRefresh.
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableLoadmore(false);
        this.refreshLayout.setHeaderView(new RefreshHeaderView(this.refreshLayout));
        this.refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                NewContactFragment2.this.onRefresh();
            }
        });
    }

    private void onRefresh() {
        // Three cases. Once ContactsUpdateManager is initialized, it syncs and also refreshes
        // OrganizationDataManager. If ContactsInitializer is already syncing, it only shows the
        // dialog and adds no listener of its own. Otherwise it starts the first fetch, shows the
        // dialog and registers the listener that reloads the list when fetching ends.
        if (ContactsUpdateManager.getInstance().isInitialized()) {
            syncContacts();
            OrganizationDataManager.INSTANCE.refresh();
        } else if (ContactsInitializer.INSTANCE.isSyncingContacts()) {
            showLoadingDialog();
        } else {
            ContactsInitializer.INSTANCE.fetchContactsAsync();
            showLoadingDialog();
            syncWithListener();
        }
    }

    /**
     * Runs on the main thread because it touches the dialog. It only closes the dialog, and the
     * list reload comes from the sync listeners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsSyncFinished(ContactsSyncFinishedEvent event) {
        dismissLoadingDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here, after the register in onCreateView, lets a recreated view register
        // again without EventBus rejecting a duplicate subscriber.
        EventBus.getDefault().unregister(this);
    }
}
