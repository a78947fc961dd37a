package com.ixvolio.hbzydc.dataservice;

import android.content.Context;
import android.os.AsyncTask;

import com.ixmelor.android.daemon.Cancellable;
import com.ixvolio.hbzydc.data.CrossUrlBuilder;
import com.ixvolio.hbzydc.data.ReportDataFilter;
import com.ixvolio.hbzydc.data.ReportEntranceFilter;
import com.ixvolio.hbzydc.data.special.SpecialDataFilter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * {@link DataLoader}的异步加载类
 */
public class DataTask extends AsyncTask implements Cancellable{
    public static Executor executor = Executors.newFixedThreadPool(10);

    protected ResultCallback listener;
    protected DataLoader task;
    private boolean finished;

    @Override
    protected void onProgressUpdate(Object[] values) {
        publishResults((DCDataTaskResult[])values);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask(params);
    }

    public DataTask(DataLoader task) {
        this.task = task;
    }

    /**
     * 构造异步任务
     * @param context {@link Context}
     * @param listener {@link ResultCallback}
     * @param dcDatameta {@link DCDatameta}编辑对象元信息
     */
    public DataTask(Context context, ResultCallback listener, DCDatameta dcDatameta) {
        task = new DataLoader(context, dcDatameta, listener);
    }
    
    public static DataTask executeReportData(Context context, ResultCallback listener, ReportDataFilter filter){
        DataTask task = new DataTask(context, listener, null);
        task.executeOnExecutor(executor, 1024, filter);
        return task;
    }

    /**
     * 执行报表数据查询任务
     * @param context {@link Context}
     * @param listener {@link ResultCallback}
     * @param datameta {@link DCDatameta}编辑对象元信息
     * @param filter {@link ReportDataFilter}数据筛选条件
     * @return {@link DataTask}
     */
    public static DataTask executeReportDataFor(Context context, ResultCallback listener, DCDatameta datameta, ReportDataFilter filter){
        DataTask task = new DataTask(context, listener, datameta);
        task.executeOnExecutor(executor, 256, filter);
        return task;
    }
    
    public static DataTask executeEntranceFor(Context context, ResultCallback listener, DCDatameta datameta, ReportEntranceFilter filter){
        DataTask task = new DataTask(context, listener, datameta);
        task.executeOnExecutor(executor, 128, filter);
        return task;
    }
    
    public static DataTask executeDeleteFav(Context context, ResultCallback listener, String id){
        DataTask task = new DataTask(context, listener, null);
        task.executeOnExecutor(executor, 512, id);
        return task;
    }
    
    public static DataTask executeStringPair(Context context, ResultCallback listener, String favText, String remarkText){
        DataTask task = new DataTask(context, listener, null);
        task.executeOnExecutor(executor, 262144, favText, remarkText);
        return task;
    }
    
    public static DataTask executeEntrance(Context context, ResultCallback listener, ReportEntranceFilter filter){
        DataTask task = new DataTask(context, listener, null);
        task.executeOnExecutor(executor, 524288, filter);
        return task;
    }
    
    public boolean isFinished() {
        return finished;
    }
    
    protected DCDataTaskResult runTask(Object ...params){
        task.setTask(this);
        listener = task.getListener();
        if(listener != null){
            task.setListener(new ProgressForwarder());
        }
        int taskType = 64;
        if(params != null && params.length > 0){
            taskType = Integer.parseInt(params[0].toString());
        }
        switch(taskType){
        case 64:
            task.startSync();
            break;
        case 256:
            ReportDataFilter filter = (ReportDataFilter) params[1];
            task.loadGeneralData(filter);
            break;
        case 128:
            ReportEntranceFilter entranceFilter = (ReportEntranceFilter) params[1];
            task.loadEntrance(entranceFilter);
            break;
        case 131072:
            String favousUrl = params[1].toString();
            task.loadOverview(favousUrl);
            break;
        case 512:
            String favouriteId = params[1].toString();
            task.deleteFavourite(favouriteId);
            break;
        case 1024:
            ReportDataFilter favFilter = (ReportDataFilter) params[1];
            task.addFavourite(favFilter);
            break;
        case 16384:
            task.loadFavourData(params[1].toString(), params[2].toString());
            break;
        case 2048:
            ReportEntranceFilter remarkParam = (ReportEntranceFilter) params[1];
            task.loadMeasures(remarkParam);
            break;
        case 4096:
            SpecialDataFilter specialParam = (SpecialDataFilter) params[1];
            task.loadSpecialData(specialParam);
            break;
        case 8192:
            String columnName = params[1].toString();
            task.loadSpecialEntrance(columnName);
            break;
        case 32768:
            task.loadCrossEntrance();
            break;
        case 65536:
            CrossUrlBuilder filterBuilder = (CrossUrlBuilder) params[1];
            task.loadCrossData(filterBuilder);
            break;
        case 262144:
            String remark = params[1].toString();
            String favourId = params[2].toString();
            task.loadThinkData(remark, favourId);
            break;
        case 524288:
            ReportEntranceFilter excelParam = (ReportEntranceFilter) params[1];
            task.loadEnterSets(excelParam);
            break;
        }
        task.setListener(listener);
        finished = true;
        return null;
    }

    protected void publishResults(DCDataTaskResult... results) {
        super.onProgressUpdate((Object[])results);
        if(results != null){
            for(DCDataTaskResult result : results){
                listener.onResult(result);
            }
        }
    }

    class ProgressForwarder implements ResultCallback {

        public void onResult(DCDataTaskResult result) {
            publishProgress(new DCDataTaskResult[] { result });
        }

    }
}
