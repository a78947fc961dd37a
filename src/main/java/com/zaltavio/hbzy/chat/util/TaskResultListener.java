/*
 * Receives each IMFileTaskResult event that a FileManager download dispatches.
 */
package com.zaltavio.hbzy.chat.util;

public interface TaskResultListener {
    void onResult(IMFileTaskResult result);
}
