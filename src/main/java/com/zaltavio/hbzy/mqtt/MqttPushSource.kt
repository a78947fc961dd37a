package com.zaltavio.hbzy.mqtt

/**
 * MQTT 推送消息的处理者登记：通知栏提示后，等待用户点击的处理者
 */
class MqttPushSource : MapHandlerRegistry()
