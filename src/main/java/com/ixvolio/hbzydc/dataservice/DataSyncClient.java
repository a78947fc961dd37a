/*
 * Client-side front for the background service: it binds through ServiceConnector, queues requests
 * made before the service is ready and turns replies into ResultCallback calls. While service is
 * null, requests are recorded as pendingFlags bits, 2 for sync and 0x10 for deleting favourites,
 * and onServiceReady flushes them. Replies arrive on the Handler built in the constructor, so the
 * callback runs on the thread that created this client.
 */
package com.ixvolio.hbzydc.dataservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvolio.hbzydc.data.ReportDataFilter;
import com.ixvolio.hbzydc.data.ReportEntranceFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * 后台数据同步客户端
 */
public class DataSyncClient {

    private ServiceConnector connector;
    private ReportDataFilter pendingReportFilter;
    private DCDeamonTaskService service;
    private Handler handler;
    private int pendingFlags = 0;
    private ReportEntranceFilter pendingEntranceFilter;
    private HashSet<DCDatameta> datametas = new LinkedHashSet<DCDatameta>();
    private HashSet<String> pendingDeleteFavIds;
    private ResultCallback callback;

    /**
     * Null entries in dataArray are skipped, and the set drops duplicate metas.
     */
    public DataSyncClient(Context context, DCDatameta[] dataArray, ResultCallback callback) {
        if (dataArray != null) {
            for (DCDatameta data : dataArray) {
                if (data != null)
                    datametas.add(data);
            }
        }
        this.callback = callback;
        // The no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                dispatchResult(msg);
            }
            
        };
        connector = new ServiceConnector(context);
        // connect returns the service at once when it is already bound; otherwise it returns null
        // and the callback fires after the connection.
        service = connector.connect(new ServiceConnector.ServiceCallback() {

            @Override
            public void onServiceReady(DCDeamonTaskService service) {
                DataSyncClient.this.service = service;
                if((pendingFlags & 2) != 0){
                    sendSyncRequests();
                }
                if((pendingFlags & 4) != 0){
                    sendEntranceRequest();
                }
                if((pendingFlags & 8) != 0){
                    sendReportDataRequest();
                }
                // Each queued id gets its own request; the set and bit 0x10 are then cleared so
                // the ids are not sent again.
                if((pendingFlags & 0x10) != 0 && pendingDeleteFavIds != null){
                    for(String id : pendingDeleteFavIds){
                        service.requestDeleteFav(id, handler);
                    }
                    pendingDeleteFavIds = null;
                    pendingFlags &= ~0x10;
                }
            }
        });
    }
    
    private void dispatchResult(Message msg){
        Bundle data = msg.getData();
        // Reads the result that sendResult stored under listener_result; the message's what is not
        // checked.
        Serializable arg = data.getSerializable("DCDeamonTaskService.listener_result");
        DCDataTaskResult result = (DCDataTaskResult) arg;
        callback.onResult(result);
    }

    public void start() {
        // Before binding completes only bit 2 is set, and onServiceReady runs the sync later.
        if(service == null){
            //发送丢入队列
            if((pendingFlags & 2) == 0)
                pendingFlags |= 2;
        }else{
            sendSyncRequests();
        }
    }
    
    public void requestDeleteFav(String id){
        if(service == null){
            if(pendingDeleteFavIds == null){
                pendingDeleteFavIds = new HashSet<String>();
            }
            // The HashSet keeps one entry per id while the request waits.
            pendingDeleteFavIds.add(id);
            //发送丢入队列
            if((pendingFlags & 0x10) == 0)
                pendingFlags |= 0x10;
        }else{
            service.requestDeleteFav(id, handler);
        }
    }
    
    protected void sendSyncRequests(){
        //将datametas排序
        ArrayList<DCDatameta> dcDatametas = new ArrayList<DCDatameta>(datametas);
        // Sorted by DCDatameta's natural order; requestSync posts in this order, so the service
        // receives the syncs in that sequence.
        Collections.sort(dcDatametas);
        for(DCDatameta meta : dcDatametas){
            service.requestSync(meta, handler);
        }
    }

    protected void sendEntranceRequest() {
        service.requestEntrance(pendingEntranceFilter, handler);
        // Cleared after sending so a later flush does not reuse the filter.
        pendingEntranceFilter = null;
    }
    
    protected void sendReportDataRequest() {
        service.requestReportData(pendingReportFilter, handler);
        pendingReportFilter = null;
    }

}
