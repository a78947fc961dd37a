/*
 * Runs background data-sync, attachment-download and sync-by-id jobs for the app, keyed by
 * metadata or record, and relays each job's results to subscribed Messengers. The public post* and
 * cancel methods check their arguments on the caller's thread, then post a Runnable to the
 * inherited handler that sends a Message with what 2 (start or join) or what 3 (detach or cancel).
 * processMessage decodes those Messages and calls the start* and unsubscribe* helpers. Three
 * synchronized maps pair each running job with an ActiveTask holding its DataSyncTask and
 * listeners, and dataTasks caches one DatabaseSyncTask per metadata that all three kinds of job
 * share. Results return through TaskResultListener into dispatchResult, which fans them out to the
 * job's listeners and then to global listeners, and drops the map entry when a terminal code
 * arrives.
 */
package com.ixmelor.android.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.LocalDataRecord;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.db.LocalDataStore;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.LogUtil;
import com.ixmelor.android.util.ViewUtil;
import com.ixmelor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataSyncDaemonTaskService extends AbstractDaemonTaskService {

	/**
	 * Returned from every onBind, so in-process clients can cast it and call getService to reach
	 * this instance directly.
	 */
	private LocalBinder binder = new LocalBinder();

	protected class LocalBinder extends Binder {
		DataSyncDaemonTaskService getService() {
			return DataSyncDaemonTaskService.this;
		}
	}

	protected RememberedUserAgent agentManager;
	protected LocalDataStore dataStore;
	/**
	 * The one callback handed to every DatabaseSyncTask built in getDataTask, so every job's
	 * result flows into dispatchResult.
	 */
	private final ResultCallback resultListener = new TaskResultListener();

	/**
	 * Listeners that receive every result of every kind. Messenger equality compares the
	 * underlying binder, so wrapping the same Handler twice yields one entry.
	 */
	protected Set<Messenger> globalMessengers = Collections
			.synchronizedSet(new LinkedHashSet<Messenger>());

	/**
	 * One DatabaseSyncTask per metadata, reused by full sync, attachment download and sync-by-id
	 * jobs. Entries are never removed here.
	 */
	protected ConcurrentHashMap<LocalDataMeta, DatabaseSyncTask> dataTasks = new ConcurrentHashMap<LocalDataMeta, DatabaseSyncTask>(
			3);

	/**
	 * Keys are the metadata returned by dataStore.loadMeta in startDataSync, not necessarily the
	 * instance the caller passed.
	 */
	protected Map<LocalDataMeta, ActiveTask> dataSyncTasks = Collections
			.synchronizedMap(new LinkedHashMap<LocalDataMeta, ActiveTask>());

	/**
	 * Keys are built by getAttachmentMetaData(dataId, attachmentName), so lookups must rebuild the
	 * key the same way.
	 */
	protected Map<LocalDataRecord, ActiveTask> attachmentTasks = Collections
			.synchronizedMap(new LinkedHashMap<LocalDataRecord, ActiveTask>());

	/**
	 * Keys use "__any_data_atts__" as the attachment name. In dispatchResult only
	 * CompleteSynchronizationWithId removes an entry.
	 */
	protected Map<LocalDataRecord, ActiveTask> attachmentIdTasks = Collections
			.synchronizedMap(new LinkedHashMap<LocalDataRecord, ActiveTask>());

	@Override
	public void onCreate() {
		super.onCreate();
		// Both collaborators are assigned only here, so the start* methods would hit null if
		// called before onCreate.
		this.agentManager = RememberedUserAgent.getInstance(this);
		this.dataStore = LocalDataStore.getInstance(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Copies the keys first rather than cancelling while walking the live key set. Each
	 * cancelDataSync only posts a message, so entries leave dataSyncTasks later, when that message
	 * is processed.
	 */
	protected void cancelAll() {
		ArrayList<LocalDataMeta> tasks = new ArrayList<LocalDataMeta>(
				this.dataSyncTasks.size());
		for (LocalDataMeta meta : this.dataSyncTasks.keySet()) {
			tasks.add(meta);
		}
		for (int i = 0; i < tasks.size(); i++) {
			cancelDataSync(tasks.get(i));
		}
	}

	@Override
	public void onDestroy() {
		cancelAll();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed; the intent itself is not
		// inspected.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	/**
	 * Attaches a listener to attachment downloads that are already running; it never starts one.
	 * Replies go out at once on the calling thread through sendReply. "__any_data_id__" matches
	 * every record whose meta equals metadata; "__any_data_atts__" matches records of that meta
	 * whose name equals dataId. For example, dataId "__any_data_id__" with two running downloads
	 * of M adds the handler to both and sends two tasking replies. If nothing matches in either
	 * wildcard case, no reply is sent.
	 */
	public void subscribeAttachment(LocalDataMeta metadata, String dataId,
			String attachmentName, Handler handler) {
		Assert.notNull(metadata);
		Assert.notEmpty(dataId);
		Assert.notEmpty(attachmentName);
		Assert.notNull(handler);
		// The any-id wildcard is tested first, so it wins when both wildcards are given.
		boolean anyDataId = ViewUtil.deepEquals("__any_data_id__", dataId);
		boolean anyAttachments = ViewUtil.deepEquals("__any_data_atts__",
				attachmentName);
		Messenger fh = new Messenger(handler);
		if (anyDataId) {
			Set<LocalDataRecord> tasks = new LinkedHashSet<LocalDataRecord>();
			// Matches are collected before the lookups below, and a task can finish in between. In
			// that case get returns null and the no-task reply is sent instead.
			for (LocalDataRecord item : this.attachmentTasks.keySet()) {
				if (ViewUtil.deepEquals(item.getMeta(), metadata)) {
					tasks.add(item);
				}
			}
			for (LocalDataRecord meta : tasks) {
				ActiveTask at = attachmentTasks.get(meta);
				if (at != null) {
					at.addMessenger(fh);
					sendReply(fh, new DataDaemonTaskResult(metadata)
							.setAttachDownloadTasking(dataId, attachmentName));
				} else {
					sendReply(fh, new DataDaemonTaskResult(metadata)
							.setNoAttachDownTask(dataId, attachmentName));
				}
			}
		} else if (anyAttachments) {
			Set<LocalDataRecord> tasks = new LinkedHashSet<LocalDataRecord>();
			for (Map.Entry<LocalDataRecord, ActiveTask> e : this.attachmentTasks
					.entrySet()) {
				LocalDataRecord item = e.getKey();
				if (ViewUtil.deepEquals(item.getMeta(), metadata)
						&& ViewUtil.deepEquals(dataId, item.getName())) {
					tasks.add(item);
				}
			}
			for (LocalDataRecord meta : tasks) {
				ActiveTask at = attachmentTasks.get(meta);
				if (at != null) {
					at.addMessenger(fh);
					sendReply(fh, new DataDaemonTaskResult(metadata)
							.setAttachDownloadTasking(dataId, attachmentName));
				} else {
					sendReply(fh, new DataDaemonTaskResult(metadata)
							.setNoAttachDownTask(dataId, attachmentName));
				}
			}
		} else {
			// Exact case: the key is built the same way startAttachmentDownload builds it, so
			// equal arguments find the same entry.
			LocalDataRecord fileMeta = metadata.getAttachmentMetaData(dataId,
					attachmentName);
			if (this.attachmentTasks.containsKey(fileMeta)) {
				attachmentTasks.get(fileMeta).addMessenger(fh);
				sendReply(fh, new DataDaemonTaskResult(metadata)
						.setAttachDownloadTasking(dataId, attachmentName));
			} else {
				sendReply(fh, new DataDaemonTaskResult(metadata)
						.setNoAttachDownTask(dataId, attachmentName));
			}
		}
	}

	/**
	 * Joins a running full sync without starting one. The reply is queued through postReply, so it
	 * arrives with what 64 after pending handler work.
	 */
	public void subscribeDataSync(LocalDataMeta metaData, Handler handler) {
		Assert.notNull(metaData);
		Assert.notNull(handler);
		Messenger fh = new Messenger(handler);
		if (this.dataSyncTasks.containsKey(metaData)) {
			ActiveTask task = this.dataSyncTasks.get(metaData);
			task.addMessenger(new Messenger(handler));
			postReply(fh, new DataDaemonTaskResult(metaData)
					.setDataSyncTasking(metaData));
		} else {
			postReply(fh, new DataDaemonTaskResult(metaData)
					.setNoDataSyncTask());
		}
	}

	public void addGlobalListener(Handler handler) {
		Assert.notNull(handler);
		globalMessengers.add(new Messenger(handler));
	}

	/**
	 * Works with a fresh Messenger because Messenger equality compares the wrapped Handler's
	 * binder. Any other argument type is rejected.
	 */
	public void removeGlobalListener(Object handler) {
		Assert.notNull(handler);
		if (handler instanceof Handler) {
			globalMessengers.remove(new Messenger((Handler) handler));
		} else {
			throw new IllegalArgumentException("error handler");
		}
	}

	/**
	 * A non-Handler argument throws immediately on the caller's thread. The queued message carries
	 * only "__mta__", so processMessage routes it to startDataSync.
	 */
	public void postSubscribe(final LocalDataMeta metaData, final Object handler) {
		Assert.notNull(metaData);
		Assert.notNull(handler);
		if (handler instanceof Handler) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = DataSyncDaemonTaskService.this.handler
							.obtainMessage();
					msg.what = 2;
					Bundle data = new Bundle();
					data.putSerializable("__mta__", metaData);
					if (handler != null) {
						msg.replyTo = new Messenger((Handler) handler);
					}
					msg.setData(data);
					msg.sendToTarget();
				}
			});
		} else {
			throw new IllegalArgumentException("error handler");
		}
	}

	/**
	 * Setting both "__did__" and "__ats__" makes processMessage call startAttachmentDownload.
	 */
	public void postAttachmentSubscribe(final LocalDataMeta metaData,
			final String dataIdentity, final String attachmentName,
			final Handler handler) {
		Assert.notNull(metaData);
		Assert.notNull(handler);
		Assert.notEmpty(dataIdentity);
		Assert.notEmpty(attachmentName);
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = DataSyncDaemonTaskService.this.handler
						.obtainMessage();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putSerializable("__mta__", metaData);
				data.putSerializable("__did__", dataIdentity);
				data.putSerializable("__ats__", attachmentName);
				if (handler != null) {
					msg.replyTo = new Messenger(handler);
				}
				msg.setData(data);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Only "__did__" is set, so processMessage routes this to startAttachmentSyncById.
	 */
	public void postDataIdSubscribe(final LocalDataMeta metaData,
			final String dataIdentity, final Handler handler) {
		Assert.notNull(metaData);
		Assert.notNull(handler);
		Assert.notEmpty(dataIdentity);
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = DataSyncDaemonTaskService.this.handler
						.obtainMessage();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putSerializable("__mta__", metaData);
				data.putSerializable("__did__", dataIdentity);
				if (handler != null) {
					msg.replyTo = new Messenger(handler);
				}
				msg.setData(data);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Both wildcards are passed, and unsubscribeAttachments tests the any-id one first, so this
	 * affects every attachment download of metaData.
	 */
	public void postUnsubscribeAllAttachments(final LocalDataMeta metaData,
			final Handler handler) {
		postUnsubscribeAttachmentTask(metaData, "__any_data_id__",
				"__any_data_atts__", handler);
	}

	public void postUnsubscribeAttachmentTask(final LocalDataMeta metaData,
			final String dataIdentity, final String attachmentName,
			final Handler handler) {
		Assert.notNull(metaData);
		Assert.notEmpty(dataIdentity);
		Assert.notEmpty(attachmentName);
		LocalDataRecord fileMeta = metaData.getAttachmentMetaData(
				dataIdentity, attachmentName);
		// The existence check runs on the caller's thread; for an exact key with no running task,
		// nothing is posted. Wildcards always post because their matches are resolved later.
		if (this.attachmentTasks.containsKey(fileMeta)
				|| ViewUtil.deepEquals(dataIdentity, "__any_data_id__")
				|| ViewUtil.deepEquals(attachmentName, "__any_data_atts__")) {
			// The Runnable jumps the queue, but the what-3 message it sends is enqueued normally
			// behind already-queued messages.
			this.handler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					Message msg = DataSyncDaemonTaskService.this.handler
							.obtainMessage();
					msg.what = 3;
					if (handler != null) {
						msg.replyTo = new Messenger((Handler) handler);
					}
					Bundle data = new Bundle();
					data.putSerializable("__mta__", metaData);
					data.putSerializable("__did__", dataIdentity);
					data.putSerializable("__ats__", attachmentName);
					msg.setData(data);
					msg.sendToTarget();
				}
			});
		}
	}

	/**
	 * Passing no handler means the what-3 message has no replyTo, so unsubscribeDataSync cancels
	 * the task and removes the entry instead of detaching one listener.
	 */
	public void cancelDataSync(final LocalDataMeta metaData) {
		postUnsubscribeDataSync(metaData, null);
	}

	public void postUnsubscribeDataSync(final LocalDataMeta metaData,
			final Object handler) {
		Assert.notNull(metaData);
		// Null is allowed here, unlike the other post methods, because cancelDataSync relies on
		// it.
		if (handler != null && !(handler instanceof Handler)) {
			throw new IllegalArgumentException("error handler");
		}
		// No message is posted when no sync is registered for metaData at call time.
		if (this.dataSyncTasks.containsKey(metaData)) {
			this.handler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					Message msg = DataSyncDaemonTaskService.this.handler
							.obtainMessage();
					msg.what = 3;
					if (handler != null) {
						msg.replyTo = new Messenger((Handler) handler);
					}
					Bundle data = new Bundle();
					data.putSerializable("__mta__", metaData);
					msg.setData(data);
					msg.sendToTarget();
				}
			});
		}
	}

	// A null messenger cancels the matching tasks; otherwise only the messenger is detached.
	private void unsubscribeAttachments(LocalDataMeta metaData, Messenger h,
			String dataIdentity, String attachmentName) {
		boolean anyDataId = ViewUtil.deepEquals(dataIdentity,
				"__any_data_id__");
		boolean anyAttachments = ViewUtil.deepEquals(attachmentName,
				"__any_data_atts__");
		ActiveTask at;
		// Same matching rules as subscribeAttachment. With a null messenger each match is
		// cancelled and removed, so later results for that record find no ActiveTask and reach
		// only global listeners.
		if (anyDataId) {
			Set<LocalDataRecord> tasks = new LinkedHashSet<LocalDataRecord>();
			for (LocalDataRecord item : this.attachmentTasks.keySet()) {
				if (ViewUtil.deepEquals(item.getMeta(), metaData)) {
					tasks.add(item);
				}
			}
			for (LocalDataRecord meta : tasks) {
				at = this.attachmentTasks.get(meta);
				if (at != null) {
					if (h != null) {
						at.removeMessenger(h);
					} else {
						at.task.cancel(true);
						this.attachmentTasks.remove(meta);
					}
				}
			}
		} else if (anyAttachments) {
			Set<LocalDataRecord> tasks = new LinkedHashSet<LocalDataRecord>();
			for (Map.Entry<LocalDataRecord, ActiveTask> e : this.attachmentTasks
					.entrySet()) {
				LocalDataRecord item = e.getKey();
				if (ViewUtil.deepEquals(item.getMeta(), metaData)
						&& ViewUtil.deepEquals(dataIdentity, item.getName())) {
					tasks.add(item);
				}
			}
			for (LocalDataRecord meta : tasks) {
				at = this.attachmentTasks.get(meta);
				if (at != null) {
					if (h != null) {
						at.removeMessenger(h);
					} else {
						at.task.cancel(true);
						this.attachmentTasks.remove(meta);
					}
				}
			}
		} else {
			// Exact key; a messenger that was never attached is left alone.
			LocalDataRecord fileMeta = metaData.getAttachmentMetaData(
					dataIdentity, attachmentName);
			at = this.attachmentTasks.get(fileMeta);
			if (at != null) {
				if (h != null) {
					if (at.messengers.contains(h)) {
						at.removeMessenger(h);
					}
				} else {
					at.task.cancel(true);
					this.attachmentTasks.remove(fileMeta);
				}
			}
		}
	}

	/**
	 * Same rule as for attachments: a non-null messenger is detached and the task keeps running,
	 * while a null one cancels the task and removes the entry.
	 */
	private void unsubscribeDataSync(LocalDataMeta metaData, Messenger h) {
		ActiveTask at = this.dataSyncTasks.get(metaData);
		if (at != null) {
			if (h != null) {
				if (at.messengers.contains(h)) {
					at.removeMessenger(h);
				}
			} else {
				at.task.cancel(true);
				this.dataSyncTasks.remove(metaData);
			}
		}
	}

	private void startAttachmentDownload(LocalDataMeta metaData, Messenger h,
			String dataIdentity, String attachmentName) {
		// When no user is logged in, nothing starts; the caller gets an error result only if it
		// supplied a messenger.
		if (!agentManager.isLoggedIn()) {
			if (h != null) {
				sendReply(
						h,
						new DataDaemonTaskResult(metaData)
								.setErrorAttachmentDownload(
										dataIdentity,
										attachmentName,
										new AgentSecurityException("无用户登陆")));
			}
			return;
		}
		LocalDataRecord fileMeta = metaData.getAttachmentMetaData(dataIdentity,
				attachmentName);
		// The tasking reply is sent before the task exists and whether this call creates or joins
		// it.
		if (h != null) {
			sendReply(h, new DataDaemonTaskResult(metaData)
					.setAttachDownloadTasking(dataIdentity, attachmentName));
		}
		// A synchronizedMap locks on itself, so this block makes the check-then-put atomic against
		// every other use of the map's methods. Two requests for the same record therefore share
		// one DataSyncTask.
		synchronized (this.attachmentTasks) {
			ActiveTask at;
			if (this.attachmentTasks.containsKey(fileMeta)) {
				at = this.attachmentTasks.get(fileMeta);
			} else {
				at = new ActiveTask();
				this.attachmentTasks.put(fileMeta, at);
				DatabaseSyncTask dt = getDataTask(metaData);
				at.task = new DataSyncTask(dt, this);
				// The job starts as soon as it is registered, on DataSyncTask.executor, with the
				// task type, data id and attachment name as parameters.
				at.task.executeOnExecutor(DataSyncTask.executor, DataDaemonTaskResult.TASK_ATTS_DOWN,
						dataIdentity, attachmentName);
			}
			// addMessenger ignores null, so a request without replyTo still starts the job, with
			// no task-specific listener.
			at.addMessenger(h);
		}
	}

	/**
	 * Mirrors startAttachmentDownload but uses attachmentIdTasks, the "__any_data_atts__" name in
	 * both the key and the replies, and the TASK_DATA_SYNCWITHID job type.
	 */
	private void startAttachmentSyncById(LocalDataMeta metaData, Messenger h,
			String dataIdentity) {
		if (!agentManager.isLoggedIn()) {
			if (h != null) {
				sendReply(
						h,
						new DataDaemonTaskResult(metaData)
								.setErrorAttachmentDownload(
										dataIdentity,
										"__any_data_atts__",
										new AgentSecurityException("无用户登陆")));
			}
			return;
		}
		LocalDataRecord fileMeta = metaData.getAttachmentMetaData(dataIdentity,
				"__any_data_atts__");
		if (h != null) {
			sendReply(
					h,
					new DataDaemonTaskResult(metaData)
							.setAttachDownloadTasking(dataIdentity,
									"__any_data_atts__"));
		}
		synchronized (this.attachmentIdTasks) {
			ActiveTask at;
			if (this.attachmentIdTasks.containsKey(fileMeta)) {
				at = this.attachmentIdTasks.get(fileMeta);
			} else {
				at = new ActiveTask();
				this.attachmentIdTasks.put(fileMeta, at);
				DatabaseSyncTask dt = getDataTask(metaData);
				at.task = new DataSyncTask(dt, this);
				at.task.executeOnExecutor(DataSyncTask.executor, DataDaemonTaskResult.TASK_DATA_SYNCWITHID,
						dataIdentity);
			}
			at.addMessenger(h);
		}
	}

	private void startDataSync(final LocalDataMeta metaData,
			final Messenger messenger) {
		if (!agentManager.isLoggedIn()) {
			if (messenger != null) {
				postReply(
						messenger,
						new DataDaemonTaskResult(metaData)
								.setE(new AgentSecurityException("无用户登陆")));
			}
			return;
		}
		// The loaded metadata becomes both the map key and the reply payload. A later lookup with
		// the caller's instance finds the entry only if it equals this loaded one.
		LocalDataMeta mdt = this.dataStore.loadMeta(metaData);
		if (messenger != null) {
			// Data-sync replies go through postReply (what 64), while attachment and by-id replies
			// use sendReply (what 256), so receivers can tell them apart by what.
			postReply(messenger, new DataDaemonTaskResult(mdt)
					.setDataSyncTasking(mdt));
		}
		synchronized (this.dataSyncTasks) {
			ActiveTask at;
			if (this.dataSyncTasks.containsKey(mdt)) {
				at = this.dataSyncTasks.get(mdt);
			} else {
				at = new ActiveTask();
				this.dataSyncTasks.put(mdt, at);
				DatabaseSyncTask dt = getDataTask(mdt);
				at.task = new DataSyncTask(dt, this);
				// A full sync is started with no parameters, unlike the attachment and by-id jobs.
				at.task.executeOnExecutor(DataSyncTask.executor);
			}
			at.addMessenger(messenger);
		}
	}

	/**
	 * putIfAbsent settles races: if two threads build a task for the same metadata at once, the
	 * loser's instance is dropped and both get the stored one.
	 */
	protected DatabaseSyncTask getDataTask(LocalDataMeta metaData) {
		DatabaseSyncTask task = this.dataTasks.get(metaData);
		if (task == null) {
			task = new DatabaseSyncTask(this, metaData, resultListener);
			DatabaseSyncTask exist = this.dataTasks.putIfAbsent(metaData, task);
			if (exist != null) {
				task = exist;
			}
		}
		return task;
	}

	// 2 starts or joins a task, 3 detaches from or cancels one
	@Override
	protected void processMessage(Message msg) {
		boolean success = false;
		switch (msg.what) {
		case 2:
			Bundle req = msg.getData();
			if (req != null) {
				Messenger messenger = msg.replyTo;
				LocalDataMeta metaData = (LocalDataMeta) req
						.getSerializable("__mta__");
				if (metaData != null) {
					String ident = req.getString("__did__");
					String atts = req.getString("__ats__");
					// Routing for what 2: an id without a name goes to sync-by-id, an id with a
					// name goes to download, and anything else goes to full sync. For example, a
					// bundle with "__ats__" but no "__did__" starts a full sync.
					if (StringUtils.hasText(ident) && !StringUtils.hasText(atts)) {
						startAttachmentSyncById(metaData, messenger, ident);
						success = true;
					} else if (StringUtils.hasText(ident)
							&& StringUtils.hasText(atts)) {
						startAttachmentDownload(metaData, messenger, ident,
								atts);
						success = true;
					} else {
						startDataSync(metaData, messenger);
						success = true;
					}
				}
			}
			break;
		case 3:
			Bundle req1 = msg.getData();
			if (req1 != null) {
				Messenger messenger = msg.replyTo;
				LocalDataMeta metaData = (LocalDataMeta) req1
						.getSerializable("__mta__");
				if (metaData != null) {
					String ident = req1.getString("__did__");
					String atts = req1.getString("__ats__");
					// Routing for what 3: both fields are needed for the attachment path. A bundle
					// carrying only "__did__" is handled as a data-sync unsubscribe.
					if (StringUtils.hasText(ident) && StringUtils.hasText(atts)) {
						unsubscribeAttachments(metaData, messenger,
								ident, atts);
						success = true;
					} else {
						unsubscribeDataSync(metaData, messenger);
						success = true;
					}
				}
			}
			break;
		default:
			break;
		}
		// success stays false for an unknown what, a missing bundle or missing metadata; such
		// messages are only logged, and only in debug builds.
		if (!success && LogUtil.isDebugLoggable()) {
			LogUtil.d("error msg:" + msg.toString());
		}
	}

	/**
	 * Sends on the calling thread. A RemoteException is swallowed after optional debug logging,
	 * and the messenger is not removed from any set.
	 */
	private void sendReply(Messenger messenger, DataDaemonTaskResult result) {
		Assert.notNull(messenger);
		Assert.notNull(result);
		Message msg = Message.obtain();
		msg.what = 256;
		Bundle data = new Bundle();
		data.putSerializable("__rlt__", result);
		msg.setData(data);
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			if (LogUtil.isDebugLoggable()) {
				logError(e.getMessage(), e);
			}
		}
	}

	/**
	 * Defers the send to the handler, so the reply follows any work already queued there. Failures
	 * are handled the same way as in sendReply.
	 */
	private void postReply(final Messenger messenger,
			final DataDaemonTaskResult result) {
		Assert.notNull(messenger);
		Assert.notNull(result);
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 64;
				Bundle data = new Bundle();
				data.putSerializable("__rlt__", result);
				msg.setData(data);
				try {
					messenger.send(msg);
				} catch (RemoteException e) {
					if (LogUtil.isDebugLoggable()) {
						logError(e.getMessage(), e);
					}
				}
			}
		});
	}

	protected void dispatchResult(LocalDataMeta metaData,
			final DataDaemonTaskResult result) {
		logMessage("onDataSyncProgressUpdate()");
		// Records who already received this result, so a global listener that is also subscribed
		// to the task gets it once, not twice.
		Set<Messenger> sents = new LinkedHashSet<Messenger>();
		if (result.isDataSyncTaskResult()) {
			ActiveTask at = dataSyncTasks.get(metaData);
			if (at != null) {
				for (Messenger messenger : at.getMessengers()) {
					postReply(messenger, result);
					sents.add(messenger);
				}
				// Only these terminal codes drop the entry, and only after delivery; progress
				// results leave it in place for further updates.
				switch (result.getResultCode()) {
				case DataDaemonTaskResult.ErrorSynchronization:
				case DataDaemonTaskResult.CompleteSynchronization:
				case DataDaemonTaskResult.CancelSynchronization:
					dataSyncTasks.remove(metaData);
					break;
				}
			}
			if (globalMessengers.size() > 0) {
				for (Messenger messenger : globalMessengers) {
					if (!sents.contains(messenger)) {
						postReply(messenger, result);
					}
				}
			}
		} else if (result.isAttachDownloadTaskResult()) {
			// Rebuilds the record key from the result's data identity and attachment name, which
			// must match the key startAttachmentDownload built from the same metadata.
			LocalDataRecord fileMeta = metaData.getAttachmentMetaData(
					result.getDataIdentity(), result.getAttachmentName());
			ActiveTask at = attachmentTasks.get(fileMeta);
			if (at != null) {
				for (Messenger messenger : at.getMessengers()) {
					sendReply(messenger, result);
					sents.add(messenger);
				}
				switch (result.getResultCode()) {
				case DataDaemonTaskResult.ErrorAttachmentDownload:
				case DataDaemonTaskResult.CompleteAttachmentDownload:
				case DataDaemonTaskResult.CancelAttachmentDownload:
					attachmentTasks.remove(fileMeta);
					break;
				}
			}
			if (globalMessengers.size() > 0) {
				for (Messenger messenger : globalMessengers) {
					if (!sents.contains(messenger)) {
						sendReply(messenger, result);
					}
				}
			}
		} else if (result.isDataSyncWithIdTaskResult()) {
			LocalDataRecord fileMeta = metaData.getAttachmentMetaData(
					result.getDataIdentity(), "__any_data_atts__");
			ActiveTask at = attachmentIdTasks.get(fileMeta);
			if (at != null) {
				for (Messenger messenger : at.getMessengers()) {
					sendReply(messenger, result);
					sents.add(messenger);
				}
				// The by-id entry is removed only on completion; other codes keep it and its
				// listeners.
				switch (result.getResultCode()) {
				case DataDaemonTaskResult.CompleteSynchronizationWithId:
					attachmentIdTasks.remove(fileMeta);
					break;
				}
			}
			if (globalMessengers.size() > 0) {
				for (Messenger messenger : globalMessengers) {
					if (!sents.contains(messenger)) {
						sendReply(messenger, result);
					}
				}
			}
		} else {
			// A result of unknown kind is logged and delivered to nobody.
			LogUtil.e("error result:" + result.toString());
		}
	}

	protected class TaskResultListener implements ResultCallback {
		@Override
		public void onResult(DataDaemonTaskResult result) {
			dispatchResult(result.getMetaData(), result);
		}
	}

	/**
	 * Pairs one running DataSyncTask with its listeners. task is set once, right after creation
	 * inside the owning map's lock, and the listener set is guarded by this instance's monitor.
	 */
	protected static class ActiveTask {
		DataSyncTask task;
		Set<Messenger> messengers = new LinkedHashSet<Messenger>(1);

		void addMessenger(Messenger h) {
			if (h == null) {
				return;
			}
			synchronized (this) {
				if (!messengers.contains(h)) {
					messengers.add(h);
				}
			}
		}

		/**
		 * Returns a copy, so callers can send to each listener without holding the lock or racing
		 * with add and remove.
		 */
		Set<Messenger> getMessengers() {
			synchronized (this) {
				return new HashSet<Messenger>(messengers);
			}
		}

		void removeMessenger(Messenger h) {
			synchronized (this) {
				messengers.remove(h);
			}
		}
	}
}
