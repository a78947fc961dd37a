// Stand-in for K-9 Mail's com.fsck.k9.controller.MessagingListener (here under com.melletix.k9; callers name it a.e):
// told when a folder of an account has been synchronized.
package com.melletix.k9.controller;

import com.melletix.k9.Account;

public abstract class MessagingListener {

    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
    }
}
