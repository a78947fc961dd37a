/*
 * Callback that takes push messages, with register and unregister around its use.
 */
package com.zaltavio.hbzy.mqtt;

public interface PushReceiver {
    void register();

    void onPushMessage(PushMessage message);

    void unregister();
}
