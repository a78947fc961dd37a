package com.zaltavio.hbzy.newmianfragment

/** 首页下拉刷新/上拉加载交给的子页：下拉时取最新数据，上拉时取更多数据 */
interface IPullRefreshListener {
    /**
     * Called from the home page's pull-down handler, which closes the header straight after.
     */
    fun onFetchLatestData()

    fun onFetchMoreData()
}
