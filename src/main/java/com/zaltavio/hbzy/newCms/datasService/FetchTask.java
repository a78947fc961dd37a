/*
 * Runs one NewsDownloader call on a background thread and relays its results to the main thread.
 * During the fetch, the downloader's listener is replaced by a ProgressForwarder, which turns each
 * result into publishProgress. onProgressUpdate then hands each result to the original listener on
 * the main thread.
 */
package com.zaltavio.hbzy.newCms.datasService;

import android.os.AsyncTask;

import com.ixmelor.android.daemon.Cancellable;

public class FetchTask extends AsyncTask
        implements Cancellable {

    private TaskListener listener;
    private NewsDownloader source;

    public FetchTask(NewsDownloader source) {
        this.source = source;
    }

    /**
     * args[0] chooses the job through its string form, so Integer 8 selects TASK_GET_DETAILS;
     * missing args default to details. The original listener is restored afterwards, and the task
     * always returns null.
     */
    protected TaskResult fetch(Object... args) {
        listener = source.getListener();
        source.setTask(this);
        if (listener != null) source.setListener(new ProgressForwarder());
        int which_doing = TaskResult.TASK_GET_DETAILS;
        if (args != null && args.length > 0)
            which_doing = Integer.parseInt(args[0].toString());

        switch (which_doing) {
            case TaskResult.TASK_GET_DETAILS:
                source.fetchDetails(args[1].toString(), args[2].toString());
                break;
            case TaskResult.TASK_GET_ATTACHMENT:
                source.downloadAttachment(args[1].toString(), args[2].toString(), args[3]
                        .toString(), (args[4].toString()));
                break;
            default:
                break;
        }
        source.setListener(listener);
        return null;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return fetch(params);
    }


    /**
     * Runs on the main thread and hands each value to the listener saved in fetch.
     */
    protected void dispatchResults(TaskResult... values) {
        super.onProgressUpdate(values);
        if (values != null)
            for (TaskResult value : values) {
                listener.onResult(value);
            }

    }


    @Override
    protected void onProgressUpdate(Object[] values) {
        dispatchResults((TaskResult[]) values);
    }


    // Forwards results from the background thread to the UI thread as progress updates
    class ProgressForwarder implements TaskListener {

        @Override
        public void onResult(TaskResult taskResult) {
            publishProgress(new TaskResult[]{taskResult});
        }
    }


}
