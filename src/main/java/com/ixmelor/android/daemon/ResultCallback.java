/*
 * Receives each sync result that a task or service reports.
 */
package com.ixmelor.android.daemon;

public interface ResultCallback {

    void onResult(DataDaemonTaskResult result);
}
