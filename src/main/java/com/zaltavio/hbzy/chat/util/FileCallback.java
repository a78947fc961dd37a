/*
 * Reports start, integer progress, and a success or error message for one file operation.
 */
package com.zaltavio.hbzy.chat.util;

public interface FileCallback {

    void onStart();

    void onProgress(int progress);

    void onSuccess(String str);

    void onError(String str);

}
