/*
 * Backs the handler registry with an in-memory map keyed by message id.
 */
package com.zaltavio.hbzy.mqtt;

import com.zaltavio.hbzy.mqtt.handler.BaseMessageHandler;

import java.util.LinkedHashMap;

public class MapHandlerRegistry implements HandlerRegistry {
    private LinkedHashMap<Long, BaseMessageHandler> handlers = new LinkedHashMap<>();

    @Override
    public void putHandler(long messageId, BaseMessageHandler handler) {
        // Null handlers are skipped, and a repeated id replaces the earlier handler.
        if (handler != null)
            handlers.put(messageId, handler);
    }

    @Override
    public void removeHandler(long messageId) {
        handlers.remove(messageId);
    }

    @Override
    public BaseMessageHandler getHandler(long messageId) {
        // Returns null when nothing is stored for the id.
        return handlers.get(messageId);
    }
}
