package com.zaltavio.hbzy.chat.service

/**
 * IM 系统消息：邮件、新闻、公告、OA 待办等，按分类 (topic) 进入消息中心
 */
class IMSystemMessage(
        msgId: String,
        userId: String,
        sendDate: String,
        val title: String,
        val content: String,
        val img: String,
        val businessCode: String,
        val topic: String,
        val sourceCode: String,
        isOpen: Boolean) {

    /**
     * userId and sendDate are only constructor parameters and are not kept.
     */
    val messageId = msgId
    val promptUser = isOpen

    /**
     * Topics compare exactly and case-sensitively. Any other topic matches none of these.
     */
    val isEmail get() = topic == "EMAIL"
    val isNews get() = topic == "ZYXW"
    val isNotice get() = topic == "ZYGG"
    val isOaMessage get() = topic == "OA"

    /** OA 消息的业务：todo, toread, apply */
    val oaType get() = businessCode
}
