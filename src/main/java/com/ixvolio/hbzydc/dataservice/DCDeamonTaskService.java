/*
 * Runs report-data, entrance, data-sync and delete-favourite jobs in the background and sends each
 * result to every Messenger that asked for it. Each request method posts a message with what 2
 * that carries a task type and an argument in a Bundle. processMessage unpacks it and calls the
 * matching start method. That method sends the caller a "tasking" notice, then creates or reuses a
 * RequestHolder that wraps a DataTask. ResultDispatcher receives finished results, sends each one
 * to a snapshot of its holder's messengers and drops the holder. Sync jobs are keyed by DCDatameta
 * and delete jobs by id, so repeated requests share one running task; report and entrance jobs
 * each keep a single slot, and a new request cancels the old one.
 */
package com.ixvolio.hbzydc.dataservice;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ixmelor.android.daemon.AbstractDaemonTaskService;
import com.ixvolio.hbzydc.data.ReportDataFilter;
import com.ixvolio.hbzydc.data.ReportEntranceFilter;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据中心后台同步服务
 */
public class DCDeamonTaskService extends AbstractDaemonTaskService {
	
	/**
	 * Single slot for the latest report-data request; replaced by each new request and set to null
	 * by ResultDispatcher once its result is sent.
	 */
	private RequestHolder reportDataTask;
	/**
	 * Single slot for the latest entrance request, with the same replace-and-clear lifecycle as
	 * reportDataTask.
	 */
	private RequestHolder entranceTask;
	/**
	 * Given to every DataLoader built in getDataSource, so all loader results come back through
	 * ResultDispatcher to the holders kept here.
	 */
	private final ResultCallback resultListener = new ResultDispatcher();
	private LocalBinder binder = new LocalBinder();
	/**
	 * Running sync jobs keyed by DCDatameta; an entry lives from the first request until its
	 * result is dispatched, so requests in between join the same task.
	 */
	private Map<DCDatameta, RequestHolder> syncTasks = Collections.synchronizedMap(new LinkedHashMap<DCDatameta, RequestHolder>());
	/**
	 * Running delete-favourite jobs keyed by favourite id, deduplicated the same way as syncTasks.
	 */
	private Map<String, RequestHolder> deleteFavTasks = Collections.synchronizedMap(new LinkedHashMap<String, RequestHolder>());
    /**
     * One DataLoader per DCDatameta, created lazily; the capacity 3 only sizes the table.
     */
    private ConcurrentHashMap<DCDatameta, DataLoader> dataSources = new ConcurrentHashMap<DCDatameta, DataLoader>(3);

    @Override
    protected void processMessage(Message msg){
        // Only what 2, the code the request methods put on their messages, is handled; other
        // messages are ignored.
        switch(msg.what){
        case 2:
            Bundle b = msg.getData();
            if(b != null){
                Messenger messenger = msg.replyTo;
                // The argument's type depends on task_type: ReportDataFilter,
                // ReportEntranceFilter, DCDatameta or a favourite id String.
                Serializable arg = b.getSerializable("DCDeamonTaskService.listener_meta");
                int taskType = b.getInt("DCDeamonTaskService.task_type");
                switch(taskType){
                case DCDataTaskResult.TASK_REPORT_DATA:
                    // Only this branch checks the argument type; an argument of another type is
                    // dropped without a reply.
                    if(arg instanceof ReportDataFilter){
                        ReportDataFilter reportDataFilter = (ReportDataFilter) arg;
                        startReportData(messenger, reportDataFilter);
                    }
                    break;
                case DCDataTaskResult.TASK_ENTRANCE_DATA:
                    ReportEntranceFilter filter = (ReportEntranceFilter) arg;
                    startEntrance(messenger, filter);
                    break;
                case DCDataTaskResult.TASK_DATA_SYNC://同步
                    DCDatameta editorType = (DCDatameta) arg;
                    startSync(messenger, editorType);
                    break;
                case DCDataTaskResult.TASK_DELETE_FAV://删除收藏
                    String delFavId = (String) arg;
                    startDeleteFav(messenger, delFavId);
                    break;
                default://未能识别，抛弃。
                }
            }
            break;
        }
    }

    //开始数据同步
    private void startSync(Messenger messenger, DCDatameta editorType) {
        //先读取当前版本
        DataVersionDao.getInstance(this).readVersion(editorType);
        //发送任务启动广播
        if(messenger != null){
            // The notice is sent before the lookup, so a caller joining a job that is already
            // running still gets "tasking".
            sendResult(messenger, new DCDataTaskResult(editorType).setDataSyncTasking());
        }
        //加锁
        RequestHolder holder;
        // The lock is held across get and put, so two simultaneous requests for the same meta
        // cannot both start a task.
        synchronized(syncTasks){
            holder = syncTasks.get(editorType);
            if(holder == null){
                holder = new RequestHolder();
                syncTasks.put(editorType, holder);
                DataLoader dataSource = getDataSource(editorType);
                holder.task = new DataTask(dataSource);
                // Started with no params, so DataTask.runTask falls back to TASK_DATA_SYNC and
                // calls the loader's startSync.
                holder.task.executeOnExecutor(DataTask.executor);
            }
        }
        // addMessenger ignores a null messenger, so a request without a reply handler still runs
        // but gets no result.
        holder.addMessenger(messenger);
    }

    /**
     * 报表数据查询
     * @param messenger 回调
     * @param reportDataFilter {@link ReportDataFilter}数据过滤器
     */
    public void startReportData(Messenger messenger, ReportDataFilter reportDataFilter){
        //发送任务启动广播
        if(messenger != null){
            sendResult(messenger, new DCDataTaskResult().setGeneralDataTasking());
        }
        //停止掉之前的任务
        if(reportDataTask != null){
            // cancel(true) may interrupt the running thread; clearing the messengers leaves no
            // caller attached to the old holder.
            reportDataTask.task.cancel(true);
            reportDataTask.messengers.clear();
        }
        reportDataTask = new RequestHolder();
        // null selects the REPORTDATA loader, the same loader that entrance and delete-favourite
        // jobs use.
        DataLoader dataSource = getDataSource(null);
        reportDataTask.task = new DataTask(dataSource);
        // Params are the type, then the filter, which is the layout runTask reads: params[0] as
        // the type and params[1] as the argument.
        reportDataTask.task.executeOnExecutor(DataTask.executor, DCDataTaskResult.TASK_REPORT_DATA, reportDataFilter);
        reportDataTask.addMessenger(messenger);
    }

    /**
     * 获取入口信息
     * @param messenger 回调
     * @param filter 报表入口过滤器
     */
    public void startEntrance(Messenger messenger, ReportEntranceFilter filter){
        //发送任务启动广播
        if(messenger != null){
            sendResult(messenger, new DCDataTaskResult(null).setEntranceTasking());
        }
        //停止掉之前的任务
        if(entranceTask != null){
            entranceTask.task.cancel(true);
            entranceTask.messengers.clear();
        }
        entranceTask = new RequestHolder();
        DataLoader dataSource = getDataSource(null);
        entranceTask.task = new DataTask(dataSource);
        // TASK_ENTRANCE_DATA makes runTask call loadEntrance with this filter.
        entranceTask.task.executeOnExecutor(DataTask.executor, DCDataTaskResult.TASK_ENTRANCE_DATA, filter);
        entranceTask.addMessenger(messenger);
    }
    
    protected void startDeleteFav(Messenger messenger, String id){
        //发送任务启动广播
        if(messenger != null){
            sendResult(messenger, new DCDataTaskResult(null).setDeleteFavTasking());
        }
        //加锁
        RequestHolder holder;
        // Same join-or-start logic as startSync, keyed by favourite id; ResultDispatcher removes
        // the entry when it delivers the result.
        synchronized(deleteFavTasks){
            holder = deleteFavTasks.get(id);
            if(holder == null){
                holder = new RequestHolder();
                deleteFavTasks.put(id, holder);
                DataLoader dataSource = getDataSource(null);
                holder.task = new DataTask(dataSource);
                holder.task.executeOnExecutor(DataTask.executor, DCDataTaskResult.TASK_DELETE_FAV, id);
            }
        }
        holder.addMessenger(messenger);
    }

    /**
     * Returns the cached loader for a meta and creates it on first use; null maps to REPORTDATA.
     */
    private DataLoader getDataSource(DCDatameta datameta) {
        if(datameta == null){
            datameta = DCDatameta.REPORTDATA;
        }
        DataLoader dataLoader = dataSources.get(datameta);
        if(dataLoader == null){
            dataLoader = new DataLoader(this, datameta, resultListener);
            // If another thread stored a loader between get and putIfAbsent, that one is used and
            // the one just built is discarded, so the map keeps one loader per meta.
            DataLoader old = dataSources.putIfAbsent(datameta, dataLoader);
            if(old != null){
                dataLoader = old;
            }
        }
        return dataLoader;
    }
	
	/**
	 * 请求数据同步
	 * @param datameta 同步类型
	 * @param replyHandler 任务结果反馈回调Handler
	 */
	public void requestSync(final DCDatameta datameta, final Handler replyHandler){
	    // The message is assembled inside a posted Runnable, so it is built and queued on the
	    // handler's thread, with the keys processMessage reads.
	    handler.post(new Runnable() {
            public void run() {
                Message m = handler.obtainMessage();
                m.what = 2;
                
                Bundle data = new Bundle();
                data.putInt("DCDeamonTaskService.task_type", DCDataTaskResult.TASK_DATA_SYNC);
                data.putSerializable("DCDeamonTaskService.listener_meta", datameta);
                
                // Without a reply handler replyTo stays null, so neither a start notice nor a
                // result is sent back.
                if(replyHandler != null){
                    Messenger messenger = new Messenger(replyHandler);
                    m.replyTo = messenger;
                }
                m.setData(data);
                m.sendToTarget();
            }});
	}
	/**
	 * 请求获取入口信息
	 * @param filter 数据筛选条件 
	 * @param replyHandler 任务结果反馈回调Handler
	 */
	public void requestEntrance(final ReportEntranceFilter filter, final Handler replyHandler){
	    // Same message layout as requestSync, with TASK_ENTRANCE_DATA and the filter as the
	    // argument.
	    handler.post(new Runnable() {
            public void run() {
                Message m = handler.obtainMessage();
                m.what = 2;
                
                Bundle data = new Bundle();
                data.putInt("DCDeamonTaskService.task_type", DCDataTaskResult.TASK_ENTRANCE_DATA);
                data.putSerializable("DCDeamonTaskService.listener_meta", filter);
                
                if(replyHandler != null){
                    Messenger messenger = new Messenger(replyHandler);
                    m.replyTo = messenger;
                }
                m.setData(data);
                m.sendToTarget();
            }});
	}
    /**
     * 请求获取报表数据
     * @param filter 数据筛选条件
     * @param replyHandler 任务结果反馈回调Handler
     */
    public void requestReportData(final ReportDataFilter filter, final Handler replyHandler){
        // Same message layout as requestSync, with TASK_REPORT_DATA and the filter as the
        // argument.
        handler.post(new Runnable() {
            public void run() {
                Message m = handler.obtainMessage();
                m.what = 2;
                
                Bundle data = new Bundle();
                data.putInt("DCDeamonTaskService.task_type", DCDataTaskResult.TASK_REPORT_DATA);
                data.putSerializable("DCDeamonTaskService.listener_meta", filter);
                
                if(replyHandler != null){
                    Messenger messenger = new Messenger(replyHandler);
                    m.replyTo = messenger;
                }
                m.setData(data);
                m.sendToTarget();
            }});
    }
    
    /**
     * 请求删除收藏
     * @param id 要删除的收藏ID
     * @param replyHandler 任务结果反馈回调Handler
     */
    public void requestDeleteFav(final String id, final Handler replyHandler){
        handler.post(new Runnable() {
            public void run() {
                Message m = handler.obtainMessage();
                m.what = 2;
                
                Bundle data = new Bundle();
                data.putInt("DCDeamonTaskService.task_type", DCDataTaskResult.TASK_DELETE_FAV);
                // The id String is stored as a Serializable; processMessage casts it back to
                // String.
                data.putSerializable("DCDeamonTaskService.listener_meta", id);
                
                if(replyHandler != null){
                    Messenger messenger = new Messenger(replyHandler);
                    m.replyTo = messenger;
                }
                m.setData(data);
                m.sendToTarget();
            }});
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    /**
     * 编辑Service内部访问类
     */
    protected class LocalBinder extends Binder{
        /**
         * ServiceConnector casts the IBinder to this class, so this path works only for clients in
         * the same process.
         */
        DCDeamonTaskService getService(){
            return DCDeamonTaskService.this;
        }
    }
    /**
     * Posts the delivery so it runs on the handler's thread. The result goes under listener_result
     * with what 64, which DataSyncClient.dispatchResult reads; a RemoteException is only printed.
     */
    protected void sendResult(final Messenger messenger, final DCDataTaskResult result){
        handler.post(new Runnable() {
            public void run() {
                Message m = Message.obtain();
                m.what = 64;
                
                Bundle data = new Bundle();
                data.putSerializable("DCDeamonTaskService.listener_result", result);
                m.setData(data);
                try {
                    messenger.send(m);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }});
    }
    
    /**
     * 数据结果回调
     *
     */
    protected class ResultDispatcher implements ResultCallback{

        @Override
        public void onResult(DCDataTaskResult result) {
            // Checks run in the order sync, entrance, report data, delete favourite; a result that
            // matches none is dropped.
            if(result.isSyncTask()){
                DCDatameta metaData = result.getMetaData();
                RequestHolder request = syncTasks.get(metaData);
                if(request != null){
                    // A snapshot taken under the holder's lock, so messengers added during the
                    // loop cannot disturb it.
                    Set<Messenger> messengers = request.copyMessengers();
                    for(Messenger m : messengers){
                        sendResult(m, result);
                    }
                    //从任务列表中删除
                    syncTasks.remove(metaData);
                }
            }else if(result.isEntranceTask()){
                if(entranceTask != null){
                    Set<Messenger> messengers = entranceTask.copyMessengers();
                    for(Messenger m : messengers){
                        sendResult(m, result);
                    }
                    // Clearing the slot leaves the next startEntrance nothing to cancel.
                    entranceTask = null;
                }
            }else if(result.isReportDataTask()){
                if(reportDataTask != null){
                    Set<Messenger> messengers = reportDataTask.copyMessengers();
                    for(Messenger m : messengers){
                        sendResult(m, result);
                    }
                    reportDataTask = null;
                }
            }else if(result.isDeleteFavTask()){
                // The result's id must equal the key used in startDeleteFav, or no holder is found
                // and nobody is notified.
                String id = result.getId();
                RequestHolder holder = deleteFavTasks.get(id);
                if(holder != null){
                    Set<Messenger> messengers = holder.copyMessengers();
                    for(Messenger m : messengers){
                        sendResult(m, result);
                    }
                    deleteFavTasks.remove(id);
                }
            }
        }
        
    }
    
    /**
     * Pairs one DataTask with the Messengers waiting for its result; the set is guarded by the
     * holder's own monitor.
     */
    protected static class RequestHolder{
        Set<Messenger> messengers = new LinkedHashSet<Messenger>(1);
        DataTask task;
        void addMessenger(Messenger messenger){
            // Null means the caller gave no reply handler, so nothing is recorded.
            if(messenger == null) return;
            synchronized (this) {
                if(!messengers.contains(messenger)){
                    messengers.add(messenger);
                }
            }
        }
        
        Set<Messenger> copyMessengers(){
            synchronized (this) {
                // The copy lets the caller iterate without the lock; HashSet does not keep
                // insertion order.
                return new HashSet<Messenger>(messengers);
            }
        }
    }
}
