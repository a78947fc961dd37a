/*
 * Handles an announcement push by opening the document detail screen with the notice source for
 * the business code.
 */
package com.zaltavio.hbzy.mqtt.handler;

import com.zaltavio.hbzy.NewDocumentDetailsActivity;
import com.zaltavio.hbzy.docs.api.DocumentConstant;
import com.zaltavio.hbzy.messages.MessageCenter;
import com.zaltavio.hbzy.mqtt.PushMessage;

public class DocumentNoticeHandler extends BaseMessageHandler{
	public DocumentNoticeHandler(long messageId, PushMessage pushMessage) {
		super(messageId, pushMessage);
	}

	@Override
    protected void performAction() {
    	NewDocumentDetailsActivity.start(getCurrentActivity(), pushMessage.getBusinessCode(),
                DocumentConstant.instance.getNoticeSourceCode(), getNotificationTitle());
    	// The count is lowered on every run of the action, so each run reduces it by one.
    	MessageCenter.INSTANCE.modifyMessageCount("ZYGG", -1);
    }
}
