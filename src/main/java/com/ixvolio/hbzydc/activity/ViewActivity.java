/*
 * Lets the user pick a view from an expandable two-level list: groups come from the database at
 * once, and each group's children are loaded on a background thread the first time it expands. The
 * caller passes the current view's id, whose name fills the header; after layout the group holding
 * that view's parent is expanded. Tapping a child returns it with RESULT_OK under the same extra
 * key the id came in with.
 */
package com.ixvolio.hbzydc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.db.DataCenterDao;
import com.ixvolio.hbzydc.activity.adapter.ExpandableDimensionAdapter;
import com.ixvolio.hbzydc.data.BaseData;
import com.ixvolio.hbzydc.data.ViewData;
import com.ixvolio.hbzydc.view.HeardExpandableListView;
import com.ixvolio.hbzydc.view.ScrollToCloseView;

import java.util.ArrayList;

public class ViewActivity extends ResolveSecurityActivity implements View.OnClickListener {
    private HeardExpandableListView expandableList;
    private TextView currentViewText;
    private DataCenterDao dataAccess;
    private String viewId;

    /**
     * The id also goes to the adapter, which uses it when building the list.
     */
    static public void start3(Activity orig, int requestCode, String viewId) {
        Intent intent = new Intent(orig, ViewActivity.class);
        intent.putExtra("com.ixvolio.hnzydc.activity.VIEW", viewId);
        orig.startActivityForResult(intent, requestCode);
    }
    private ExpandableDimensionAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity);
        dataAccess = new DataCenterDao(this);
        currentViewText = (TextView) findViewById(R.id.current_object);
        expandableList = (HeardExpandableListView) findViewById(R.id.expandablelist);

        ScrollToCloseView stc = (ScrollToCloseView) findViewById(R.id.blank_view);
        stc.setOnscrollListener(new ScrollToCloseView.ScrollCloseListener() {
            @Override
            public void onScrolled(float velocityX, float velocityY) {
                // Unlike the object picker, a fling with negative horizontal velocity closes this
                // screen.
                if(velocityX < 0) {
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        viewId = intent.getStringExtra("com.ixvolio.hnzydc.activity.VIEW");

        ViewData view = dataAccess.findViewById(viewId);
        if(view != null) {
            currentViewText.setText("当前视角：" + view.name);
        }
        // A null parent loads the group level; a group's id loads its children on expansion.
        ArrayList<BaseData> list = new ArrayList(dataAccess.findViewsByParent(null));
        adapter = new ExpandableDimensionAdapter(list, this, viewId);
        expandableList.setAdapter(adapter);
        // The pinned header is built from the group row layout, with a white background and its
        // expand indicator hidden.
        View headerView = getLayoutInflater().inflate(R.layout.expander_group_item, expandableList, false);
        headerView.setBackgroundResource(R.color.white);
        headerView.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
        expandableList.setHeaderView(headerView, true);
        // Posted so it runs once the list is attached; expanding the group also fires the expand
        // listener below, which loads that group's children if they are absent.
        expandableList.post(new Runnable() {
            @Override
            public void run() {
                if(adapter.getGroupCount() > 0) {
                    String parentViewId = dataAccess.findViewParentId(viewId);
                    int index = adapter.indexOfGroup(parentViewId);
                    expandableList.expandGroup(index);
                    adapter.setSelectedChild(index, 1);
                }
            }
        });

        findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                // Null children means the group was never loaded, so each group is queried at most
                // once while its children stay cached.
                if(adapter.getChildren(groupPosition) == null) {
                    final String parentId = adapter.getGroupData(groupPosition).id;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The database query runs off the main thread; the list is then
                            // refreshed and scrolled to the group on the UI thread, since views
                            // may only be touched there.
                            ArrayList<ViewData> list = dataAccess.findViewsByParent(parentId);
                            adapter.putChildren(parentId, new ArrayList(list));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    expandableList.setSelectedGroup(groupPosition);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children are stored as ViewData, so the cast holds; returning true marks the
                // click as handled.
                ViewData data = (ViewData) adapter.getChildData(groupPosition, childPosition);
                returnResult(data);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.blank_view) {
            finish();
        }
    }

    private void returnResult(ViewData view) {
        Intent intent = new Intent();
        // putExtra with an object needs it to be Parcelable or Serializable, so ViewData must stay
        // one of them.
        intent.putExtra("com.ixvolio.hnzydc.activity.VIEW", view);
        setResult(RESULT_OK, intent);
        finish();
    }
}
