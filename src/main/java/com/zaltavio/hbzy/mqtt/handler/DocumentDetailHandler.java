/*
 * Opens the document detail screen for the push message's business code. The message's own source
 * code selects the source and the handler title is passed through.
 */
package com.zaltavio.hbzy.mqtt.handler;

import com.zaltavio.hbzy.NewDocumentDetailsActivity;
import com.zaltavio.hbzy.mqtt.PushMessage;

public class DocumentDetailHandler extends BaseMessageHandler {

	public DocumentDetailHandler(long messageId, PushMessage pushMessage) {
		super(messageId, pushMessage);
	}

	@Override
    protected void performAction() {
    	NewDocumentDetailsActivity.start(getCurrentActivity(),
                pushMessage.getBusinessCode(),  pushMessage.getSourceCode(), getNotificationTitle());
    }

}
