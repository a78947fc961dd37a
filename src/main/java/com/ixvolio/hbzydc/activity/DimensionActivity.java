/*
 * Lets the user pick one object of a dimension type and returns it to the caller as an activity
 * result. onCreate reads the type from the launching intent, fills a flat list from the local
 * store at once, then starts a background sync whose callback reloads the list from the store. For
 * the "City" type an expandable two-level list is shown instead. Its groups are loaded up front,
 * and each group's children are queried on a worker thread the first time it expands. A search box
 * swaps in a flat list of matches and restores the previous view when cleared. Picking an entry
 * puts the type, id and code into the result intent and finishes.
 */
package com.ixvolio.hbzydc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.activity.adapter.DimensionListAdapter;
import com.ixvolio.hbzydc.activity.adapter.ExpandableDimensionAdapter;
import com.ixvolio.hbzydc.db.DataCenterDao;
import com.ixvolio.hbzydc.data.BaseData;
import com.ixvolio.hbzydc.data.ObjectData;
import com.ixvolio.hbzydc.dataservice.DCDataTaskResult;
import com.ixvolio.hbzydc.dataservice.DCDatameta;
import com.ixvolio.hbzydc.dataservice.DataSyncClient;
import com.ixvolio.hbzydc.dataservice.ResultCallback;
import com.ixvolio.hbzydc.view.HeardExpandableListView;
import com.ixvolio.hbzydc.view.ScrollToCloseView;
import com.ixvolio.hbzydc.view.SearchView;

import java.util.ArrayList;

public class DimensionActivity extends ResolveSecurityActivity implements View.OnClickListener{
    /**
     * These keys are used in the intent that opens the picker, which carries the type under
     * EXTRA_DIM_NAME, and in the result intent sent back on selection.
     */
    public static String EXTRA_DIM_NAME = "com.ixvolio.hnzydc.activity.DimensionActivity.DIM_NAME";
    public static String EXTRA_DIM_ID = "com.ixvolio.hnzydc.activity.DimensionActivity.DIM_ID";
    public static String EXTRA_DIM_CODE = "com.ixvolio.hnzydc.activity.DimensionActivity.DIM_CODE";
    private DataCenterDao localStore; 
    private DataSyncClient taskRunner;
    private ExpandableDimensionAdapter expandAdapter;
    private HeardExpandableListView expandableList;
    private DimensionListAdapter listAdapter;
    private DCDatameta dimensionMeta;
    /**
     * Replaced in onCreate by the launching intent's extra. If that extra is absent,
     * getStringExtra gives null, so the title falls back to the generic text and the flat-list
     * mode is used.
     */
    private String dimType = "Industry";
    private View progressBar;
    
    private ListView  dimensionList;
    
    /**
     * Handles the results of loading the dimension data.
     */
    ResultCallback resultListener = new ResultCallback(){
        @Override
        public void onResult(DCDataTaskResult response) {
            // A sync result can arrive after the user has already left; returning here keeps the
            // callback from touching the views of a finishing activity.
            if(isFinishing()){
                return;
            }
            switch(response.getResultCode()){
                // On failure only the spinner is hidden, so the list keeps whatever the local
                // store held when onCreate ran.
                case DCDataTaskResult.ErrorSynchronization:
                    progressBar.setVisibility(View.GONE);
                    break;
                case DCDataTaskResult.CompleteSynchronization:
                    // After a completed sync the store is queried again and the adapter for the
                    // current mode is refreshed. In City mode the groups are the objects returned
                    // for an empty parent code; otherwise all objects for the type, queried with a
                    // null code, go to the flat list.
                    if(isCityDimension()){
                        ArrayList<BaseData> provinces = new ArrayList<BaseData>(localStore.findDimObjects(dimensionMeta,""));
                        expandAdapter.setGroups(provinces);
                        if(expandAdapter.getGroupCount()>0){
                            // Posted rather than run directly, so the first group expands after
                            // the adapter change has been handled on the UI thread; it is skipped
                            // when the reload returned no groups.
                            expandableList.post(new Runnable(){
                                @Override
                                public void run() {
                                    expandableList.expandGroup(0);
                                    expandAdapter.setSelectedPosition(0, 1);
                                }
                            });
                        }
                    }else{
                        ArrayList<ObjectData> objects = localStore.findDimObjects(dimensionMeta, null);
                        listAdapter.setData(objects);
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        
    };
    
    /**
     * Opens the dimension picker for the given dimension type and waits for the result.
     * @param activity
     * @param requestCode
     */
    public static void start2(Activity activity,String dimType,int requestCode) { 
            // Only the type goes into this intent. The id and code extras are filled by this
            // activity in the result it returns, which the caller receives in onActivityResult
            // under requestCode.
            Intent intent = new Intent();
            intent.setClass(activity, DimensionActivity.class);
            intent.putExtra(DimensionActivity.EXTRA_DIM_NAME, dimType);
            activity.startActivityForResult(intent,requestCode);
    }
    private boolean isCityDimension(){
        return "City".equals(dimType);
    }
    /**
     * Maps each known type string to its header text. Matching is case-sensitive, and any other
     * value, including null, gets the generic label.
     */
    private String getDimensionTitle(String dim){
        if("City".equals(dim)){
            return " 地市";
        }else if("Province".equals(dim)){
            return " 省份";
        }else if("Industry".equals(dim)){
            return " 工业公司";
        }else if("Brand".equals(dim)){
            return " 品牌";
        }else if("Trademark".equals(dim)){
            return " 规格";
        }else if("Factory".equals(dim)){
            return " 生产点";
        }else{
            return " 维度数据";
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dimension_activity);
        dimType = this.getIntent().getStringExtra(EXTRA_DIM_NAME);
        dimensionList = (ListView)findViewById(R.id.list);
        progressBar = findViewById(R.id.progressbar);
        ((TextView)findViewById(R.id.dim_name)).setText(getDimensionTitle(dimType));
        this.findViewById(R.id.close).setOnClickListener(this);
        this.findViewById(R.id.goBack).setOnClickListener(this);
        ((ScrollToCloseView)findViewById(R.id.blank_view)).setOnscrollListener(new ScrollToCloseView.ScrollCloseListener(){

            @Override
            public void onScrolled(float delta, float total) {
                // A negative delta from the blank area closes the picker without calling
                // setResult, so the caller sees a cancelled result.
                if(delta<0f){
                    DimensionActivity.this.finish();
                }
            }
            
        });
        dimensionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // In flat-list mode the returned code comes from the adapter's getDimCode. The
                // grouped child click instead builds it as code and name joined by a colon, so
                // callers get two code formats depending on the type.
                Intent data = new Intent();
                data.putExtra(DimensionActivity.EXTRA_DIM_NAME, dimType);
                data.putExtra(DimensionActivity.EXTRA_DIM_ID, listAdapter.getItemData(position).id);
                data.putExtra(DimensionActivity.EXTRA_DIM_CODE, listAdapter.getDimCode(position));
                setResult(RESULT_OK, data);
                DimensionActivity.this.finish();
            }
        });
        // The type must be set on this metadata object before the store query and the sync client
        // below use it, since both receive the same object.
        dimensionMeta = DCDatameta.DIMOBJECT;
        dimensionMeta.setType(dimType);
        localStore = new DataCenterDao(this);
        // The cached objects are shown immediately, and the spinner stays visible until the sync
        // callback reloads from the store.
        ArrayList<ObjectData> objects = localStore.findDimObjects(dimensionMeta, null);
        taskRunner = new DataSyncClient(this, new DCDatameta[]{dimensionMeta},resultListener);
        taskRunner.start();
        progressBar.setVisibility(View.VISIBLE);
        listAdapter = new DimensionListAdapter(this,objects);
        dimensionList.setAdapter(listAdapter);
        // City mode hides the flat list and shows the expandable one. The flat adapter still
        // exists so that search results can be shown in it.
        if(isCityDimension()){
            expandableList = (HeardExpandableListView)findViewById(R.id.expandablelist);
            expandableList.setVisibility(View.VISIBLE);
            dimensionList.setVisibility(View.GONE);
            expandAdapter = new ExpandableDimensionAdapter(new ArrayList<BaseData>(objects),this,"");
            expandableList.setAdapter(expandAdapter);
            // The group row layout is reused as a pinned header, with a white background and its
            // expand indicator hidden.
            View heardView = getLayoutInflater().inflate(R.layout.expander_group_item, expandableList, false);
            heardView.setBackgroundResource(R.color.white);
            heardView.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
            expandableList.setHeaderView(heardView, true);
            if(expandAdapter.getGroupCount()>0){
                expandableList.post(new Runnable(){
                    @Override
                    public void run() {
                        expandableList.expandGroup(0);
                        expandAdapter.setSelectedPosition(0, 1);
                    }
                });
            }
            expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

                @Override
                public void onGroupExpand(final int groupPosition) {
                    // Children of a group are loaded in the background on first expand.
                    if(expandAdapter.getChildren(groupPosition)==null){
                        final String groupCode = ((ObjectData)expandAdapter.getGroupData(groupPosition)).code;
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                // The database query runs off the UI thread. The selection and
                                // adapter refresh are sent back with runOnUiThread because views
                                // may only change on that thread.
                                ArrayList<BaseData> dims = new ArrayList<BaseData>(localStore.findDimObjects(dimensionMeta,groupCode));
                                expandAdapter.setChildren(groupCode, dims);
                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        expandableList.setSelectedGroup(groupPosition);
                                        expandAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }).start();
                    }
                }
                
            });
            expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                        int groupPosition, int childPosition, long id) {
                    ObjectData dim = (ObjectData)expandAdapter.getChildData(groupPosition, childPosition);
                    Intent data = new Intent();
                    data.putExtra(DimensionActivity.EXTRA_DIM_NAME, dimType);
                    // Example: a child with code "c1" and name "n1" is returned as "c1:n1" under
                    // EXTRA_DIM_CODE.
                    data.putExtra(DimensionActivity.EXTRA_DIM_CODE, dim.code+":"+dim.name);
                    data.putExtra(DimensionActivity.EXTRA_DIM_ID, dim.id);
                    setResult(RESULT_OK, data);
                    DimensionActivity.this.finish();
                    return true;
                }
                
            });
        }
        ((SearchView)this.findViewById(R.id.search_view)).setListener(new SearchView.SearchTextListener(){
            @Override
            public void onSearchTextChanged(String text) {
               // Text for which hasText is false is treated as a cleared search; otherwise the
               // trimmed text is matched in the store.
               if(StringUtils.hasText(text)){
                   text = text.trim();
                   ArrayList<ObjectData> objects = localStore.searchDimObjects(dimensionMeta,text);
                   // The flat list is hidden only in City mode, so expandableList has always been
                   // assigned whenever this branch runs.
                   if(dimensionList.getVisibility()==View.GONE){
                       //show the search results in the flat list.
                       expandableList.setVisibility(View.GONE);
                       dimensionList.setVisibility(View.VISIBLE);
                   }
                   listAdapter.setData(objects);  
               }else{
                   // In City mode, clearing the search only swaps the views back, and the hidden
                   // flat adapter keeps the last search results. In other modes the full list is
                   // requested again with an empty code.
                   if(isCityDimension()){
                       //back to the group list when the search is cleared.
                       expandableList.setVisibility(View.VISIBLE);
                       dimensionList.setVisibility(View.GONE);
                   }else{
                       ArrayList<ObjectData> objects = localStore.findDimObjects(dimensionMeta,"");
                       listAdapter.setData(objects);  
                   }
                   
               }
            }
            
        });
    }

    @Override
    public void onClick(View arg0) {
        // The close and back buttons both finish without a result.
        int id = arg0.getId();
        if(id == R.id.close){
            this.finish();
        }else if(id ==R.id.goBack){
            this.finish();
        }
    }
    
}
