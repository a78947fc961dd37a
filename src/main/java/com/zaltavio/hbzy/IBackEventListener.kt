package com.zaltavio.hbzy

/** 界面中处理返回键的部分（如 HubActivity 承载的 fragment）；返回 true 表示已处理 */
interface IBackEventListener {
    /**
     * false leaves the back press to the host.
     */
    fun onBackClicked(): Boolean
}
