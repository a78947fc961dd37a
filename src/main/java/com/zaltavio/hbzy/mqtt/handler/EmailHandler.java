/*
 * Handles a new-mail push in two modes chosen by the new-mail setting. With the setting on, handle
 * first looks up the mail id for the message's business code, and performAction opens that mail in
 * the inbox detail screen and lowers the EMAIL count. With it off, handle syncs the inbox and
 * performAction passes the business code to the main screen.
 */
package com.zaltavio.hbzy.mqtt.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.email.EmailOpener;
import com.zaltavio.hbzy.messages.MessageCenter;
import com.zaltavio.hbzy.mqtt.PushMessage;
import com.zaltavio.mail.model.MailDataManager;
import com.zaltavio.mail.model.Mailbox;
import com.zaltavio.mail.ui.EmailDetailActivity;

public class EmailHandler extends BaseMessageHandler {
	/**
	 * This is set by the lookup in handle and read by performAction, so handle must finish first.
	 * It stays null if the lookup fails.
	 */
	private String mailId;
	
	public EmailHandler(long messageId, PushMessage pushMessage){
	    super(messageId, pushMessage);
	}  	

    @Override
	public void handle(final ResultCallback callback){
		// With a null callback, no lookup or sync is started at all.
		if(callback != null) {
            if (AppConfig.isNewMailEnabled()){
            	MailDataManager.getInstance().queryMailId(pushMessage.getBusinessCode(), 1, new AsyncTasks.DoneCallback(){
					@Override
					public void onDone(boolean successful, int type, Object param) {
						if (successful) {
							mailId = (String) param;
						}
						
						// The message is reported as handled even when the lookup fails.
						callback.onResult(true, EmailHandler.this);						
					}
            	});
            }  
            else {
            	EmailOpener.syncInbox(new AsyncTasks.DoneCallback(){
					@Override
					public void onDone(boolean successful, int type, Object param) {
						// The message is reported as handled whether the sync succeeded or not.
						callback.onResult(true, EmailHandler.this);
					}});
            }
		}
	}
    
    @Override
    protected void performAction() {
        if (AppConfig.isNewMailEnabled()){
    		Activity activity = getCurrentActivity();
    		if (activity != null){
    			// A failed or skipped lookup leaves no id, so an empty one is passed to the detail
    			// screen.
    			if(TextUtils.isEmpty(mailId)) {
    				mailId = "";
                }
    			EmailDetailActivity.Companion.showEmailDetail(activity, Mailbox.INBOX, mailId);
	    		MessageCenter.INSTANCE.modifyMessageCount("EMAIL", -1);
    		}    		
    	}
    	else {
    		EmailOpener.notifyMainActivity(pushMessage.getBusinessCode());	
    	}
    }
}
