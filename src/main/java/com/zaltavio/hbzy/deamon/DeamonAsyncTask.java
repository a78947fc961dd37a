/*
 * Runs one OaTaskRunner operation off the UI thread, chosen by an integer task type passed as the
 * first execute parameter. runTask swaps the runner's callback for a ProgressForwarder, so results
 * the runner reports on the worker thread go through publishProgress and reach the caller's
 * listener on the UI thread by way of onProgressUpdate and deliverResults. The static startTask
 * helpers build a task and run it on one shared fixed pool. The background step itself always
 * returns null, so results travel only through progress updates.
 */
package com.zaltavio.hbzy.deamon;

import android.content.Context;
import android.os.AsyncTask;

import com.ixmelor.android.daemon.Cancellable;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * @hide 后台异步任务。后台工作处理类的包装，后台工作处理类以异步任务的方式运行。
 * 处理的结果通过进度回调交给调用方。
 * 任务类型由第一个参数区别，因为asynctask的参数没有强类型，只能约定通过一个数字区别各种任务。
 */
public class DeamonAsyncTask extends AsyncTask implements Cancellable {
	
	/* 任务线程池，固定10个线程 */
	public static Executor executor = Executors.newFixedThreadPool(10);
	
	/* 上下文环境 */
	protected Context context;
	/* 后台任务执行者，实际的执行工作处理类。 */
	protected OaTaskRunner operations;
	/* 调用方监听 */
	protected ResultCallback listener;
	
	@Override
	protected Object doInBackground(Object[] params) {
		// The return value is not used to carry results; the runner's callbacks do that.
		return runTask(params);
	}
	
	/** 在进度回调中处理返回的任务结果 */
	@Override
	protected void onProgressUpdate( Object[] data ) {
		// The cast holds because ProgressForwarder publishes an OADeamonTaskResult array, which
		// varargs passes through as the params array itself.
		deliverResults((OADeamonTaskResult[]) data);
	}
	
	/**
	 * 任务类型不是32时，在执行任务前调用，默认不做任何事。
	 */
	protected void onPrepare() { }
	
	/**
	 * 执行异步任务，耗时操作在这里进行。
	 * 
	 * @return 任务结果。
	 */
	protected OADeamonTaskResult runTask(Object... params) {
		
		/* 仅当调用方提供了listener时，才需要进行转发工作 */
		this.listener = this.operations.getCallback();
		// The runner gets a reference back to this task before any work starts.
		this.operations.setTask(this);
		// Without a listener the runner keeps its null callback and nothing is forwarded, which is
		// why deliverResults can call the listener without a null check.
		if (this.listener != null) {
			this.operations.setCallback(new ProgressForwarder());
		}
		
		/* 解析任务类型，没有参数时为32 */
		int taskType = OADeamonTaskResult.TASK_UNKNOW;
		if (params != null && params.length > 0) {
			// The type may be an Integer or a numeric String, since it is parsed from toString();
			// any other text throws NumberFormatException.
			taskType = Integer.parseInt(params[0].toString());
		}
		if (OADeamonTaskResult.TASK_UNKNOW != taskType) onPrepare();
				
		// 以下是任务执行者根据任务的类型调用对应的工作任务。
		String formId = null, formInstId = null, columnId = null;
		int start = -1;
		// Each case reads its values by position, and a missing position becomes null, -1 or 0;
		// after the switch the runner's original callback is put back.
		switch (taskType) {
		case OADeamonTaskResult.TASK_UNKNOW:// 默认类型，不执行任何任务
			break;
		case OADeamonTaskResult.TASK_GET_WORKITEM:	//工作流—获取某个工作项目的详细信息
			formId = params.length > 1 ? (String) params[1] : null;
			columnId = params.length > 2 ? (String) params[2] : null;
			// The start index must be passed as a String here, because it is cast before parsing.
			start = params.length > 3 ? Integer.parseInt((String) params[3]) : -1;
			
			this.operations.loadWorkItemDetail(formId, columnId, start);
			break;
		case OADeamonTaskResult.TASK_GET_COLUMNDETAIL:// 工作流—数据栏查看—查阅明细
			formInstId = params.length > 1 ? (String) params[1] : null;
			columnId = params.length > 2 ? (String) params[2] : null;
			String detailColId = params.length > 3 ? (String) params[3] : null;
			this.operations.loadColumnDetail(formInstId, columnId, detailColId);
			break;
		case OADeamonTaskResult.TASK_GET_HISTORY:// 工作流—获得某个工作项目的历史操作记录
			formId = params.length > 1 ? (String) params[1] : null;
			formInstId = params.length > 2 ? (String) params[2] : null;
			this.operations.loadHistoryRecords(formId, formInstId);
			break;
		case OADeamonTaskResult.TASK_SAVE_DATA:// 工作流—加载任务信息
			formId = params.length > 1 ? (String) params[1] : null;
			columnId = params.length > 2 ? (String) params[2] : null;
			String taskId = params.length > 3 ? (String) params[3] : null;
			this.operations.saveWorkItem(formId, columnId, taskId);
			break;
		case OADeamonTaskResult.TASK_GET_NEXTBRACHER:// 工作流—获得下一步流程列表
			formId = params.length > 1 ? (String) params[1] : null;
			columnId = params.length > 2 ? (String) params[2] : null;
			formInstId = params.length > 3 ? (String) params[3] : null;
			this.operations.loadNextBranches(formId, columnId, formInstId);
			break;
		case OADeamonTaskResult.TASK_GET_PATICIPANT:// 工作流—获得下一步的相关人员信息
			formId = params.length > 1 ? (String) params[1] : null;
			columnId = params.length > 2 ? (String) params[2] : null;
			formInstId = params.length > 3 ? (String) params[3] : null;
			this.operations.loadParticipants(formId, columnId, formInstId);
			break;
		case OADeamonTaskResult.TASK_GET_FILE:// 工作流—文件下载
			String key = params.length > 1 ? (String) params[1] : null;
			columnId = params.length > 2 ? (String) params[2] : null;
			String fileId = params.length > 3 ? (String) params[3] : null;
			String folder = params.length > 4 ? (String) params[4] : null;
			this.operations.downloadFileTask(key, columnId, fileId, folder);
			break;
		case OADeamonTaskResult.TASK_QUERY_CMS:// 信息分析—查询CMS
			String queryName = params.length > 1 ? (String) params[1] : null;
			// Unlike the index above, the page size is parsed from toString(), so an Integer or a
			// String works, with 0 when absent.
			int pageSize = params.length > 2 ? Integer.parseInt(params[2].toString()) : 0;
			String queryTermName = params.length > 3 ? (String) params[3] : null;
			String orderByName = params.length > 4 ? (String) params[4] : null;
			this.operations.queryCmsItems(queryName, pageSize, queryTermName, orderByName);
			break;
		case OADeamonTaskResult.TASK_COMMIT_WORKITEM:// 工作流—保存工作项目
			formId = params.length > 1 ? (String) params[1] : null;
			columnId = params.length > 2 ? (String) params[2] : null;
			formInstId = params.length > 3 ? (String) params[3] : null;
			String passportName = params.length > 4 ? (String) params[4] : null;
			this.operations.commitWorkItem(formId, columnId, formInstId, passportName);
			break;
		case OADeamonTaskResult.TASK_GET_SIGNATURE:// 工作流—加载签名
			String cacheColumnId = params.length > 1 ? (String) params[1] : null;
			String cacheFormInstId = params.length > 2 ? (String) params[2] : null;
			// The two values are handed over in the opposite order from how they arrive, form
			// instance first and column second.
			this.operations.loadSignature(cacheFormInstId, cacheColumnId);
			break;
		
		case OADeamonTaskResult.TASK_CHANGEPASSWORD:// 修改用户密码
			// Expects a String[] in the second position; when it is absent both values become
			// null.
			String[] passwdValues = params.length > 1 ? (String[])params[1] : new String[]{};
			String oldPasswd = passwdValues.length > 0 ? passwdValues[0] : null; 
			String newpasswd = passwdValues.length > 1 ? passwdValues[1] : null;//第二个
			this.operations.changePassword(oldPasswd, newpasswd);
			break;
		case OADeamonTaskResult.TASK_UPDATE_USERINFO:// 修改用户信息task
			// Same packing as the password case: index 0 is the name and index 1 the email.
			String[] userValues = params.length > 1 ? (String[])params[1] : new String[]{};
			String empName = userValues.length > 0 ? userValues[0] : null; 
			String email = userValues.length > 1 ? userValues[1] : null;//第二个
			this.operations.updateUserInfo(empName, email);
			break;
		case OADeamonTaskResult.TASK_GET_USERINFO:// 加载用户信息task
			this.operations.loadUserInfo();
			break;
		case OADeamonTaskResult.TASK_GET_DOCUMENTS:// 搜索文档task
			pageSize = Integer.parseInt(params.length > 1 ? (String) params[1] : null);
			queryTermName = params.length > 2 ? (String) params[2] : null;
			queryName = params.length > 3 ? (String) params[3] : null;
			String type = params.length > 4 ? (String) params[4] : null;
			this.operations.searchDocuments(pageSize, queryTermName, queryName, type);
			break;
		case OADeamonTaskResult.TASK_TRANSCOMMAND://发送URL
			String url = params.length > 1 ? (String) params[1] : null;
			this.operations.sendObjectUrl(url);
			break;
		case OADeamonTaskResult.TASK_GET_PIC:
			String module = params.length > 1 ? (String) params[1] : null;
			this.operations.loadBitmap(module);
			break;
		
		case OADeamonTaskResult.TASK_GET_MARKTING_UNREAD:// 获取营销信息列表 
			this.operations.loadMarketingList();
			break;
		
		case OADeamonTaskResult.TASK_UPDATE_POSTINFO://修改默认手机号码
			// Only the first number of the array is used.
			String[] telNumbers = params.length > 1 ? (String[])params[1] : new String[]{};
			String defaultTel = telNumbers.length > 0 ? telNumbers[0] : null; 
			this.operations.updateDefaultTel(defaultTel);
			break;
		}
		
		/* 还原到调用方的处理模式 */
		this.operations.setCallback(this.listener);
				
		/* 返回一个空的返回值 */
		return null;
	}
	
	/**
	 * 处理结果
	 * 
	 * @param results 后台操作结果列表
	 */
	protected void deliverResults (OADeamonTaskResult... results) {
		// Results that arrive after cancellation are dropped, and a null array is ignored.
		if ( !isCancelled() && null != results ) {
			for ( OADeamonTaskResult result : results ) {
				this.listener.onResult(result);
			}
		}
	}
	
	/**
	 * 工作流—保存工作项目task
	 * 
	 */
	public static DeamonAsyncTask startTask1024( Context context, String nextId, String userId, String formId, String columnId,
			ResultCallback listener ) {
		DeamonAsyncTask task = new DeamonAsyncTask(listener, context);
		// The values after the type are read by position in runTask's case for that type.
		task.executeOnExecutor(executor, OADeamonTaskResult.TASK_COMMIT_WORKITEM, nextId, userId, formId, columnId);
		return task;
	}
	
	/**
	 * 搜索文档task
	 * 
	 */
	public static DeamonAsyncTask startTask524288( Context context, String queryName, String limit,
			String queryTermName, String orderByname, ResultCallback listener ) {
		DeamonAsyncTask task = new DeamonAsyncTask(listener, context);
		// Runs the document-search case; the values are read by position as listed in runTask.
		task.executeOnExecutor(executor, OADeamonTaskResult.TASK_GET_DOCUMENTS, queryName, limit, queryTermName, orderByname);
		return task;
	}
	
	/**
	 * 工作流—加载任务信息
	 * 
	 */
	public static DeamonAsyncTask startTask256( Context context, String formId, String columnId,
			String taskId, ResultCallback listener ) {
		DeamonAsyncTask task = new DeamonAsyncTask(listener, context);
		// For example startTask256(ctx, "F", "C", "T", cb) runs with [TASK_SAVE_DATA, "F", "C",
		// "T"] and ends in saveWorkItem("F", "C", "T").
		task.executeOnExecutor(executor, OADeamonTaskResult.TASK_SAVE_DATA, formId, columnId, taskId);
		return task;
	}
	
	/**
	 * 工作流—文件下载—开始下载
	 * 
	 */
	public static DeamonAsyncTask startTask4096( Context context, String key, String columnId,
			String fileId, String folder, ResultCallback listener ) {
		DeamonAsyncTask task = new DeamonAsyncTask(listener, context);
		// Runs the file-download case with key, column id, file id and folder in that order.
		task.executeOnExecutor(executor, OADeamonTaskResult.TASK_GET_FILE, key, columnId, fileId, folder);
		return task;
	}
	
	/**
	 * Publishes each result as a one-element array; results are discarded once the task is
	 * cancelled.
	 */
	protected class ProgressForwarder implements ResultCallback {
		@Override
		public void onResult (OADeamonTaskResult result) {
			if ( !isCancelled() ) {
				DeamonAsyncTask.this.publishProgress(new OADeamonTaskResult[] {// 传递结果
					result
				});
			}
		}
	}

	public DeamonAsyncTask(ResultCallback listener, Context context ) {
		// The listener is stored in the new runner, and runTask reads it back from there through
		// getCallback.
		this(new OaTaskRunner(context, listener), context);
	}
	
	public DeamonAsyncTask(OaTaskRunner operations, Context context ) {
		// Lets the caller supply a prepared runner; its current callback becomes the listener when
		// the task runs.
		this.operations = operations;
		this.context = context;
	}
}
