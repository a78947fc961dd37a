/*
 * Base for handlers that act locally when executed instead of posting a notification. Its
 * performAction does nothing and each subclass must supply execute.
 */
package com.zaltavio.hbzy.mqtt.handler;

import com.zaltavio.hbzy.mqtt.PushMessage;

public abstract class LocalMessageHandler extends BaseMessageHandler {
	protected LocalMessageHandler(long messageId, PushMessage pushMessage) {
		super(messageId, pushMessage);
	}
	
	@Override
	protected void performAction(){
		//do nothing
	}

	public abstract void execute();
}
