package com.zaltavio.hbzy.mqtt;

import com.zaltavio.hbzy.mqtt.handler.PushHandler;

import java.util.LinkedHashMap;

public class MapHandlerRegistry implements HandlerRegistry {
    private LinkedHashMap<Long, PushHandler> handlers = new LinkedHashMap<>();

    @Override
    public void putHandler(long messageId, PushHandler handler) {
        if (handler != null)
            handlers.put(messageId, handler);
    }

    @Override
    public void removeHandler(long messageId) {
        handlers.remove(messageId);
    }

    @Override
    public PushHandler getHandler(long messageId) {
        return handlers.get(messageId);
    }
}
