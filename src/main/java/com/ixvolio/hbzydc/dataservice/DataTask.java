/*
 * Runs one DataLoader operation on a shared thread pool and hands the loader's results to the
 * listener on the AsyncTask UI thread. The first execute argument selects the operation and the
 * ones after it are its inputs; runTask dispatches on it. During the run, the loader's listener is
 * swapped for a ProgressForwarder. Each result then goes through publishProgress and
 * onProgressUpdate before it reaches the original listener, which is restored afterwards.
 * doInBackground returns null, so results travel only through progress updates.
 */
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
    /**
     * Shared by every DataTask, including those DCDeamonTaskService starts; at most ten tasks on
     * this executor run at once and the rest wait in its queue.
     */
    public static Executor executor = Executors.newFixedThreadPool(10);

    protected ResultCallback listener;
    protected DataLoader task;
    /**
     * Set at the end of runTask, whether or not the task type was recognised.
     */
    private boolean finished;

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The cast holds because publishProgress is called only by ProgressForwarder, which passes
        // a DCDataTaskResult array.
        publishResults((DCDataTaskResult[])values);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask(params);
    }

    public DataTask(DataLoader task) {
        // Reuses an existing loader, such as a cached one from DCDeamonTaskService, whose listener
        // stays as already set.
        this.task = task;
    }

    /**
     * 构造异步任务
     * @param context {@link Context}
     * @param listener {@link ResultCallback}
     * @param dcDatameta {@link DCDatameta}编辑对象元信息
     */
    public DataTask(Context context, ResultCallback listener, DCDatameta dcDatameta) {
        // Builds a fresh loader reporting to the given listener; the static helpers below pass
        // null for dcDatameta.
        task = new DataLoader(context, dcDatameta, listener);
    }
    
    public static DataTask executeAddFav(Context context, ResultCallback listener, ReportDataFilter filter){
        DataTask task = new DataTask(context, listener, null);
        // Params become TASK_ADD_FAV, then the filter, which runTask reads back as params[1].
        task.executeOnExecutor(executor, DCDataTaskResult.TASK_ADD_FAV, filter);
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
        task.executeOnExecutor(executor, DCDataTaskResult.TASK_REPORT_DATA, filter);
        return task;
    }
    
    public static DataTask executeEntranceFor(Context context, ResultCallback listener, DCDatameta datameta, ReportEntranceFilter filter){
        DataTask task = new DataTask(context, listener, datameta);
        task.executeOnExecutor(executor, DCDataTaskResult.TASK_ENTRANCE_DATA, filter);
        return task;
    }
    
    public static DataTask executeDeleteFav(Context context, ResultCallback listener, String id){
        DataTask task = new DataTask(context, listener, null);
        task.executeOnExecutor(executor, DCDataTaskResult.TASK_DELETE_FAV, id);
        return task;
    }
    
    public static DataTask executeStringPair(Context context, ResultCallback listener, String favText, String remarkText){
        DataTask task = new DataTask(context, listener, null);
        // The two strings become params[1] and params[2], and runTask passes them to loadThinkData
        // in that position order.
        task.executeOnExecutor(executor, DCDataTaskResult.TASK_THINK_DATA, favText, remarkText);
        return task;
    }
    
    public static DataTask executeEntrance(Context context, ResultCallback listener, ReportEntranceFilter filter){
        DataTask task = new DataTask(context, listener, null);
        // Uses TASK_ALLTHINK_DATA, which runTask routes to loadEnterSets.
        task.executeOnExecutor(executor, DCDataTaskResult.TASK_ALLTHINK_DATA, filter);
        return task;
    }
    
    public boolean isFinished() {
        return finished;
    }
    
    protected DCDataTaskResult runTask(Object ...params){
        task.setTask(this);
        listener = task.getListener();
        // The listener is wrapped only when one exists, so publishResults never runs with a null
        // listener.
        if(listener != null){
            task.setListener(new ProgressForwarder());
        }
        int taskType = DCDataTaskResult.TASK_DATA_SYNC;
        // The type is parsed from the first param's text, so an Integer constant works. For
        // example, execute(executor, TASK_REPORT_DATA, filter) yields the report constant here and
        // the filter in params[1]; with no params, as from startSync, the type stays
        // TASK_DATA_SYNC.
        if(params != null && params.length > 0){
            taskType = Integer.parseInt(params[0].toString());
        }
        switch(taskType){
        case DCDataTaskResult.TASK_DATA_SYNC:
            task.startSync();
            break;
        case DCDataTaskResult.TASK_REPORT_DATA:
            ReportDataFilter filter = (ReportDataFilter) params[1];
            task.loadGeneralData(filter);
            break;
        case DCDataTaskResult.TASK_ENTRANCE_DATA:
            ReportEntranceFilter entranceFilter = (ReportEntranceFilter) params[1];
            task.loadEntrance(entranceFilter);
            break;
        case DCDataTaskResult.TASK_OVERVIEW_DATA:
            String favousUrl = params[1].toString();
            task.loadOverview(favousUrl);
            break;
        case DCDataTaskResult.TASK_DELETE_FAV:
            String favouriteId = params[1].toString();
            task.deleteFavourite(favouriteId);
            break;
        case DCDataTaskResult.TASK_ADD_FAV:
            ReportDataFilter favFilter = (ReportDataFilter) params[1];
            task.addFavourite(favFilter);
            break;
        case DCDataTaskResult.TASK_FAV_REPORT_DATA:
            task.loadFavourData(params[1].toString(), params[2].toString());
            break;
        case DCDataTaskResult.TASK_GET_MEASURE:
            ReportEntranceFilter remarkParam = (ReportEntranceFilter) params[1];
            task.loadMeasures(remarkParam);
            break;
        case DCDataTaskResult.TASK_SPECIAL_DATA:
            SpecialDataFilter specialParam = (SpecialDataFilter) params[1];
            task.loadSpecialData(specialParam);
            break;
        case DCDataTaskResult.TASK_SPECIAL_ENTRANCE_DATA:
            String columnName = params[1].toString();
            task.loadSpecialEntrance(columnName);
            break;
        case DCDataTaskResult.TASK_CROSS_ENTRANCE_DATA:
            task.loadCrossEntrance();
            break;
        case DCDataTaskResult.TASK_CROSS_DATA:
            CrossUrlBuilder filterBuilder = (CrossUrlBuilder) params[1];
            task.loadCrossData(filterBuilder);
            break;
        case DCDataTaskResult.TASK_THINK_DATA:
            String remark = params[1].toString();
            String favourId = params[2].toString();
            task.loadThinkData(remark, favourId);
            break;
        case DCDataTaskResult.TASK_ALLTHINK_DATA:
            ReportEntranceFilter excelParam = (ReportEntranceFilter) params[1];
            task.loadEnterSets(excelParam);
            break;
        }
        // Restores the original listener so a shared loader is left with the listener it had.
        task.setListener(listener);
        finished = true;
        return null;
    }

    protected void publishResults(DCDataTaskResult... results) {
        // The base AsyncTask onProgressUpdate does nothing, so only the listener loop has an
        // effect.
        super.onProgressUpdate((Object[])results);
        if(results != null){
            for(DCDataTaskResult result : results){
                listener.onResult(result);
            }
        }
    }

    class ProgressForwarder implements ResultCallback {

        public void onResult(DCDataTaskResult result) {
            // Called by the loader; publishProgress queues the result for onProgressUpdate on the
            // UI thread.
            publishProgress(new DCDataTaskResult[] { result });
        }

    }
}
