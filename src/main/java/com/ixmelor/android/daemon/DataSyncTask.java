/*
 * Runs one background sync job as an AsyncTask. The first execute argument picks which
 * DatabaseSyncTask method is called, and later arguments are passed to that method. While the job
 * runs, the syncer's own listener is replaced by a wrapper that sends each result through
 * publishProgress. onProgressUpdate then hands the result to the saved listener on the UI thread.
 * The original listener is put back when the job ends, whether it succeeds or throws.
 */
package com.ixmelor.android.daemon;

import android.content.Context;
import android.os.AsyncTask;

import com.ixmelor.android.util.Assert;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 快速数据同步异步进程。<br>
 * 
 * 根据任务类型调用{@link DatabaseSyncTask}完成对应的同步。<br>
 */
public class DataSyncTask extends AsyncTask<Object, DataDaemonTaskResult, DataDaemonTaskResult>
		implements Cancellable {

	/**
	 * Must not be null, as the constructor asserts. runSync registers this task with it through
	 * setTask; the task answers isCancelled through AsyncTask's own method.
	 */
	protected final DatabaseSyncTask syncer;
	/**
	 * The syncer's listener, captured at the start of runSync. publishResults forwards results to
	 * it, and it is set back on the syncer in the finally block.
	 */
	protected ResultCallback callback;
	protected Context context;
	
	/**
	 * 执行一系列的后台同步任务：
	 * <ul>
	 * <li>第一个参数代表任务类型，缺省时执行默认的同步
	 * <li>其余参数随任务类型而定
	 * </ul>
	 */
	protected DataDaemonTaskResult doInBackground(Object... taskParams) {
		return runSync(taskParams);
	}
	
	/**
	 * 任务结束后调用{@link #onTaskResult}。
	 */
	protected void onPostExecute(DataDaemonTaskResult result) {
		onTaskResult(result);
	}
	
	/**
	 * 进度监听事件。
	 * @param results
	 */
	protected void onProgressUpdate(DataDaemonTaskResult[] results) {
		publishResults(results);
	}
	
	/**
	 * 子类可以实现本方法，完成在执行之前所需要做的工作。
	 */
	protected void onPrepare() {};

	/**
	 * 该任务用于结束任务执行时所需要的工作，这里默认不做任何动作。而将动作推给可以完成相应的
	 * 子类。
	 */
	protected void onFinish() {};
	
	/**
	 * 任务完成时的处理，这里不做任何事情。
	 */
	protected final void onTaskResult(DataDaemonTaskResult result) {};

	/**
	 * 创建一个<code>DataSyncTask</code>的实例。<code>dataProvider</code><em>不能为空</em>.
	 *
	 * @param dataProvider agent that can get data
     * @param context
     *            the context.
	 */
	public DataSyncTask(DatabaseSyncTask dataProvider, Context context) {
		this.syncer = dataProvider;
		Assert.notNull(dataProvider);
		this.context = context;
	}

	/**
	 * 这一步用于处理数据同步，将实际的数据同步转换到调用的函数上。
	 * @param taskParams
	 * @return
	 */
	protected DataDaemonTaskResult runSync(Object... taskParams) {
		
		syncer.setTask(this);
		// Capture the listener before replacing it. With no listener there is nothing to relay, so
		// no wrapper is installed and publishResults is never reached from this class.
		callback = syncer.getListener();
		if (null != callback) {
			syncer.setListener(new ProgressPublisher());
		}

		final Integer DEFAULT_TASK_TYPE = DataDaemonTaskResult.TASK_DATA_SYNC;
		
		// With no arguments the default sync runs. Otherwise the first argument's string form must
		// parse as an integer. For example, execute("4096", "abc") gives type 4096 and calls
		// syncItem("abc"). A non-numeric first argument throws here, before the try, so neither
		// onPrepare nor onFinish is called.
		Integer taskType = null == taskParams || taskParams.length <= 0 ? DEFAULT_TASK_TYPE : Integer.parseInt(taskParams[0].toString());
		try {
			onPrepare();
			
			// A missing optional argument is passed on as null. Any type not listed here,
			// including the default, falls back to synchronize.
			switch (taskType) {
				case DataDaemonTaskResult.TASK_ATTS_DOWN:
					String dataId = taskParams.length > 1 ? taskParams[1].toString() : null;
					String name = taskParams.length > 2 ? taskParams[2].toString() : null;
					syncer.requestAttachment(dataId, name);
					break;
				case 1024:
					String zeroDate = null;
					if (taskParams.length > 1) {
						zeroDate = taskParams[1].toString();
					}
					syncer.isItemExisting(zeroDate);
					break;
				case 4096:
					dataId = taskParams.length > 1 ? taskParams[1].toString() : null;
					syncer.syncItem(dataId);
					break;
				case DataDaemonTaskResult.TASK_META_LAST:
					syncer.fetchLastMetaData();
					break;
				case 65536:
					int number = 0;
					if (taskParams.length > 1) {
						try {
							number = Integer.parseInt(taskParams[1].toString());
						} catch (NumberFormatException e) {
							number = 0;
						}
					}
					syncer.synchronize();
					break;
				case DataDaemonTaskResult.TASK_DATA_SYNCWITHID:
					dataId = taskParams.length > 1 ? taskParams[1].toString() : null;
					syncer.syncDataWithId(dataId);
					break;
				default:
					syncer.synchronize();
			}
		} finally {
			// Runs whether the sync returns or throws, so the wrapper never stays installed after
			// this job and subclasses still get onFinish.
			syncer.setListener(callback);
			onFinish();
		}
		
		// The result is always null, so onPostExecute receives null; in this class, results reach
		// the caller only as progress updates.
		return null;
	}
	
    /**
     * Installed on the syncer during runSync. publishProgress queues each result for
     * onProgressUpdate on the UI thread instead of calling the listener from the worker thread.
     */
    class ProgressPublisher implements ResultCallback {

		public void onResult(DataDaemonTaskResult result) {
			publishProgress(result);
		}
    }

	/**
     * 调用此方法发布数据同步监听的消息。
     *
     * @param results
     *            the transfer result.
     */
    protected final void publishResults(DataDaemonTaskResult... results) {
        // Reached through onProgressUpdate, which only gets values after ProgressPublisher was
        // installed, and that happens only when callback is non-null.
        if (null != results) {
            for (DataDaemonTaskResult r : results) {
                callback.onResult(r);
            }
        }
    }
    
    /**
     * One pool of ten threads, shared by every instance and built when the class loads. A task
     * runs on it only if started with executeOnExecutor(executor, ...).
     */
    public static Executor executor = Executors.newFixedThreadPool(10);
}
