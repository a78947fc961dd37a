/*
 * Opens the daily sales report screen for the report named by the push message's business code,
 * using the activity chosen by login state.
 */
package com.zaltavio.hbzy.mqtt.handler;

import com.zaltavio.hbzy.mqtt.PushMessage;
import com.zaltavio.hbzy.sales.report.DailySalesReportActivity;

public class DailySalesReportHandler extends BaseMessageHandler {

    public DailySalesReportHandler(long messageId,PushMessage pushMessage) {
        super(messageId, pushMessage);
    }

    @Override
    protected void performAction() {
        DailySalesReportActivity.start(getCurrentActivity(),pushMessage.getBusinessCode());
    }

}
