package com.zaltavio.hbzy.group.eventbusbean;

/**
 * 要求即时通讯重新连上服务器（会话列表收到后检查连接）
 */
public class ReConnectEvent {
}
