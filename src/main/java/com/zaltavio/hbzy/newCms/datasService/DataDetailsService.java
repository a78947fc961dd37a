/*
 * Runs background fetches of document details and attachments, and passes their progress to client
 * Handlers. Clients bind in-process and call getService. They then call requestDetails or
 * requestAttachment. Each document id, or each group and item pair, gets one FetchTask and one
 * Subscription that holds every Messenger waiting on that task. Each task reports to
 * ResultDispatcher, which finds the Subscription again from the ids carried in the TaskResult and
 * forwards the result to a copy of its messengers. On completion or error, ResultDispatcher drops
 * the entry. The cancel methods either detach one listener or stop the task for everyone.
 */
package com.zaltavio.hbzy.newCms.datasService;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.daemon.AbstractDaemonTaskService;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DataDetailsService extends AbstractDaemonTaskService {

    private Binder binder = new LocalBinder();
    /**
     * Keyed by document id; an entry lives from the first request until its task reports
     * completion or error, or until cancelDetails is called with a null listener.
     */
    private Map<String, Subscription> detailsSubscriptions = Collections.synchronizedMap(new LinkedHashMap<String, Subscription>());
    /**
     * Keyed by group and item id, with the same lifetime as detailsSubscriptions.
     */
    private Map<TaskKey, Subscription> attachmentSubscriptions = Collections.synchronizedMap(new LinkedHashMap<TaskKey, Subscription>());
    /**
     * The one listener given to every NewsDownloader created here, so all tasks report to the same
     * routing code.
     */
    private ResultDispatcher dispatcher = new ResultDispatcher();
    private NewsDownloader source;


    @Override
    public IBinder onBind(Intent arg) {
        return binder;
    }

    protected class LocalBinder extends Binder {
        DataDetailsService getService() {
            return DataDetailsService.this;
        }
    }


    @Override
    protected void processMessage(Message msg) {
    }

    /**
     * Joins the running details fetch for this id, or starts one. Only the caller that starts the
     * task receives START; a later caller for the same id is added silently and gets only the
     * remaining results.
     */
    @SuppressLint("NewApi")
    public void requestDetails(String id, String url, Handler listener) {

        Messenger ml = new Messenger(listener);
        Subscription requester = detailsSubscriptions.get(id);

        if (requester == null) {
            requester = new Subscription();
            FetchTask task = new FetchTask(createSource());
            requester.task = task;
            // executeOnExecutor exists from API 11 and runs the task on the shared thread pool, so
            // several fetches can proceed side by side.
            if(Build.VERSION.SDK_INT>=11)
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TaskResult.TASK_GET_DETAILS, id, url);
            }
            else {
                task.execute(TaskResult.TASK_GET_DETAILS, id, url);
            }

            detailsSubscriptions.put(id, requester);
            sendResult(ml, new TaskResult().setStartGetDeatilsTask());
        }
        // A Messenger that wraps the same Handler compares equal, so a repeat call adds no
        // duplicate.
        requester.addMessenger(ml);
    }

    /**
     * With a listener, only that listener is detached and the task keeps running; with null, the
     * task is interrupted and the entry removed, so any later results are dropped.
     */
    public void cancelDetails(String id, Handler listener) {
        Subscription requester = detailsSubscriptions.get(id);
        if (requester != null) {
            if (listener != null) {
                Messenger ml = new Messenger(listener);
                if (requester.messengers.contains(ml)) requester.removeMessenger(ml);
            } else {
                requester.task.cancel(true);
                detailsSubscriptions.remove(id);
            }
        }
    }

    public void cancelAttachment(String id, String itemId, Handler listener) {
        TaskKey tk = new TaskKey(id, itemId);
        synchronized (attachmentSubscriptions) {
            Subscription requester = attachmentSubscriptions.get(tk);
            if (requester != null) {
                if (listener != null) {
                    Messenger ml = new Messenger(listener);
                    if (requester.messengers.contains(ml)) requester.removeMessenger(ml);
                } else {
                    requester.task.cancel(true);
                    attachmentSubscriptions.remove(tk);
                }
            }
        }

    }

    /**
     * If no download is running for this pair, nothing is added and no START is sent.
     */
    public void joinAttachment(String id, String itemId, Handler listener) {
        TaskKey tk = new TaskKey(id, itemId);
        Subscription requester = attachmentSubscriptions.get(tk);
        if (requester != null) {
            Messenger ml = new Messenger(listener);
            requester.addMessenger(ml);
            sendResult(ml, new TaskResult().setStartGetAttachmentTask());
        }

    }

    /**
     * Every caller receives START at once, even one joining a running download. The lookup,
     * creation and put all happen under the map lock, so two simultaneous calls cannot start two
     * tasks.
     */
    @SuppressLint("NewApi")
    public void requestAttachment(LocalDataMeta meta, String groupId, String itemId, String id, String url,
                                  Handler listener) {
        Messenger ml = new Messenger(listener);
        sendResult(ml, new TaskResult().setStartGetAttachmentTask());
        // Results reach these listeners only if the downloader reports groupId as paper id and
        // itemId as content id, because the dispatcher rebuilds the key from those fields.
        TaskKey tk = new TaskKey(groupId, itemId);
        synchronized (attachmentSubscriptions) {
            Subscription requester = attachmentSubscriptions.get(tk);
            if (requester == null) {
                requester = new Subscription();
                FetchTask task = new FetchTask(createSource(meta));
                requester.task = task;
                if(Build.VERSION.SDK_INT>=11)
                {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TaskResult.TASK_GET_ATTACHMENT, url, groupId, itemId, id);
                }
                else {
                    task.execute(TaskResult.TASK_GET_ATTACHMENT, url, groupId, itemId, id);
                }

                attachmentSubscriptions.put(tk, requester);
            }
            requester.addMessenger(ml);
        }

    }

    /**
     * Called from FetchTask.onProgressUpdate on the main thread. Bit 16 marks attachment codes and
     * bit 8 marks details codes, so COMPLETE_TASK and ERROR_TASK (0 and 1) match neither branch
     * and are ignored.
     */
    class ResultDispatcher implements TaskListener {

        @Override
        public void onResult(TaskResult progress) {
            int resultCode = progress.getResultCode();
            if (TaskResult.isGetAttachmentTask(resultCode)) {
                String id = progress.getId();
                String itemId = progress.getContentId();
                TaskKey tk = new TaskKey(id, itemId);
                Subscription requester = attachmentSubscriptions.get(tk);
                if (requester != null) {
                    // Iterates a copy, so listeners added or removed meanwhile cannot disturb the
                    // loop.
                    for (Messenger ml : requester.getMessengers()) {
                        sendResult(ml, progress);
                    }

                    // Progress, start and cancel codes keep the entry; completion or error removes
                    // it after every listener has received that final result.
                    switch (resultCode) {
                        case TaskResult.COMPLETE_GET_ATTACHMENT_TASK:
                        case TaskResult.ERROR_GET_ATTACHMENT_TASK:
                            attachmentSubscriptions.remove(tk);
                            break;
                    }
                }
            } else if (TaskResult.isGetDetailsTask(resultCode)) {
                String id = progress.getId();
                Subscription requester = detailsSubscriptions.get(id);
                if (requester != null) {
                    for (Messenger ml : requester.getMessengers()) {
                        sendResult(ml, progress);
                    }

                    switch (resultCode) {
                        case TaskResult.COMPLETE_GET_DETAILS_TASK:
                        case TaskResult.ERROR_GET_DETAILS_TASK:
                            detailsSubscriptions.remove(id);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Pairs one task with the Messengers waiting on it; the set is guarded by the Subscription's
     * own lock.
     */
    protected static class Subscription {
        FetchTask task;
        Set<Messenger> messengers = new LinkedHashSet<Messenger>(1);

        void addMessenger(Messenger m) {
            if (m == null) return;
            synchronized (this) {
                if (!messengers.contains(m)) messengers.add(m);
            }
        }

        Set<Messenger> getMessengers() {
            synchronized (this) {
                return new HashSet<Messenger>(messengers);
            }
        }

        void removeMessenger(Messenger m) {
            synchronized (this) {
                messengers.remove(m);
            }
        }
    }

    /**
     * Creates a new downloader per task, wired to the shared dispatcher; the overload that takes
     * meta passes it on for attachment fetches.
     */
    private NewsDownloader createSource() {

        source = new NewsDownloader(this, dispatcher);
        return source;
    }

    private NewsDownloader createSource(LocalDataMeta meta) {

        source = new NewsDownloader(this, dispatcher, meta);
        return source;
    }

    /**
     * The receiver must read the result from this fixed Bundle key. A RemoteException is printed
     * and swallowed, so one dead receiver does not stop delivery to the rest.
     */
    protected void sendResult(Messenger messenger, TaskResult result) {
        Message m = Message.obtain();
        Bundle d = new Bundle();
        d.putSerializable("DataDetailsService.listener_result", result);
        m.setData(d);
        try {
            messenger.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
