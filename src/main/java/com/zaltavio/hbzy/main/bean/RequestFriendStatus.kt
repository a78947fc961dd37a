package com.zaltavio.hbzy.main.bean

/**
 * 加人请求的回答：result 为 "1" 时已加入；status 为对方的好友状态
 */
class RequestFriendStatus(
        val result: String? = null,
        val status: String? = null,
        val errormsg: String? = null) {

    /**
     * Only the exact string "1" counts; null or "01" does not.
     */
    fun added(): Boolean = result == "1"

    fun message(): String = errormsg ?: ""
}
