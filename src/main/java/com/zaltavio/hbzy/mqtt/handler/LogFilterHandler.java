/*
 * Local handler that, when executed, sets the app's log filter to the push message's content and
 * shows no notification or dialog.
 */
package com.zaltavio.hbzy.mqtt.handler;

import com.ixmelor.android.LogFilter;
import com.zaltavio.hbzy.mqtt.PushMessage;

public class LogFilterHandler extends LocalMessageHandler{
	public LogFilterHandler(long messageId, PushMessage pushMessage) {
		super(messageId, pushMessage);
	}

	@Override
	public void execute() {
		LogFilter.getInstance().setFilter(pushMessage.getMessageContent());
	}
	
}
