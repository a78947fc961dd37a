package com.zaltavio.hbzy.chat.smack

/**
 * 聊天消息的内容类型 (CONTENTTYPE)；旧版客户端以数字代码 0-5 发送
 */
object MessageTypes {
    const val TEXT = "text"
    const val IMAGE = "image"
    const val VOICE = "voice"
    const val FILE = "file"
    const val LOCATION = "location"
    const val COMMAND = "command"

    /** 第三方系统（应用、公众号）发来的消息 */
    const val THIRD_NEWS = "third_news"
    const val THIRD_NOTICE = "third_notice"
    const val THIRD_APP = "third_app"

    fun contentTypeForCode0() = TEXT
    fun contentTypeForCode1() = IMAGE
    fun contentTypeForCode2() = VOICE
    fun contentTypeForCode3() = FILE
    fun contentTypeForCode4() = LOCATION
    fun contentTypeForCode5() = COMMAND

    fun firstThirdMsgType() = THIRD_NEWS
    fun secondThirdMsgType() = THIRD_NOTICE
    fun lastThirdMsgType() = THIRD_APP
}
