package com.zaltavio.hbzy.cordova

/**
 * Cordova 测试首页的一项：本地站点里的页面名与显示的标题
 */
data class UrlItem(val url: String, val title: String)
