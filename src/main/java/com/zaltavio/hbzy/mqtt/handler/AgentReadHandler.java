/*
 * Handles a to-read push. It opens the agent details screen in to-read mode and lowers the OA
 * unread count by one.
 */
package com.zaltavio.hbzy.mqtt.handler;

import com.zaltavio.hbzy.agent.AgentDetailsActivity;
import com.zaltavio.hbzy.messages.MessageCenter;
import com.zaltavio.hbzy.mqtt.PushMessage;

public class AgentReadHandler extends BaseMessageHandler {

	public AgentReadHandler(long messageId, PushMessage pushMessage) {
		super(messageId, pushMessage);
	}
	
	@Override
	protected void performAction() {
		
		String businessId = pushMessage.getBusinessCode();
		if (businessId != null) {
			String[] ids = businessId.split(":");
			// The code runs only when the business code holds exactly two colon-separated ids,
			// e.g. "7:9". Otherwise nothing opens and the count is untouched.
			if (ids.length == 2) {
				AgentDetailsActivity.startForToRead(getCurrentActivity(), pushMessage.getSourceCode(), ids[0], ids[1],pushMessage.getMessageContent());
	    		MessageCenter.INSTANCE.modifyMessageCount("OA", -1);
			}
		}
	}

}
