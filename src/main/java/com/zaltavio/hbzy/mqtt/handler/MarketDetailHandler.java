/*
 * Opens the market details screen for the push message's business code, using the activity chosen
 * by the current login state.
 */
package com.zaltavio.hbzy.mqtt.handler;

import com.zaltavio.hbzy.MarketDetailsActivity;
import com.zaltavio.hbzy.mqtt.PushMessage;

public class MarketDetailHandler extends BaseMessageHandler{
	public MarketDetailHandler(long messageId, PushMessage pushMessage) {
		super(messageId,pushMessage);
	}

	@Override
    protected void performAction() {
    	MarketDetailsActivity.startWithType(getCurrentActivity(), pushMessage.getBusinessCode());
    }
}
