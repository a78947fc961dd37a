package com.zaltavio.hbzy.mqtt.handler;

/**
 * Every implementation shown passes handled as true, even after a failed email lookup.
 */
public interface ResultCallback {
    // msg may be dealed with later. only callback after loaded detail or failed and not need to load detail.
    void onResult(boolean handled, BaseMessageHandler handler);
}
