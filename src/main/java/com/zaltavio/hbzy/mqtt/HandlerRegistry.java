/*
 * Keeps message handlers by message id, so a notification click can find them later.
 */
package com.zaltavio.hbzy.mqtt;

import com.zaltavio.hbzy.mqtt.handler.BaseMessageHandler;

public interface HandlerRegistry {
    void putHandler(long messageId, BaseMessageHandler handler);

    void removeHandler(long messageId);

    BaseMessageHandler getHandler(long messageId);

}
