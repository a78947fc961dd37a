/*
 * A single process-wide object binds DataDetailsService once through the application context and
 * hands it to callers. connect returns the service when the object already has it. Otherwise it
 * keeps the caller's callback and, if no bind is under way, starts one. When the binding arrives,
 * the stored callbacks are invoked with the service and then cleared. A disconnect resets the
 * state, so the next connect binds again.
 */
package com.zaltavio.hbzy.newCms.datasService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.ixmelor.android.util.LogUtil;

import java.util.HashSet;

/*
 * 封装了服务的绑定连接
 */
public class DataDetailsServiceConnector {

    private Context appContext;
    private static  DataDetailsServiceConnector instance = null;
    /**
     * Binding callbacks; the state changes inside them are made while holding the connector's own
     * monitor.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (DataDetailsServiceConnector.this) {
                // Returning to 3 makes the next connect call start a new bind.
                state = 3;
                service = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder binder) {
            service = ((DataDetailsService.LocalBinder) binder)
                    .getService();

            synchronized (DataDetailsServiceConnector.this) {
                // Each stored callback gets the service once, then the set is emptied, so a later
                // reconnect notifies only callbacks added after this point.
                state = 2;
                if (pendingCallbacks != null) {
                    for (ServiceCallback cb : pendingCallbacks) {
                        cb.onConnected(service);
                    }
                    pendingCallbacks.clear();
                }
            }
        }

    };
    private DataDetailsService service;
    private HashSet<ServiceCallback> pendingCallbacks = null;
    private Object pendingLock = new Object();
    // 连接状态：3 未连接，1 正在绑定，2 已连接
    public static int state = 3;

    private DataDetailsServiceConnector(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Lazily creates the single instance. Only the first caller's context is used, reduced to its
     * application context.
     */
    public static DataDetailsServiceConnector getInstance(Context context) {
        if (instance == null) {
            synchronized (DataDetailsServiceConnector.class) {
                if (instance == null) {
                    instance = new DataDetailsServiceConnector(context);
                }
            }
        }
        return instance;
    }

    public DataDetailsService connect(final ServiceCallback callback) {
        // 未连接时先保存回调，连接后再通知
        if (state != 2) {
            // Callbacks are stored only while not connected; when connected, the caller uses the
            // returned service directly.
            synchronized (pendingLock) {
                if (pendingCallbacks == null) {
                    pendingCallbacks = new HashSet<ServiceCallback>();
                }
                pendingCallbacks.add(callback);
            }
        }

        // 防止连接多个service，即同时只有一个连接
        if (state == 3) {
            // A bind is started only from state 3. If bindService reports failure, the state stays
            // 3, a toast is shown and the error is logged, so a later connect tries again while
            // this callback stays stored.
            Intent intent = new Intent(appContext, DataDetailsService.class);
            boolean ok = appContext.bindService(intent, conn,
                    Context.BIND_AUTO_CREATE);
            if (!ok) {
                String message = "数据后台同步服务未能启动，程序可能出现异常。";
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                LogUtil.e(message, new IllegalStateException(message));
            } else {
                synchronized (this) {
                    state = 1;
                }
            }
        }
        // Null unless a binding has already delivered the service.
        return service;
    }

    interface ServiceCallback {
        void onConnected(DataDetailsService service);
    }
}
