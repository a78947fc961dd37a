/*
 * Binds DCDeamonTaskService in the same process and hands its instance to callers. The state, the
 * service and the waiting callbacks are static, so all connectors share one binding: state 3 is
 * unbound, 1 is binding and 2 is connected. connect queues the callback unless connected and
 * starts a bind only from state 3. onServiceConnected stores the service, sets state 2 and runs
 * and then clears the queued callbacks; onServiceDisconnected returns to state 3 so the next
 * connect binds again.
 */
package com.ixvolio.hbzydc.dataservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.ixmelor.android.util.LogUtil;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 数据同步服务连接器
 */
public class ServiceConnector {
private static DCDeamonTaskService service;
    
    /**当前状态*/
    public static int state = 3;
    
    private Context appContext;
    private static HashSet<ServiceCallback> pendingCallbacks;
    private Object lock = new Object();

    /**
     * 创建连接器
     * @param context {@link Context}
     */
    public ServiceConnector(Context context){
        this.appContext = context.getApplicationContext();
    }
    public DCDeamonTaskService connect(ServiceCallback callback){
        // When already connected, the callback is neither queued nor called; the caller uses the
        // returned service instead.
        if(state != 2){
            synchronized (lock) {
                if(pendingCallbacks == null)
                    pendingCallbacks = new HashSet<ServiceCallback>();
                pendingCallbacks.add(callback);
            }
        }
        if(state == 3){//再次尝试连接
            boolean bound = appContext.bindService(new Intent(appContext, DCDeamonTaskService.class), connection, Context.BIND_AUTO_CREATE);
            // A failed bind leaves state 3, so the next connect tries again; the user sees a Toast
            // and the error is logged.
            if(!bound){
                Toast.makeText(appContext, "数据后台同步服务未能启动，程序可能出现异常。", Toast.LENGTH_LONG).show();
                LogUtil.e("数据后台同步服务未能启动，程序可能出现异常。", new IllegalStateException("数据后台同步服务未能启动，程序可能出现异常。"));
            }else{
                synchronized (this) {
                    state = 1;
                }
            }
        }
        // Null until the first connection completes, and again after a disconnect.
        return service;
    }
    
    private ServiceConnection connection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (ServiceConnector.this) {
                state = 3;
                service = null;
            }
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the in-process LocalBinder that onBind returns.
            ServiceConnector.service = ((DCDeamonTaskService.LocalBinder)service).getService();
            synchronized (ServiceConnector.this) {
                state = 2;
                if(pendingCallbacks != null){
                    Iterator<ServiceCallback> iterator = pendingCallbacks.iterator();
                    while(iterator.hasNext()){
                        ServiceCallback callback = iterator.next();
                        // Callbacks run on the main thread while the connector's monitor is held.
                        callback.onServiceReady(ServiceConnector.service);
                    }
                    pendingCallbacks.clear();
                }
            }
        }
    };
    
    interface ServiceCallback{
        /**
         * 得到后台服务
         * @param service 后台同步服务
         */
        void onServiceReady(DCDeamonTaskService service);
    }

}
