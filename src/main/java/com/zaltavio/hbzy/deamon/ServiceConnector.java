/*
 * Binds the application context to OASyncDeamonTaskService and gives out the in-process service
 * instance once it is connected. Both connectionState and service are static, so every connector
 * shares them. connectService can return null right after binding, because the connection arrives
 * later through the callback. Subclasses learn of the connection through onServiceBound and can
 * then call connectService again to get the instance.
 */
package com.zaltavio.hbzy.deamon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.ixmelor.android.util.LogUtil;

/**
 * @hide 数据后台同步服务连接器
 */
public abstract class ServiceConnector {
	
	/**
	 * Starts at 3, becomes 1 once bindService is accepted, 2 when connected and 3 again on
	 * disconnect.
	 */
	public static int connectionState = 0x00000003;
	
	private Context context;
	
	private boolean bound;
	
	public ServiceConnector(Context context) {
		// The application context is used so that the binding is not tied to one activity.
		this.context = context.getApplicationContext();
	}
	
	/* 服务 */
	private static OASyncDeamonTaskService service;
	
	public OASyncDeamonTaskService connectService () {
		// Binds when the state is 3, even if this instance bound before, or when this instance has
		// not bound and no service exists; after a disconnect the next call binds again.
		if (connectionState == 0x00000003 || (!bound && service == null)) {
			if (!this.context.bindService(new Intent(this.context,
					OASyncDeamonTaskService.class), this.connection,
					Context.BIND_AUTO_CREATE)) {
				Toast.makeText(this.context, "数据后台同步服务未能启动，程序可能出现异常。",
						Toast.LENGTH_LONG).show();
				LogUtil.e("数据后台同步服务未能启动，程序可能出现异常。",
						new IllegalStateException("数据后台同步服务未能启动，程序可能出现异常。"));
			} else {
				bound = true;
				synchronized (this) {
					connectionState = 0x00000001;
				}
			}
		}
		// Null until onServiceConnected has run.
		return service;
	}
	
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected (ComponentName className) {
			synchronized (ServiceConnector.this) {
				connectionState = 0x00000003;
				service = null;
			}
		}
		
		@Override
		public void onServiceConnected (ComponentName className, IBinder serv) {
			// The cast works only when the binder is the service's LocalBinder, which means an
			// in-process binding.
			service = ((OASyncDeamonTaskService.LocalBinder) serv).getService();
			
			synchronized (ServiceConnector.this) {
				connectionState = 0x00000002;
				// The subclass hook runs while holding this connector's lock.
				onServiceBound();
			}
		}
	};
	
	protected abstract void onServiceBound ();
}
