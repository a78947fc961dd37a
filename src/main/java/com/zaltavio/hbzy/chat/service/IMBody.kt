package com.zaltavio.hbzy.chat.service

/**
 * IM 系统消息的内容（消息 content 中的一条 JSON）
 */
class IMBody {
    /**
     * Every field defaults to "" rather than null.
     */
    var title: String = ""
    var content: String = ""
    var img: String = ""
    var businesscode: String = ""
    /** 二级分类：消息中心的分类 (EMAIL, ZYXW, ZYGG, OA) */
    var secondcode: String = ""
    var systemcode: String = ""
    /** "1"：提示用户 */
    var isopen: String = ""
}
