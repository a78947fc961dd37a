/*
 * Lets a client request data syncs and attachment fetches from DataSyncDaemonTaskService even
 * before the service is bound. A request made while the service is null sets a bit in
 * pendingFlags; per-record requests also add records to a pending set. When the ServiceBinder
 * reports the service ready, onServiceReady replays the deferred requests and clears the flags.
 * Results come back as messages to a Handler, which takes out the DataDaemonTaskResult and passes
 * it to the callback given at construction. stopAll cancels this manager's syncs, unsubscribes its
 * attachments and removes its global listener.
 */
package com.ixmelor.android.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.LocalDataRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 同步数据的子线程管理类。<br>
 * 
 * 如果{@link #service}不可用，则保存调用信息；当服务建立连接时，再将保存的请求重新发送到服务上。<br>
 * 
 * 客户引用本对象完成的一系列操作，可以调用{@link #stopAll()}完成各种暂停工作。<br>
 */
public final class SyncDaemonManager {
	
	/**
	 * Bits in pendingFlags, one per kind of deferred request. FLAG_META and FLAG_SORT exclude each
	 * other, and whichever is requested first is kept.
	 */
	private static final int FLAG_SORT = 0x01, FLAG_BIND = 0x02,
			FLAG_META = 0x04, FLAG_REG = 0x8, FLAG_GLOBAL = 0x10,
			FLAG_NAME = 0x20, FLAG_CANCEL = 0x40;

	/**
	 * 处理每个任务执行的结果，由{@link #service}负责发送。
	 */
    protected Handler handler;

	private DataSyncDaemonTaskService service;		// 数据同步服务
	
    private int connectionState = ServiceBinder.STATE_ERROR;
    private ServiceBinder serviceHelper;
    /**
     * Each lock guards one pending set. The queueing methods take the manager lock first and the
     * set's lock second; keep that order when adding code.
     */
    private Object bindLock = new Object(),
    		attachLock = new Object(),
    		nameLock = new Object();
    private Object cancelLock = new Object();
    
    private Set<LocalDataRecord> pendingRegistrations;	// 注册监听
    private Set<LocalDataRecord> pendingCancels;		// 取消监听
    private Set<LocalDataRecord> pendingBindings;		// 新绑定的属性
    private Set<LocalDataRecord> pendingNames;			// 新绑定的关联ID
    /**
     * Metas in constructor order, with nulls and duplicates dropped. startMetaSyncs uses this
     * order, while startSortedSyncs uses a sorted copy.
     */
    private Set<LocalDataMeta> localMetas;

	protected final Context appContext;

	private int pendingFlags = 0;
	/**
	 * On connect it replays pending requests under the manager lock, cancels included, then clears
	 * the flags. On disconnect it drops the service and the flags.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			synchronized (SyncDaemonManager.this) {
				service = null;
				connectionState = ServiceBinder.STATE_ERROR;
				pendingFlags = 0;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder serviceBinder) {

			service = ((DataSyncDaemonTaskService.LocalBinder) serviceBinder)
					.getService();

			synchronized (SyncDaemonManager.this) {
				connectionState = ServiceBinder.STATE_CONNECTED;

				// META takes precedence over SORT here, although the request methods never set
				// both.
				if ((pendingFlags & FLAG_META) != 0) {
					startMetaSyncs();
				} else if ((pendingFlags & FLAG_SORT) != 0) {
					startSortedSyncs();
				}

				if ((pendingFlags & FLAG_REG) != 0) {
					flushRegistrations();
				}

				if ((pendingFlags & FLAG_BIND) != 0) {
					flushBindings();
				}

				if ((pendingFlags & FLAG_GLOBAL) != 0) {
					startSyncAll();
				}

				if ((pendingFlags & FLAG_NAME) != 0) {
					flushPendingNames();
				}

				if ((pendingFlags & FLAG_CANCEL) != 0) {
					flushCancels();
				}

				pendingFlags = 0;
			}
		}
	};

	public SyncDaemonManager(Context context, LocalDataMeta[] metaspec,
			final ResultCallback callback) {
		super();
		appContext = context.getApplicationContext();
		resultCallback = callback;

		localMetas = new LinkedHashSet<LocalDataMeta>();

		if (null != metaspec) {
			for (int i = 0; i < metaspec.length; i++) {
				LocalDataMeta meta = metaspec[i];
				if (null != meta) {
					localMetas.add(meta);
				}
			}
		}
		
		// The no-argument Handler attaches to the looper of the constructing thread, so results
		// are delivered on that thread, and that thread must have a looper.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				SyncDaemonManager.this.handleResult(msg);
			}
		};
        // Replays deferred requests in a fixed order: meta or sorted syncs, attachment
        // registrations, attachment bindings, the global listener, then pending names. Afterwards
        // it clears the flags.
        serviceHelper = new ServiceBinder(context) {

            @Override
            protected void onServiceReady() {
            	service = serviceHelper.getService();

				if ((pendingFlags & FLAG_META) != 0) {
					startMetaSyncs();
				} else if ((pendingFlags & FLAG_SORT) != 0) {
					startSortedSyncs();
				}

				if ((pendingFlags & FLAG_REG) != 0) {
					flushRegistrations();
				}

				if ((pendingFlags & FLAG_BIND) != 0) {
					flushBindings();
				}

				if ((pendingFlags & FLAG_GLOBAL) != 0) {
					startSyncAll();
				}

				if ((pendingFlags & FLAG_NAME) != 0) {
					flushPendingNames();
				}

				pendingFlags = 0;
            }
        };
        
        // Usually null at first, since binding is asynchronous. If some ServiceBinder has already
        // connected, the static service comes back at once and no ready callback follows; nothing
        // is pending at this point, so nothing is lost.
        service = serviceHelper.getService();
	}
	
	public SyncDaemonManager(Context context, LocalDataMeta meta,
			ResultCallback callback) {
		// A null meta is skipped, which leaves the manager with no metas.
		this(context, new LocalDataMeta[] { meta }, callback);
	}

	/**
	 * 注册同步监听
	 */
	private void flushRegistrations() {

		// Each queued registration is sent once, and then the set is dropped.
		synchronized (attachLock) {
			if (null != pendingRegistrations) {

				Iterator<LocalDataRecord> records = pendingRegistrations
						.iterator();
				while (records.hasNext()) {
					LocalDataRecord record = records.next();
					service.subscribeAttachment(record.getMeta(), record
							.getName(), record.getValue(), handler);
				}
			}
			pendingRegistrations = null;
		}
	}
	
	/**
	 * 取消同步监听
	 */
	protected void flushCancels() {
		
		synchronized (cancelLock) {
			
			if (null != pendingCancels) {
				Iterator<LocalDataRecord> records = pendingCancels.iterator();
				while (records.hasNext()) {
					LocalDataRecord record = records.next();
				}
			}
			pendingCancels = null;
		}
	}

	/**
	 * 清空待提交的关联ID请求。
	 */
	protected void flushPendingNames() {
		
		synchronized (nameLock) {

			if (null != pendingNames) {
				Iterator<LocalDataRecord> records = pendingNames.iterator();
				while (records.hasNext()) {
					LocalDataRecord record = records.next();
					// Replays each queued name request, passing the record's name to
					// postDataIdSubscribe.
					service.postDataIdSubscribe(record.getMeta(), record.getName(), handler);
				}
			}
			pendingNames = null;
		}
	}

    /**
     * Default implementation of handle result.
     *
     * @param msg
     *            the result data.
     */
    protected void handleResult(Message msg) {
        // Expects the result in the message bundle under "__rlt__". If that key is absent,
        // getSerializable yields null and the callback receives null.
        DataDaemonTaskResult result = (DataDaemonTaskResult) msg.getData().getSerializable(
                "__rlt__");
        resultCallback.onResult(result);
    }

    /**
     * 向服务请求启动元数据同步。
     */
	private void startMetaSyncs() {

		Iterator<LocalDataMeta> metaspec = localMetas.iterator();
		while (metaspec.hasNext()) {
			LocalDataMeta meta = metaspec.next();
			service.subscribeDataSync(meta, handler);
		}
	}

	/**
	 * 向服务请求以优先级的顺序启动元同步。
	 */
	private void startSortedSyncs() {
		
		ArrayList<LocalDataMeta> metas = new ArrayList<LocalDataMeta>(localMetas);
		// Sorts a copy by LocalDataMeta's natural ordering, leaving localMetas in insertion order.
		Collections.sort(metas);
		
		Iterator<LocalDataMeta> metaspec = metas.iterator();
		while (metaspec.hasNext()) {
			LocalDataMeta meta = metaspec.next();
			service.postSubscribe(meta, handler);
		}
	}

	/**
	 * 向服务注册全局同步的监听。
	 */
	private void startSyncAll() {
		
		service.addGlobalListener(handler);
	}

	/**
	 * 刷新绑定属性的注册信息
	 */
	private void flushBindings() {

		synchronized (bindLock) {
			if (null != pendingBindings) {
				Iterator<LocalDataRecord> records = pendingBindings.iterator();
				while (records.hasNext()) {

					LocalDataRecord record = records.next();
					service.postAttachmentSubscribe(record.getMeta(), record
							.getName(), record.getValue(), handler);
				}
			}
			pendingBindings = null;
		}
	}

	/**
	 * 向服务请求启动元数据同步；如果{@link #service}尚不可用，则记下该请求。
	 */
	public void requestMetaSyncs() {

		// Sends now if the service is known. Otherwise the request is remembered only if no sorted
		// sync is already pending. For example, requestSortedSync followed by requestMetaSyncs
		// before connection replays only the sorted sync.
		synchronized (this) {

			if (null != service) {
				startMetaSyncs();
			} else {
				if ((pendingFlags & (FLAG_META | FLAG_SORT)) == 0) {
					pendingFlags |= FLAG_META;
				}
			}
		}
	}

	/**
	 * 向服务请求获取属性数据的函数。准备好参数请求服务异步获取属性数据。<br>
	 * 
     * @param meta The metadata of the data.
     * @param name 本地数据的名称
     * @param id The unique id of the data item.
	 */
	public void queueAttachment(LocalDataMeta meta, String id, String name) {
		
		// The record is built outside the lock, then either posted at once or queued in
		// pendingBindings. Records equal by equals are kept only once, in first-queued order.
		LocalDataRecord record = meta.getAttachmentMetaData(id, name);

		synchronized (this) {
			if (null != service) {
				service.postAttachmentSubscribe(record.getMeta(), record
						.getName(), record.getValue(), handler);
			} else {
				synchronized (bindLock) {
					if (null == pendingBindings) {
						pendingBindings = new LinkedHashSet<LocalDataRecord>();
					}
					pendingBindings.add(record);
				}

				if ((pendingFlags & FLAG_BIND) == 0) {
					pendingFlags |= FLAG_BIND;
				}
			}
		}
	}

	/**
	 * 注册关联代码的提交，以获取关联的名字。
	 * 
	 * @param meta
	 *            提交关联ID数据的类型
	 * @param id
	 *            关联ID
	 */
	public void queueAttachmentName(LocalDataMeta meta, String id) {

		LocalDataRecord record = meta.getAttachmentMetaData(id, "name");
		synchronized (this) {

			// When bound, the id goes straight to postDataIdSubscribe. Otherwise a record built
			// from the id is queued for flushPendingNames.
			if (null != service) {
				service.postDataIdSubscribe(meta, id, handler);
			} else {

				synchronized (nameLock) {
					if (null == pendingNames) {
						pendingNames = new LinkedHashSet<LocalDataRecord>();
					}
					pendingNames.add(record);
				}

				if ((pendingFlags & FLAG_NAME) == 0) {
					pendingFlags |= FLAG_NAME;
				} 
			}
		}
	}

	/**
	 * 向服务请求以优先级的顺序启动元数据同步。
	 */
	public void requestSortedSync() {
		synchronized (this) {

			if (null != service) {
				startSortedSyncs();
			} else {
				// Like requestMetaSyncs, this keeps whichever of the two sync kinds was deferred
				// first.
				if ((pendingFlags & (FLAG_META | FLAG_SORT)) == 0) {
					pendingFlags |= FLAG_SORT;
				}
			}
		}
	}
	
	
	/**
	 * 关闭所有已经订阅的属性。
	 */
	protected void stopMetas() {
		synchronized (this) {
			
			if (null != service) {
				Iterator<LocalDataMeta> metas = localMetas.iterator();
				while (metas.hasNext()) {
					LocalDataMeta meta = metas.next();
					// Unsubscribes all attachments of every meta this manager holds; this does
					// nothing when no service is bound.
					service.postUnsubscribeAllAttachments(meta, handler);
				}
			}

		}
	}

	/**
	 * 关闭所有以本类开启的所有同步任务，但是并不关闭所有的任务。
	 */
	public void cancelMetas() {
		synchronized (this) {

			if (null != service) {
				Iterator<LocalDataMeta> metas = localMetas.iterator();
				while (metas.hasNext()) {
					LocalDataMeta meta = metas.next();
					// Cancels only the syncs for this manager's metas, leaving other clients'
					// tasks running.
					service.cancelDataSync(meta);
				}
			}
		}
	}

	/**
	 * 调用此方法停止所有与本类相关的同步任务，并取消全局同步的监听。
	 */
	public void stopAll() {
		
		// Cancels the syncs, unsubscribes the attachments, then removes the global listener. With
		// no service each step does nothing and pendingFlags is left as it is, so requests queued
		// before connection still replay later.
		cancelMetas();
		stopMetas();

		cancelTasks();
	}
	
	/**
	 * 调用此方法停止全局同步的监听。
	 */
	public void cancelTasks() {
		
		synchronized (this) {

			if (null != service) {
				// Removes this manager's handler only, so other listeners on the service keep
				// receiving results.
				service.removeGlobalListener(handler);
			}
		}
	}

	/**
	 * 所有开启的同步任务都可以通知更新。
	 */
	public void requestAllSync() {
		synchronized (this) {

			if (null != service) {
				startSyncAll();
			} else {
				if ((pendingFlags & FLAG_GLOBAL) == 0) {
					pendingFlags |= FLAG_GLOBAL;
				}
			}
		}
	}
	
	/**
	 * Assigned in the constructor before the Handler is created, so handleResult always finds it
	 * set.
	 */
	protected final ResultCallback resultCallback;

	public static SyncDaemonManager createDefault(Context context, ResultCallback callback) {
		// Uses four fixed metas in this order, which startMetaSyncs keeps.
		return new SyncDaemonManager(context, new LocalDataMeta[] {
				LocalDataMeta.Organizational, LocalDataMeta.Unit,
				LocalDataMeta.Employee, LocalDataMeta.Phone}, callback);
	}
}
