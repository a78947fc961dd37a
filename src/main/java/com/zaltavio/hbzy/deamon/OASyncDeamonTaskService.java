/*
 * Background service that merges identical OA data requests into one running task. submitTask
 * posts a message with code 2 that carries an OATaskMeta and a reply Messenger to the inherited
 * handler. processMessage then finds or creates a TaskRecord keyed by that meta, starts a
 * DeamonAsyncTask on the shared executor only when the key is new, and registers the client. When
 * the task reports through ResultDispatcher, the key is rebuilt from the result, each registered
 * client receives the result under "oa_result", and the record is removed. activeTasks is shared
 * by both paths.
 */
package com.zaltavio.hbzy.deamon;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ixmelor.android.daemon.AbstractDaemonTaskService;
import com.ixmelor.android.util.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class OASyncDeamonTaskService extends AbstractDaemonTaskService {
    /**
     * The map is synchronized, but the containsKey/put sequence still takes the map's own lock so
     * two equal requests cannot both create a task.
     */
    protected Map<OATaskMeta, TaskRecord> activeTasks = Collections.synchronizedMap(new LinkedHashMap<OATaskMeta, TaskRecord>());
    public int taskCount = 0;

    private ResultCallback dispatcher = new ResultDispatcher();

    private LocalBinder binder = new LocalBinder();

    @Override
    protected void processMessage(Message msg) {
        switch (msg.what) {
            case 2:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    Messenger replyTo = msg.replyTo;
                    // OATaskMeta equality uses dataId, dataId2 and taskType, so requests differing
                    // only in from, fileName or params share one running task.
                    OATaskMeta taskMeta = (OATaskMeta) bundle.getSerializable("oa_taskmeta");
                    TaskRecord taskRecord = null;
                    synchronized (activeTasks) {
                        if (activeTasks.containsKey(taskMeta)) {
                            taskRecord = activeTasks.get(taskMeta);
                        } else {
                            taskRecord = new TaskRecord();
                            activeTasks.put(taskMeta, taskRecord);
                            taskRecord.task = new DeamonAsyncTask(dispatcher, this);
                            int taskType = taskMeta.getTaskType();
                            // The argument list depends on the type: item-style fetches pass from,
                            // dataId and dataId2; history and signature drop dataId2; files add
                            // fileName; account tasks pass params or nothing. A type outside these
                            // branches gets a record and an unexecuted task.
                            if (OADeamonTaskResult.TASK_GET_WORKITEM == taskType || OADeamonTaskResult.TASK_GET_PATICIPANT == taskType || OADeamonTaskResult.TASK_GET_NEXTBRACHER == taskType || OADeamonTaskResult.TASK_GET_COLUMNDETAIL == taskType) {
                                taskRecord.task.executeOnExecutor(DeamonAsyncTask.executor, taskType, taskMeta.getFrom(), taskMeta.getDataId(), taskMeta.getDataId2());
                            } else if(OADeamonTaskResult.TASK_GET_HISTORY ==  taskType || OADeamonTaskResult.TASK_GET_SIGNATURE == taskType) {
                                taskRecord.task.executeOnExecutor(DeamonAsyncTask.executor, taskType, taskMeta.getFrom(), taskMeta.getDataId());
                            } else if(OADeamonTaskResult.TASK_GET_FILE == taskType) {
                                taskRecord.task.executeOnExecutor(DeamonAsyncTask.executor, taskType, taskMeta.getFrom(), taskMeta.getDataId(), taskMeta.getDataId2(), taskMeta.getFileName()) ;
                            } else if(OADeamonTaskResult.TASK_CHANGEPASSWORD == taskType) {
                                taskRecord.task.executeOnExecutor(DeamonAsyncTask.executor, taskType, taskMeta.getParams()) ;
                            } else if(OADeamonTaskResult.TASK_UPDATE_USERINFO == taskType){
                                taskRecord.task.executeOnExecutor(DeamonAsyncTask.executor, taskType, taskMeta.getParams());
                            } else if(OADeamonTaskResult.TASK_GET_USERINFO == taskType){
                                taskRecord.task.executeOnExecutor(DeamonAsyncTask.executor, taskType);
                            }
                        }
                        // This runs for new and existing records alike, so a repeated request
                        // joins the task already in flight.
                        taskRecord.addClient(replyTo);
                    }
                }
                break;
            default:
                break;
        }
        // In debug builds every message is logged, whether or not it was handled.
        if (LogUtil.isDebugLoggable()) LogUtil.d("error msg:" + msg.toString());
    }

    protected class LocalBinder extends Binder {
        /**
         * In-process callers reach the service through this binder to call submitTask.
         */
        OASyncDeamonTaskService getService() {
            return OASyncDeamonTaskService.this;
        }
    }

    protected class ResultDispatcher implements ResultCallback {

        @Override
        public void onResult(OADeamonTaskResult result) {
            int taskType = result.getTaskType();
            OATaskMeta taskMeta = null;
            switch (taskType) {
                case OADeamonTaskResult.TASK_GET_WORKITEM:
                case OADeamonTaskResult.TASK_GET_PATICIPANT:
                case OADeamonTaskResult.TASK_GET_HISTORY:
                case OADeamonTaskResult.TASK_GET_NEXTBRACHER:
                case OADeamonTaskResult.TASK_GET_SIGNATURE:
                case OADeamonTaskResult.TASK_GET_FILE:
                case OADeamonTaskResult.TASK_GET_COLUMNDETAIL:
                case OADeamonTaskResult.TASK_UPDATE_USERINFO:
                case OADeamonTaskResult.TASK_GET_USERINFO:
                case OADeamonTaskResult.TASK_CHANGEPASSWORD:
                    // Account tasks carry no data id, so their key is rebuilt as OATaskMeta(type,
                    // empty params) with null ids. This branch has no break and falls into
                    // default, which exits the switch. Example: a TASK_GET_FILE result with id "a"
                    // and id2 "b" becomes OATaskMeta("a", 0x1000, null, "b"), which equals the
                    // submitted meta with the same ids.
                    if(taskType == OADeamonTaskResult.TASK_UPDATE_USERINFO  || taskType == OADeamonTaskResult.TASK_GET_USERINFO  || taskType == OADeamonTaskResult.TASK_CHANGEPASSWORD) {
                        taskMeta = new OATaskMeta(taskType, new String[]{});
                    } else {
                        String dataId = result.getId();
                        String dataId2 = result.getId2();
                        taskMeta = new OATaskMeta(dataId, taskType, null, dataId2);
                        break;
                    }
                default:
                    break;
            }
            // For an unlisted task type taskMeta stays null, the lookup returns null, and no
            // client is notified.
            TaskRecord taskRecord = activeTasks.get(taskMeta);
            if (taskRecord != null) {
                // getClients returns a copy, so a client added during delivery does not disturb
                // this loop.
                Set<Messenger> clients = taskRecord.getClients();
                for (Messenger client : clients) {
                    Message replyMsg = Message.obtain();
                    Bundle replyBundle = new Bundle();
                    replyBundle.putSerializable("oa_result", result);
                    replyMsg.setData(replyBundle);
                    try {
                        client.send(replyMsg);
                    } catch (RemoteException remoteEx) {
                        // A failed send is logged only in debug builds, and delivery continues to
                        // the remaining clients.
                        if (LogUtil.isDebugLoggable()) logError(remoteEx.getMessage(), remoteEx);
                    }
                    // The record is removed during the first iteration; later iterations repeat a
                    // no-op removal while the copied set still reaches every client.
                    activeTasks.remove(taskMeta);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; super is not
        // called.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The message is built on the handler's thread. Wrapping replyHandler in a Messenger makes
     * results arrive on that handler's thread.
     */
    public void submitTask(final OATaskMeta taskMeta, final Handler replyHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("oa_taskmeta", taskMeta);
                msg.replyTo = new Messenger(replyHandler);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        });

    }

    /**
     * Pairs one task with the Messengers waiting for it; the record's own monitor guards the
     * client set.
     */
    protected static class TaskRecord {
        DeamonAsyncTask task;
        Set<Messenger> clients = new LinkedHashSet<Messenger>(1);

        void addClient(Messenger client) {
            // A null replyTo is skipped, so such a request starts or joins a task without
            // receiving a reply.
            if (client == null)
                return;
            synchronized (this) {
                if (!clients.contains(client))
                    clients.add(client);
            }
        }

        Set<Messenger> getClients() {
            synchronized (this) {
                // Returns a snapshot taken under the lock; as a HashSet it does not keep join
                // order.
                return new HashSet<Messenger>(clients);
            }
        }
    }
}
