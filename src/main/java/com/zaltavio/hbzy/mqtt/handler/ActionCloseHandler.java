/*
 * Push message handler whose dialog shows a single close button and no button that opens details.
 */
package com.zaltavio.hbzy.mqtt.handler;

import com.zaltavio.hbzy.mqtt.PushMessage;

public class ActionCloseHandler extends BaseMessageHandler{
	public ActionCloseHandler(long messageId, PushMessage pushMessage) {
		super(messageId, pushMessage);
	}

	@Override
    protected int[] getActionIds() {
        return ACTION_CLOSE_ONLY;
    }
}
