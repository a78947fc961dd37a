package com.zaltavio.hbzy.mqtt.handler;

/**
 * 收到即与用户交互（而不在通知栏提示）的推送消息处理
 */
public interface InteractiveHandler {
    /**
     * Runs on receipt. No notification is posted for the message.
     */
    void showInteractive();
}
