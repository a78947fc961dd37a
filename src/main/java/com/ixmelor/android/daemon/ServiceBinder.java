/*
 * Binds the application context to DataSyncDaemonTaskService and notifies a subclass through
 * onServiceReady once the connection is up. The bound service and the connection state are static,
 * so all instances share them. After any instance has connected, getService returns the service at
 * once for every instance.
 */
package com.ixmelor.android.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.ixmelor.android.util.LogUtil;

/**
 * 绑定到数据同步服务。如果当前服务没有启动，启动当前服务，接着绑定到服务上。
 */
abstract class ServiceBinder {
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_ERROR = 3;
    /**
     * Starts as STATE_ERROR. It becomes STATE_CONNECTING when a bind request is accepted,
     * STATE_CONNECTED on connect, and STATE_ERROR again on disconnect.
     */
    public static int connectionState;

    static {
        connectionState = ServiceBinder.STATE_ERROR;
    }

    private static DataSyncDaemonTaskService boundService = null;

    private Context appContext;

    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            synchronized (ServiceBinder.this) {
                connectionState = STATE_ERROR;
                boundService = null;
            }
        }

        public void onServiceConnected(ComponentName name,
                IBinder serviceBinder) {
            // The service is set before the state changes, so onServiceReady can already read it
            // through getService.
            boundService = ((DataSyncDaemonTaskService.LocalBinder) serviceBinder).getService();
            synchronized (ServiceBinder.this) {
                connectionState = STATE_CONNECTED;
                onServiceReady();
            }
        }
    };

    public ServiceBinder(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Binding is asynchronous, so a call that starts a bind returns null, and the service arrives
     * later through onServiceConnected. While no service is bound, each call sends a new bind
     * request. If the system refuses, a toast and an error log report it.
     */
    public DataSyncDaemonTaskService getService() {
        if (boundService == null) {
            if (!appContext.bindService(new Intent(appContext,
                    DataSyncDaemonTaskService.class), connection,
                    Context.BIND_AUTO_CREATE)) {
                String s = "数据后台同步服务未能启动，程序可能出现异常。";
                Toast.makeText(appContext, s, Toast.LENGTH_LONG).show();
                LogUtil.e(s, new IllegalStateException(s));
            } else {
                synchronized (this) {
                    connectionState = STATE_CONNECTING;
                }
            }
        }
        return boundService;
    }
    
    protected abstract void onServiceReady();
}
