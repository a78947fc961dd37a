package com.zaltavio.hbzy.messages.ui

/**
 * 消息中心列表项左滑后的操作
 */
interface IMessageActionsCallback {
    /** 置顶 */
    fun onTopMessage(item: MessageSummaryItem)

    /** 取消置顶 */
    fun onUndoTopMessage(item: MessageSummaryItem)

    /** 删除 */
    fun onDeleteMessage(item: MessageSummaryItem)
}
