/*
 * Sends OATaskMeta task descriptions to the sync service through a ServiceConnector and buffers
 * them until the service is available. Each queue method builds a meta from a task-type constant,
 * and enqueueTask either submits it at once with the Handler or adds it to pendingTasks and sets
 * pendingState to 2. When the connector reports a bound service, onServiceBound fetches the
 * instance and flushPending submits the buffer in insertion order. Results come back as Messages
 * on the handler and are passed to the listener.
 */
package com.zaltavio.hbzy.deamon;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * @hide 后台任务“委托者”。后台工作处理类的包装，后台工作处理类可以由委托者通过后台服务来完成所委托的事情。
 * 调用方只需要负责对发出的工作项目进行简单的描述即可。服务未连接时任务先缓存，连接后再提交。
 */
public final class TaskDispatcher {
	
	protected final Context appContext;
	
	/**
	 * The no-argument Handler uses the constructing thread's Looper, so the dispatcher must be
	 * created on a thread that has one, such as the main thread, and results arrive on that
	 * thread.
	 */
	protected Handler handler;
	/**
	 * 用于连接服务
	 */
	private ServiceConnector serviceLocator;
	private OASyncDeamonTaskService service;
	private ResultCallback resultListener;
	
	/**
	 * Starts at 3.
	 */
	private int connectionState = 0x00000003;
	
	/**
	 * A LinkedHashSet keeps submission order and drops a task equal to one already waiting.
	 */
	private Set<OATaskMeta> pendingTasks;
	private Object queueLock = new Object();
	private Object flushLock = new Object();
	
	/** 没有待处理任务的状态标记 */
	private int pendingState = 0x00000000;
	
	@SuppressWarnings("unused")
	public TaskDispatcher(Context context, ResultCallback listener ) {
		/* 不对原始context的类型作约定，如果提供的不是appContext，我们获取之。 */
		this.appContext = context.getApplicationContext();
		this.resultListener = listener;
		this.handler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				handleResult(msg);
			}
		};
		
		this.serviceLocator = new ServiceConnector(context) {
			
			@Override
			protected void onServiceBound () {
				// By this point the shared service has been set, so this call returns it without
				// rebinding.
				service = serviceLocator.connectService();
				if (pendingState == 0x00000002) flushPending();
			}
		};
		// Usually null when the service is first bound, because the connection is asynchronous; if
		// another connector has already connected, the existing instance is returned.
		this.service = this.serviceLocator.connectService();
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected (ComponentName className) {
			synchronized (TaskDispatcher.this) {
				service = null;
				connectionState = 0x00000003;
				pendingState = 0x00000000;
			}
		}
		
		@Override
		public void onServiceConnected (ComponentName className, IBinder serv) {
			service = ((OASyncDeamonTaskService.LocalBinder) serv).getService();
			
			synchronized (TaskDispatcher.this) {
				connectionState = 0x00000002;
				if (pendingState == 0x00000002) flushPending();
			}
		}
	};
	
	/**
	 * 提交所有未处理任务
	 */
	protected void flushPending () {
		synchronized (flushLock) {
			if (null != this.pendingTasks) {
				for (OATaskMeta item : this.pendingTasks) {
					// Submits each buffered task to the connected service in the order it was
					// added.
					service.submitTask(item, handler);
				}
			}
			
			// The buffer is discarded after submission, and enqueueTask creates a new one when
			// needed.
			this.pendingTasks = null;
		}
	}
	

	/**
	 * 处理返回的任务请求处理结果
	 * 
	 * @param msg 返回消息
	 */
	protected void handleResult (Message msg) {
		// The service must put a Serializable result under "oa_result" in the message data.
		OADeamonTaskResult result = (OADeamonTaskResult) msg.getData().getSerializable("oa_result");
		this.resultListener.onResult(result);
	}
	
	/**
	 * 工作流—获取某个工作项目的详细信息
	 * 
	 * @param formInstId 工作项目号
	 * @param columnId 待填写字段
	 */
	public void queueIndexedTask(String formInstId, String columnId, int index ) {
		// The column id comes first, then the type, the form instance id and the index as a
		// string.
		OATaskMeta item = new OATaskMeta(columnId, OADeamonTaskResult.TASK_GET_WORKITEM,
				formInstId, String.valueOf(index));
		this.enqueueTask(item);
	}
	
	/**
	 * 数据栏查看—查阅明细
	 * 
	 * @param formId 表单ID
	 * @param formInstId 工作项目号
	 * @param contentId 内容PID
	 */
	public void queueTextTask(String formId, String formInstId, String contentId ) {
		OATaskMeta item = new OATaskMeta(formInstId, OADeamonTaskResult.TASK_GET_COLUMNDETAIL, formId, contentId);
		this.enqueueTask(item);
	}
	
	/**
	 * 工作流—获得某个工作项目的历史操作记录
	 * 
	 * @param formInstId 工作项目号
	 * @param formId 表单ID
	 */
	public void queueKeyTask(String formInstId, String formId ) {
		OATaskMeta item = new OATaskMeta(formId, OADeamonTaskResult.TASK_GET_HISTORY, formInstId);
		this.enqueueTask(item);
	}
	
	/**
	 * 获得下一步流程列表
	 * 
	 * @param formInstId 工作项目号
	 * @param columnId 待填写字段
	 */
	public void queueDualTask(String formInstId, String columnId, String nextColumnId ) {
		OATaskMeta item = new OATaskMeta(columnId, OADeamonTaskResult.TASK_GET_NEXTBRACHER, formInstId, nextColumnId);
		this.enqueueTask(item);
	}
	
	/**
	 * 获得下一步的相关人员信息
	 * 
	 * @param formInstId 工作项目号
	 * @param formId 表单ID
	 */
	public void queueExtendedTask(String formInstId, String formId, String nextColId ) {
		OATaskMeta item = new OATaskMeta(formId, OADeamonTaskResult.TASK_GET_PATICIPANT, formInstId, nextColId);
		this.enqueueTask(item);
	}
		
	/**
	 * 加载签名
	 * 
	 * @param cacheColumnId 节点ID
	 * @param cacheFormInstId 对象标识值
	 */
	public void queueLookupTask(String cacheColumnId, String cacheFormInstId) {
		OATaskMeta item = new OATaskMeta(cacheColumnId, OADeamonTaskResult.TASK_GET_SIGNATURE,
				cacheFormInstId);
		this.enqueueTask(item);
	}
	
	/**
	 * 服务已连接时直接提交任务，否则放入待处理队列
	 * 
	 * @param value 任务描述
	 */
	private void enqueueTask (OATaskMeta value) {
		// The service check and the queueing happen under the dispatcher's lock, so a task is
		// either submitted or buffered, never both.
		synchronized (this) {
			if (null != this.service) {
				this.service.submitTask(value, handler);
			} else {
				synchronized (this.queueLock) {
					if (null == this.pendingTasks) this.pendingTasks = new LinkedHashSet<OATaskMeta>();
					this.pendingTasks.add(value);
				}
				// Only moves from 0 to 2, which lets onServiceBound flush the buffer.
				if (pendingState == 0x00000000) {
					pendingState = 0x00000002;
				}
			}
		}
	}

	public void queueArrayTask(String usename,String password) {
		// Both values are packed into one String[], matching the user-info case in which index 0
		// and index 1 are read.
		OATaskMeta oaTaskMeta = new OATaskMeta(OADeamonTaskResult.TASK_UPDATE_USERINFO, new String[]{usename,password});
		this.enqueueTask(oaTaskMeta);
	}
}
