/*
 * Lets the user pick an object from a two-level list: the parent list holds sets, and choosing one
 * fills the child list with that set's objects, while typed search text replaces the child list
 * with matches. The caller passes the current object's id, and a tapped child is returned under
 * the same extra key with RESULT_OK. Data already in the local database is shown at once; a
 * DataSyncClient then syncs OBJECT and VIEW data, and when object data arrives from the server the
 * parent list is reloaded and a parent is selected again. loadingCount counts running sync tasks
 * so the progress bar hides only when all have ended.
 */
package com.ixvolio.hbzydc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.db.DataCenterDao;
import com.ixvolio.hbzydc.activity.adapter.ObjectListAdapter;
import com.ixvolio.hbzydc.activity.adapter.ParentListAdapter;
import com.ixvolio.hbzydc.data.BaseData;
import com.ixvolio.hbzydc.data.ObjectData;
import com.ixvolio.hbzydc.dataservice.DCDataTaskResult;
import com.ixvolio.hbzydc.dataservice.DCDatameta;
import com.ixvolio.hbzydc.dataservice.DataSyncClient;
import com.ixvolio.hbzydc.dataservice.ResultCallback;
import com.ixvolio.hbzydc.view.ScrollToCloseView;
import com.ixvolio.hbzydc.view.SearchView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 对象选择
 */
public class ObjectActivity extends ResolveSecurityActivity implements View.OnClickListener {
    /**
     * Created and started at the end of onCreate; its progress and results arrive in
     * TaskResultHandler.
     */
    private DataSyncClient loader;
    private ListView parentList;
    private ListView childList;
    private TextView currentObjectView;
    private View progressBar;

    private ObjectListAdapter childAdapter;
    private ParentListAdapter parentAdapter;

    private DataCenterDao repository;
    /**
     * The id may be empty or null, in which case no current object is shown and the object's set
     * is not preselected.
     */
    static public void start(Activity orig, int requestCode, String setid) {
        Intent intent = new Intent(orig, ObjectActivity.class);
        intent.putExtra("com.ixvolio.hnzydc.activity.OBJECT", setid);
        orig.startActivityForResult(intent, requestCode);
    }

    /**
     * Raised when a sync task starts and lowered when one ends with an error or completes; the
     * progress bar is hidden when it returns to zero.
     */
    private int loadingCount = 0;

    /**
     * -1 means no parent row chosen yet; the parent click handler compares against it to skip
     * reloading the row already shown.
     */
    private int selectedParent = -1;

    /**
     * 当前对象id
     */
    private String currentObjectSetId;

    /**
     * 当前对象
     */
    private ObjectData currentObject;

    /**
     * Latest text from the search view; while it has text, tapping the already selected parent
     * still reloads that parent's children.
     */
    private String searchText;

    /**
     * Set once the header shows the current object, so a completed sync looks the object up again
     * only if the startup lookup found nothing.
     */
    private boolean isCurrentObjectShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_activity);

        // A fling on the blank area with positive horizontal velocity closes the screen.
        ScrollToCloseView stc = (ScrollToCloseView) findViewById(R.id.blank_view);
        stc.setOnscrollListener(new ScrollToCloseView.ScrollCloseListener() {
            @Override
            public void onScrolled(float velocityX, float velocityY) {
                if(velocityX > 0) {
                    finish();
                }
            }
        });

        progressBar = findViewById(R.id.progressbar);
        parentList = (ListView) findViewById(R.id.parent_list);
        childList = (ListView) findViewById(R.id.list);
        currentObjectView = (TextView) findViewById(R.id.current_object);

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

        repository = new DataCenterDao(this);

        Intent intent = getIntent();
        if (intent != null) {
            currentObjectSetId = intent.getStringExtra("com.ixvolio.hnzydc.activity.OBJECT");
            // The object may not be stored locally before the first sync; in that case the header
            // stays empty and the lookup is retried when object data completes.
            if(StringUtils.hasText(currentObjectSetId)) {
                currentObject = repository.findObjectById(currentObjectSetId);
                if(null != currentObject) {
                    isCurrentObjectShown = true;
                    currentObjectView.setText("当前对象：" + currentObject.name);
                }
            }
        }
        // A null set id loads the parent level; a parent's own id loads its children below.
        updateParentList(
                new ArrayList<BaseData>(repository.findObjectsBySetId(null))
        );

        parentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reloads when a different row is tapped, or when search results are showing so
                // the tap brings back the parent's children.
                if(selectedParent != position || StringUtils.hasText(searchText)) {
                    selectedParent = position;
                    parentAdapter.setSelectedPosition(position);

                    // The adapter may hold cached children; null means none, so the database is
                    // queried by the parent's id.
                    ArrayList<BaseData> list = parentAdapter.getChildren(position);
                    if(null == list) {
                        String setId = parentAdapter.getData(position).id;
                        list = new ArrayList<>(repository.findObjectsBySetId(setId));
                    }
                    updateChildList(list);
                }

            }
        });
        // performItemClick runs the listener registered just above, which must therefore be set
        // first; it fills the child list for the set holding the current object. The listener
        // ignores the view argument, so a row not yet laid out does no harm there.
        if(parentAdapter.getCount() > 0) {
            String selectSetId = "";
            if(null != this.currentObject) {
                selectSetId = this.currentObject.setId;
            }
            int index = parentAdapter.indexOfSetId(selectSetId);
            parentList.performItemClick(parentList.getChildAt(index), index, 0);
        }

        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both set children and search results are ObjectData, so the cast holds for
                // either list.
                ObjectData labelData = (ObjectData) childAdapter.getData(position);
                returnResult(labelData);
            }
        });
        findViewById(R.id.search_view);
        SearchView searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setListener(new com.ixvolio.hbzydc.view.SearchView.SearchTextListener() {
            @Override
            public void onSearchTextChanged(String text) {
                searchText = text;
                if(StringUtils.hasText(text)) {
                    String str = text.trim();

                    // The highlight is cleared but selectedParent is kept, so clearing the search
                    // can restore the same parent and its children.
                    parentAdapter.setSelectedPosition(-1);
                    Collection<? extends BaseData> list = new ArrayList(repository.searchObjectsByHalfpin(str));
                    updateChildList((ArrayList<BaseData>) list);
                } else {
                    parentAdapter.setSelectedPosition(selectedParent);
                    ArrayList<BaseData> list = parentAdapter.getChildren(selectedParent);
                    if(null == list) {
                        String setId = parentAdapter.getData(selectedParent).id;
                        list = new ArrayList<>(repository.findObjectsBySetId(setId));
                    }
                    updateChildList(list);
                }

            }
        });

        // Sync starts only after the local data is on screen; the progress bar stays until
        // loadingCount drops back to zero.
        loader = new DataSyncClient(this, new DCDatameta[]{DCDatameta.OBJECT, DCDatameta.VIEW}, new TaskResultHandler());
        loader.start();
        progressBar.setVisibility(View.VISIBLE);
    }

    private void updateParentList(ArrayList<BaseData> list) {
        if(null == parentAdapter) {
            parentAdapter = new ParentListAdapter(this, list);
            parentList.setAdapter(parentAdapter);
        } else {
            parentAdapter.setData(list);
        }
    }

    /**
     * The adapter is built once with the current object's id; later calls only swap its data.
     */
    private void updateChildList(ArrayList<BaseData> list) {
        if(null == childAdapter) {
            childAdapter = new ObjectListAdapter(this, list, currentObjectSetId);
            childList.setAdapter(childAdapter);
        } else {
            childAdapter.setData(list);
        }
    }

    public void onBackPressed() {
        // The cancel result is set before the base class finishes the activity, so the caller
        // receives RESULT_CANCELED.
        setCancelResult();
        super.onBackPressed();
    }

    private void returnResult(ObjectData object) {
        Intent intent = new Intent();
        intent.putExtra("com.ixvolio.hnzydc.activity.OBJECT", object);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setCancelResult() {
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.goBack) {
            finish();

        } else if (id == R.id.blank_view) {
            finish();
        }
    }

    class TaskResultHandler implements ResultCallback {
        @Override
        public void onResult(DCDataTaskResult result) {
            // Results that arrive after the activity has begun finishing are dropped, since its
            // views are going away.
            if(isFinishing()) return;
            switch (result.getResultCode()) {
                // 任务开始
                case DCDataTaskResult.DataSyncTasking: {
                    loadingCount ++;
                    break;
                }
                // 任务结束
                case DCDataTaskResult.ErrorSynchronization: {
                    // A failed task lowers the count too, so an error does not leave the progress
                    // bar showing.
                    loadingCount--;
                    if(loadingCount == 0) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                }
                // 数据加载完成
                case DCDataTaskResult.CompleteSynchronization: {
                    loadingCount--;
                    // Only an OBJECT sync that brought server rows reloads the lists; other
                    // completions just lower the count.
                    if(DCDatameta.OBJECT.equals(result.getMetaData()) && result.getServerCount() > 0) {
                        if(!isCurrentObjectShown) {
                            currentObject = repository.findObjectById(currentObjectSetId);
                            if(null != currentObject) {
                                isCurrentObjectShown = true;
                                currentObjectView.setText("当前对象：" + currentObject.name);
                            }
                        }
                        ArrayList<BaseData> list = new ArrayList<>(repository.findObjectsBySetId(null));
                        updateParentList(list);
                        parentAdapter.refresh();

                        int count = parentAdapter.getCount();
                        if(count > 0) {
                            // Picks the row to select: the previous row if still valid; with none,
                            // the row of the current object's set; if the list shrank below it,
                            // the first row. For example, previous row 5 with a count of 3 gives
                            // row 0.
                            int mn = selectedParent;
                            if(selectedParent < 0) {
                                String selectSetId = "";
                                if(null != currentObject) {
                                    selectSetId = currentObject.setId;
                                }
                                mn = parentAdapter.indexOfSetId(selectSetId);
                            }else if(selectedParent >= count) {
                                mn = 0;
                            }
                            // Reset so the click handler's same-row check cannot skip the reload
                            // and the child list is rebuilt from the new data.
                            selectedParent = -1;
                            parentList.performItemClick(parentList.getChildAt(mn), mn, mn);

                        }
                    }
                    if(loadingCount == 0) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }
}
