/*
 * Shows the favorite reports stored locally, refreshes them from the server on start, and lets the
 * user add the report passed in by the caller, toggle a favorite's home flag, open a favorite, or
 * delete one or all. Actions go through numbered managed dialogs: onCreateDialog builds each id
 * once, and onPrepareDialog refreshes its message or inputs before every show. Fields such as
 * pendingFilter, selectedIndex, setHomeMode and the pending delete values carry what a click chose
 * into the dialog's confirm handler and then into the network callback. Each successful add, home
 * change or delete reloads the adapter from the local store and recomputes the empty state.
 */
package com.ixvolio.hbzydc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.activity.adapter.FavReportAdapter;
import com.ixvolio.hbzydc.db.DataCenterDao;
import com.ixvolio.hbzydc.data.ReportDataFilter;
import com.ixvolio.hbzydc.dataservice.DCDataTaskResult;
import com.ixvolio.hbzydc.dataservice.DCDatameta;
import com.ixvolio.hbzydc.dataservice.DataSyncClient;
import com.ixvolio.hbzydc.dataservice.DataTask;
import com.ixvolio.hbzydc.dataservice.ResultCallback;

import java.util.ArrayList;

public class FavReportListActivity extends ResolveSecurityActivity implements View.OnClickListener{
    private DataCenterDao localStore;
    private DataSyncClient loadTask;
    private DataSyncClient deleteTask;
    private View noFavView;
    private View currentLayout;
    private TextView currentReportName;
    /**
     * The report filter supplied by the caller. saveFavorite writes the entered title, the home
     * flag and any existing rid into this object before it is submitted.
     */
    private ReportDataFilter pendingFilter;
    private TextView deleteAllView;
    private View progressBar;
    private String pageTitle;
    private ListView favList;
    private FavReportAdapter favAdapter;
    /**
     * Position of the long-pressed row for dialog 1; -1 means no row has been chosen.
     */
    private int selectedIndex = -1;
    /**
     * Chooses the toast texts and the failure rollback in submitFavorite's callback. The callback
     * reads the field when it fires, so it sees the value set by the latest request.
     */
    private boolean setHomeMode= false;
    /**
     * Set by the adapter's delete request, then read by dialog 4 for its message and for the
     * delete call.
     */
    private String pendingDeleteRid;
    private String pendingDeleteTitle;
    /**
     * The add-to-favorites panel appears only when both a filter and a non-blank title are passed.
     */
    public static  void start(Context context,ReportDataFilter filter,String title) {    
        Intent intent = new Intent(context, FavReportListActivity.class);  
        intent.putExtra("com.ixvolio.hnzydc.activity.FAVDATA", filter);
        intent.putExtra("com.ixvolio.hnzydc.activity.FAVTITLE", title);
        context.startActivity(intent); 
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fav_reportlist_activity);
        currentLayout = this.findViewById(R.id.current_layout);
        noFavView = this.findViewById(R.id.no_fav);
        currentReportName = (TextView)this.findViewById(R.id.current_reportname);
        deleteAllView = (TextView)this.findViewById(R.id.delete_all);
        pendingFilter = (ReportDataFilter)this.getIntent().getSerializableExtra("com.ixvolio.hnzydc.activity.FAVDATA");
        pageTitle = this.getIntent().getStringExtra("com.ixvolio.hnzydc.activity.FAVTITLE");
        favList = (ListView)this.findViewById(R.id.list);
        progressBar = this.findViewById(R.id.progressbar);
        this.localStore = new DataCenterDao(this);
        ArrayList<ReportDataFilter> favectors = localStore.findAllFavReports();
        favAdapter =new FavReportAdapter(this, favectors);
        favList.setAdapter(favAdapter);
        favList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // Remembers the pressed row and asks whether to switch its home flag. Returning
                // true consumes the press, so the normal item click does not also fire.
                selectedIndex = arg2;
                FavReportListActivity.this.showDialog(1);
                return true;
            }
        });
        favAdapter.setItemActionListener(new FavReportAdapter.ItemActionListener(){
            @Override
            public void onDeleteRequested(String rid, String title) {
                pendingDeleteRid = rid;
                pendingDeleteTitle = title;
                showDialog(4);
            }
        });
        updateEmptyState();
        if(pendingFilter!=null&&StringUtils.hasText(pageTitle)){
            currentLayout.setVisibility(View.VISIBLE);
            currentReportName.setText(pageTitle);
        }else{
            currentLayout.setVisibility(View.GONE);
        }
        this.findViewById(R.id.add_to_fav).setOnClickListener(this);
        this.findViewById(R.id.delete_all).setOnClickListener(this);
        this.findViewById(R.id.goBack).setOnClickListener(this);
        this.favList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // Opening a favorite passes its rid and page type 1 to the analysis screen, then
                // closes this list.
                String rid = favAdapter.getFilter(position).rid;
                Intent intent = new Intent(FavReportListActivity.this,DataAnanysisActivity.class);
                intent.putExtra("com.ixvolio.hnzydc.activity.PAGE_TYPE", 1);
                intent.putExtra("com.ixvolio.hnzydc.activity.ID", rid);
                startActivity(intent); 
                FavReportListActivity.this.finish();
            }
        });
        // Syncs favorites from the server; the isFinishing guard keeps a late result from touching
        // views.
        loadTask = new DataSyncClient(this, new DCDatameta[]{DCDatameta.FAVREPORT}, new ResultCallback(){
            @Override
            public void onResult(DCDataTaskResult response) {
                if(isFinishing()){
                    return;
                }
                switch(response.getResultCode()){
                case DCDataTaskResult.ErrorSynchronization:
                    progressBar.setVisibility(View.GONE);
                    break;
                case DCDataTaskResult.CompleteSynchronization:
                    // The list is reloaded from the store only when the server reported at least
                    // one record. The empty state and spinner are updated in every completed case.
                    if(response.getServerCount()>0){
                        ArrayList<ReportDataFilter> favectors = localStore.findAllFavReports();
                        favAdapter.setData(favectors);
                    }
                    updateEmptyState();
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
            }
        });
        loadTask.start();
        progressBar.setVisibility(View.VISIBLE);
        // Created without metadata; it is used only through requestDeleteFav, from dialogs 3 and
        // 4.
        deleteTask = new DataSyncClient(this,null, new ResultCallback(){
            @Override
            public void onResult(DCDataTaskResult response) {
                // A toast is shown for every result code. The paused flag only decides whether the
                // success or failure text replaces this default text.
                String toastTitle = "正在删除...";
                switch(response.getResultCode()){
                case DCDataTaskResult.ErrorDeleteFavTask:
                    if(!paused){
                        toastTitle="删除失败";
                    }
                    break;
                case DCDataTaskResult.CompleteDeleteFavTask:
                    // After a delete the store is read again, so the adapter shows the store's
                    // state after the delete task instead of removing rows itself.
                    ArrayList<ReportDataFilter> favectors = localStore.findAllFavReports();
                    favAdapter.setData(favectors);
                    updateEmptyState();
                    if(!paused){
                        toastTitle="删除成功";
                    }
                    break;
                default:
                    break;
                }
                Toast.makeText(FavReportListActivity.this, toastTitle, Toast.LENGTH_SHORT).show();
            }
        });
        
    }
    /**
     * The delete-all action is offered only while the list has rows; otherwise the empty
     * placeholder is shown.
     */
    private void updateEmptyState(){
        if(favAdapter.getCount()>0){
            deleteAllView.setVisibility(View.VISIBLE);
            noFavView.setVisibility(View.GONE);
        }else{
            deleteAllView.setVisibility(View.GONE);
            noFavView.setVisibility(View.VISIBLE);
        }
    }
    

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 adds the caller's report. Its input views are captured here once and reset in
        // onPrepareDialog each time it is shown.
        if(id==0){
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle("添加到收藏");
           View onFavView = View.inflate(this, R.layout.add_fav_dialog, null);
           final EditText titleInput = (EditText)onFavView.findViewById(R.id.fav_title);
           final CheckBox homeCheck = (CheckBox)onFavView.findViewById(R.id.ishome);
           builder.setView(onFavView);
           builder.setNegativeButton("取消", null);
           builder.setPositiveButton("添加", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String title = titleInput.getText().toString();
                // The checkbox maps to the stored flag as 1 when checked and 0 otherwise.
                int ishome = homeCheck.isChecked()?1:0;
                setHomeMode = false;
                saveFavorite(title, ishome);
            }
           });
           return builder.create();
        }else if(id==1){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("设置主页");
            builder.setMessage("");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface arg0, int arg1) {
                 // The index is checked against the current count because the list may have been
                 // reloaded since the long press.
                 if(favAdapter.getCount()>selectedIndex&&selectedIndex!=-1){
                     ReportDataFilter vector = favAdapter.getFilter(selectedIndex);
                     // The flag is flipped locally before the request, for example from 1 to 0.
                     // submitFavorite flips it back if the add task reports an error.
                     vector.isHome = vector.isHome==1?0:1;
                     setHomeMode = true;
                     submitFavorite(vector);
                 }
             }
            });
            return builder.create();
        }else if(id==2){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("已存在相同的收藏记录，是否覆盖收藏?");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface arg0, int arg1) {
                // Reached only after saveFavorite found a matching record and put its rid into
                // pendingFilter, so this submit sends the existing rid.
                submitFavorite(pendingFilter);
             }
            });
            return builder.create();
         
        }else if(id==3){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定删除所有收藏？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface arg0, int arg1) {
                 ArrayList<String> allIds = favAdapter.getAllRids();
                 // All rids are sent as one comma-joined string; for example, rids "a" and "b"
                 // become "a,b".
                 deleteTask.requestDeleteFav(android.text.TextUtils.join(",", allIds));
             }
            });
            return builder.create();
        }else if(id==4){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface arg0, int arg1) {
                 deleteTask.requestDeleteFav(pendingDeleteRid);
             }
            });
            return builder.create();
        }
        // Ids other than 0 to 4 fall through to the default behaviour.
        return super.onCreateDialog(id);
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if(id == 0){
            AlertDialog currentdialog = (AlertDialog)dialog;
            EditText titleText = (EditText)currentdialog.findViewById(R.id.fav_title);
            CheckBox ishomeCheck = (CheckBox)currentdialog.findViewById(R.id.ishome);
            // A reused dialog would otherwise keep the previous title and checkbox state, so both
            // are reset here: the title to the page title and the checkbox to unchecked.
            ishomeCheck.setChecked(false);
            titleText.setText(pageTitle);
        }else if(id == 1){
            AlertDialog currentdialog = (AlertDialog)dialog;
            if(favAdapter.getCount()>selectedIndex&&selectedIndex!=-1){
                 ReportDataFilter vector = favAdapter.getFilter(selectedIndex);
                 // The message depends on the row's current flag: a home favorite is offered for
                 // removal as home, and any other is offered to be set as home.
                 if(vector.isHome==1){
                     currentdialog.setMessage("取消"+"\""+vector.title+"\""+"为主页?");
                 }else{
                     currentdialog.setMessage("设置"+"\""+vector.title+"\""+"为主页?");
                 }
             }
        }else if(id == 4){
            AlertDialog currentdialog = (AlertDialog)dialog;
            // The title saved with the delete request is placed in the confirmation text.
            currentdialog.setMessage("确定删除"+pendingDeleteTitle+"?");
        }
    }
    
    /**
     * Save Favorite to server.
     * @param filter. the filter which need be save 
     */
   private void submitFavorite(final ReportDataFilter filter){
       // Without a network, the user is only offered the settings screen and nothing is sent.
       if(!isNetworkAvailable()){
           return;
       }
       if(setHomeMode){
           Toast.makeText(FavReportListActivity.this, "正在设置主页...",Toast.LENGTH_SHORT).show();
       }else{
           Toast.makeText(FavReportListActivity.this, "正在添加收藏...",Toast.LENGTH_SHORT).show();
       }
       // The request goes through DataTask with the filter. The callback below handles the
       // add-favorite result codes and ignores all others.
       DataTask.executeAddFav(this, new ResultCallback(){
        @Override
        public void onResult(DCDataTaskResult response) {
           switch(response.getResultCode()){
           case DCDataTaskResult.ErrorAddFavTask:
               if(setHomeMode){
                   // Undo the home flag toggled before the request.
                   filter.isHome = filter.isHome==1?0:1;  
                   if(!paused){
                       Toast.makeText(FavReportListActivity.this, "设置主页失败",Toast.LENGTH_SHORT).show();
                  }
               }else{
                   if(!paused){
                        Toast.makeText(FavReportListActivity.this, "收藏失败",Toast.LENGTH_SHORT).show();
                   }
               }
               break;
           case DCDataTaskResult.CompleteAddFavTask:
               // On success the list is reloaded from the local store and the empty state is
               // recomputed.
               ArrayList<ReportDataFilter> favectors =localStore.findAllFavReports();
               favAdapter.setData(favectors);
               updateEmptyState();
               if(setHomeMode){
                   if(!paused){
                       Toast.makeText(FavReportListActivity.this, "设置主页成功",Toast.LENGTH_SHORT).show();
                   }
               }else{
                   if(!paused){
                       Toast.makeText(FavReportListActivity.this, "收藏成功",Toast.LENGTH_SHORT).show();
                   }
               }
               break;
           default:
               break;
           }
            
        }      
       }, filter);
       
   }
    
    /**
     * Saves the current filter as a favorite with the given title and home flag.
     * @param title
     * @param isHome
     */
    private void saveFavorite(String title,int isHome){
        // The title and home flag are written into the caller's filter first, so both the lookup
        // and the later submit use them.
        pendingFilter.title = title;
        pendingFilter.isHome = isHome;
        String rid = localStore.findFavReportId(pendingFilter);
        // A non-blank rid from the store means a matching favorite already exists. In that case
        // its rid is stored and dialog 2 asks before overwriting; otherwise the filter is
        // submitted as a new favorite.
        if(StringUtils.hasText(rid)){
            //Already saved locally, ask before overwriting
            pendingFilter.rid = rid;
            showDialog(2);
        }else{
            //Not saved yet, just submit
            submitFavorite(pendingFilter);
        }
    }
    protected boolean isNetworkAvailable() {
        // When this is false, a dialog offers the wireless settings screen, and callers treat
        // false as a reason to stop.
        boolean available = HttpUtil.isNetworkAvailable(this);
        if(!available){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.set_for_no_network);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    HttpUtil.openWirelessSettings(FavReportListActivity.this);     
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
            return false;
        }
        return true;
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The add button opens dialog 0, back or close finishes, and delete-all opens confirmation
        // dialog 3.
        if(id == R.id.add_to_fav){
            this.showDialog(0);
        }else if(id==R.id.goBack||id==R.id.close){
            this.finish();
        }else if(id == R.id.delete_all){
            this.showDialog(3);
        }
    }
}
