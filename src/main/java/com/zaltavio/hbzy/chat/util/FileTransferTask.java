/*
 * Runs one chat file download per path on an AsyncTask and relays FileManager events to a listener
 * on the UI thread. start reuses a running task for the same path and only swaps its listener;
 * otherwise it launches a new task with type 16. In the background, executeTask replaces the
 * FileManager's listener with a ProgressForwarder, so each IMFileTaskResult passes through
 * publishProgress to onProgressUpdate. A task leaves the static registry when it finishes or is
 * cancelled.
 */
package com.zaltavio.hbzy.chat.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileTransferTask extends AsyncTask {

    private FileManager fileManager;
    private TaskResultListener listener;

    /**
     * Keyed by the filePath given to start; executeTask uses that value as the download URL and as
     * the removal key.
     */
    private static Map<String, FileTransferTask> tasks = Collections.synchronizedMap(new LinkedHashMap<String, FileTransferTask>());

    /**
     * filePath becomes the download URL and chatNo becomes the saved file name, because
     * executeTask calls downloadFile(uri, chatNo).
     */
    public static FileTransferTask start(String chatNo, String filePath, TaskResultListener listener, Context context) {
        FileTransferTask task = tasks.get(filePath);
        if (task != null) {
            task.setListener(listener);
            return task;
        } else {
            task = new FileTransferTask(listener, context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 16, chatNo, filePath);
            } else {
                task.execute(16, chatNo, filePath);
            }
            tasks.put(filePath, task);
        }
        return task;
    }

    /**
     * The listener is parked on the FileManager here, and executeTask later moves it into the
     * listener field.
     */
    private FileTransferTask(TaskResultListener listener, Context context) {
        fileManager = new FileManager(context);
        fileManager.setTaskListener(listener);
    }

    public void setListener(TaskResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return executeTask(params);
    }

    protected String executeTask(Object[] params) {
        // Results from the file manager are routed through publishProgress to the UI thread
        listener = fileManager.getTaskListener();
        // With no listener no forwarder is installed, so FileManager drops every event.
        if (listener != null) {
            fileManager.setTaskListener(new ProgressForwarder());
        }

        String key = null;
        int type = -1;
        if (params != null && params.length > 0) {
            type = Integer.parseInt(params[0].toString());
        }
        // Any other type puts the listener back on the FileManager and returns a null key.
        if (type == 16) {
            String chatNo = null;
            String uri = null;
            if (params.length > 1) {
                chatNo = (String) params[1];
            }
            if (params.length > 2) {
                uri = (String) params[2];
            }
            fileManager.downloadFile(uri, chatNo);
            key = uri;
        } else {
            fileManager.setTaskListener(listener);
        }
        return key;
    }

    @Override
    protected void onPostExecute(Object s) {
        removeTask((String) s);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The task is removed by value because onCancelled has no key.
        tasks.values().remove(this);
    }

    protected void removeTask(String key) {
        super.onPostExecute(key);
        tasks.remove(key);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The cast holds because ProgressForwarder passes an IMFileTaskResult array straight
        // through publishProgress.
        handleProgress((IMFileTaskResult[]) values);
    }

    protected void handleProgress(IMFileTaskResult... values) {
        if (!isCancelled() && values != null) {
            for (IMFileTaskResult item : values) {
                listener.onResult(item);
            }
        }
    }

    protected class ProgressForwarder implements TaskResultListener {
        @Override
        public void onResult(IMFileTaskResult result) {
            if (!isCancelled()) {
                publishProgress(new IMFileTaskResult[]{result});
            }
        }
    }

}
