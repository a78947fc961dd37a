/*
 * Static entry points for email work. One synchronizes the default account's INBOX and reports
 * completion. The other opens the email screen on the current main activity when one exists.
 */
package com.zaltavio.hbzy.email;

import android.app.Application;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.controller.MessagingListener;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.main.MainActivity;

public abstract class EmailOpener {
	
	public static void syncInbox(final AsyncTasks.DoneCallback callback) {
        final Application app = SmartFront.application;
        final Account account = Preferences.getPreferences(app).getDefaultAccount();
        // The listener only reacts to the finish event. The optional callback always receives
        // (true, 0, null), and AppConfig.onInboxSynced runs whether or not a callback was given.
        MessagingController.getInstance(app).synchronizeMailbox(account, "INBOX",new MessagingListener(){

			@Override
			public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
				if(callback != null){
					callback.onDone(true, 0, null);
				}
				AppConfig.onInboxSynced();
			}
        	
        });
        
	}
	
	public static void notifyMainActivity(String folder){
		// If no MainActivity instance is registered, the call does nothing.
		if (MainActivity.instance != null) {
			com.zaltavio.hbzy.email.Email.start(MainActivity.instance,folder);
        }
	}
}
