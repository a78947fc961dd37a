// Stand-in for K-9 Mail's com.fsck.k9.controller.MessagingController (here under com.melletix.k9; callers name it a.c):
// synchronizes a folder of an account in the background by opening it on the account's incoming server (Jakarta Mail).
package com.melletix.k9.controller;

import android.content.Context;
import android.util.Log;

import com.melletix.k9.Account;

import jakarta.mail.Folder;
import jakarta.mail.Store;

public class MessagingController {
    private static MessagingController instance;

    public static synchronized MessagingController getInstance(Context context) {
        if (instance == null) {
            instance = new MessagingController();
        }
        return instance;
    }

    /** Opens the folder on the server and tells the listener its message counts (0 and 0 when that fails). */
    public void synchronizeMailbox(final Account account, final String folderName, final MessagingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int total = 0;
                int unread = 0;
                try {
                    Store store = account.getRemoteStore().connect();
                    try {
                        Folder folder = store.getFolder(folderName);
                        folder.open(Folder.READ_ONLY);
                        total = folder.getMessageCount();
                        unread = folder.getUnreadMessageCount();
                        folder.close(false);
                    } finally {
                        com.melletix.k9.mail.Store.close(store);
                    }
                } catch (Exception e) {
                    Log.w("MessagingController", "synchronizeMailbox " + folderName + ": " + e);
                }
                if (listener != null) {
                    listener.synchronizeMailboxFinished(account, folderName, total, unread);
                }
            }
        }, "MessagingController").start();
    }
}
