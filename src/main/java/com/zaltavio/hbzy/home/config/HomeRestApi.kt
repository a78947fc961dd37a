package com.zaltavio.hbzy.home.config

import com.ixmelor.android.AppConfig
import com.ixmelor.android.GsonUtils
import com.ixmelor.android.HttpUtils
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.main.DataListModel
import org.json.JSONObject
import timber.log.Timber

/** 首页用到的服务器接口 */
class HomeRestApi private constructor() {

    /** 营销数据摘要：截至最近一天各品牌的年累计销售与同比 */
    fun fetchSummaryList(): DataListModel? {
        // Sent as one form field holding a JSON string such as {"USER_CODE":"..."}.
        val params = hashMapOf("jsonData" to JSONObject().put("USER_CODE", UserSession.empCode).toString())
        val res = HttpUtils.post3(URL_FETCH_SUMMARY_LIST, params)
        if (!res.isSuccessful) {
            Timber.d("fetchSummaryList failed: %s", res.message)
            return null
        }
        return GsonUtils.fromJson(res.body, DataListModel::class.java)
    }

    companion object {
        /**
         * Built once when the companion is initialized, so a later change to the base URL is not
         * picked up.
         */
        private val URL_FETCH_SUMMARY_LIST = AppConfig.getBaseUrl() + "remote/marketing/HBZYSALE/MARKETING_SALE_SUMMARY_QUERY/QUERY"
        private val api = HomeRestApi()

        fun getApi(): HomeRestApi = api
    }
}
