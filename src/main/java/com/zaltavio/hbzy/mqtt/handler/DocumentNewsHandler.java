/*
 * Handles a news push by opening the document detail screen with the document-center source for
 * the business code.
 */
package com.zaltavio.hbzy.mqtt.handler;

import com.zaltavio.hbzy.NewDocumentDetailsActivity;
import com.zaltavio.hbzy.docs.api.DocumentConstant;
import com.zaltavio.hbzy.messages.MessageCenter;
import com.zaltavio.hbzy.mqtt.PushMessage;

public class DocumentNewsHandler extends BaseMessageHandler{
	public DocumentNewsHandler(long messageId, PushMessage pushMessage) {
		super(messageId, pushMessage);
	}

	@Override
    protected void performAction() {
    	NewDocumentDetailsActivity.start(getCurrentActivity(), pushMessage.getBusinessCode(),
                DocumentConstant.instance.getSourceDocumentCenter(), getNotificationTitle());
    	// The unread count is lowered once per action, so it drops by one each time this runs.
    	MessageCenter.INSTANCE.modifyMessageCount("ZYXW", -1);
    }
}
