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

    /** 系统消息与系统提示：只发送，不存入会话 */
    const val SYSTEM = "system"
    const val SYSTEM_TIP = "system_tip"

    /** 第三方系统（应用、公众号）发来的消息 */
    const val THIRD_NEWS = "third_news"
    const val THIRD_NOTICE = "third_notice"
    const val THIRD_APP = "third_app"

    /**
     * Old numeric codes map to types, e.g. code 1 gives "image" and code 5 gives "command".
     */
    fun contentTypeForCode0() = TEXT
    fun contentTypeForCode1() = IMAGE
    fun contentTypeForCode2() = VOICE
    fun contentTypeForCode3() = FILE
    fun contentTypeForCode4() = LOCATION
    fun contentTypeForCode5() = COMMAND

    fun firstThirdMsgType() = THIRD_NEWS
    fun secondThirdMsgType() = THIRD_NOTICE
    fun lastThirdMsgType() = THIRD_APP

    /**
     * Video calls have no old numeric code.
     */
    const val VIDEO_CALL = "video_call"

    fun commandType() = COMMAND
    fun imageType() = IMAGE
    fun voiceType() = VOICE
    fun fileType() = FILE
    fun locationType() = LOCATION
    fun videoCallType() = VIDEO_CALL

    /** 消息中心的概要消息（邮件、新闻、公告、待办、好友、系统），会话标题不显示内容 */
    fun firstSummaryType() = "EMAIL"
    fun secondSummaryType() = "ZYXW"
    fun thirdSummaryType() = "ZYGG"
    fun fourthSummaryType() = "OA"
    fun fifthSummaryType() = "FRIENDS"
    fun sixthSummaryType() = "SYSTEM"

    /** 企业公众号在即时通讯中的账号：它发来的是公众号的图文消息 */
    fun getPublicAccountId() = "publicaccount"
}
