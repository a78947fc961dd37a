package com.zaltavio.hbzy.mqtt;

import com.zaltavio.hbzy.mqtt.handler.PushHandler;

public interface HandlerRegistry {
    void putHandler(long messageId, PushHandler handler);

    void removeHandler(long messageId);

    PushHandler getHandler(long messageId);

}
