package com.zaltavio.hbzy.email;

import android.app.Application;

import com.melletix.k9.Account;
import com.melletix.k9.f;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.main.MainActivity;

public abstract class EmailOpener {
	
	public static void syncInbox(final AsyncTasks.DoneCallback callback) {
        final Application app = SmartFront.application;
        final Account account = f.a(app).e();
        com.melletix.k9.a.c.a(app).c(account, "INBOX",new com.melletix.k9.a.e(){

			@Override
			public void f() {
				if(callback != null){
					callback.onDone(true, 0, null);
				}
				AppConfig.onInboxSynced();
			}
        	
        });
        
	}
	
	public static void notifyMainActivity(String folder){
		if (MainActivity.instance != null) {
			com.zaltavio.hbzy.email.Email.start(MainActivity.instance,folder);
        }
	}
}
