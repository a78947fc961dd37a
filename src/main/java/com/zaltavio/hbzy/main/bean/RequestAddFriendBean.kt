package com.zaltavio.hbzy.main.bean

/**
 * 加好友请求消息（FRIENDS 类型）的内容：randomcode 为该请求的验证码，同意或拒绝时回传
 */
class RequestAddFriendBean(val randomcode: String? = null)
