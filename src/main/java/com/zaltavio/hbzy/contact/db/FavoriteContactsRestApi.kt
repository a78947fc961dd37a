/*
 * Talks to the server about the current user's favorite contacts: fetching the list, adding or
 * removing entries, and a background sync that hands the fetched employee codes to
 * EmployeeManager. syncMyFavoriteContacts runs doSyncMyFavoriteContacts on a coroutine. That
 * method uses syncingMyFavoriteContacts to skip a run while another is in progress, then posts a
 * FavoriteContactsUpdated event.
 */
package com.zaltavio.hbzy.contact.db

import com.ixmelor.android.AppConfig
import com.ixmelor.android.GsonUtils
import com.ixmelor.android.HttpUtils
import com.zaltavio.hbzy.AppEvents
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.newcontact.EmployeeManager
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

object FavoriteContactsRestApi {

    /**
     * 是否正在同步中，选台获取所有收藏的联系人的工作只允许有一个，防止多次重复获取
     */
    private var syncingMyFavoriteContacts: Boolean = false

    private val URL_FETCH_FAVORITE_CONTACTS = "${AppConfig.getServerUrl()}remote/tel/getMyTelGroupList"

    private val URL_TOGGLE_FAVORITE_CONTACT = "${AppConfig.getServerUrl()}remote/tel/updateMyTelGroup"

    /**
     * Returns the data only when both the HTTP call and the bean's own success flag succeed. Any
     * parse error is logged and yields null.
     */
    fun fetchFavoriteContacts(): List<FavoriteContactItemBean>? {
        val res = HttpUtils.post3(URL_FETCH_FAVORITE_CONTACTS, null)
        if (res.isSuccessful) {
            try {
                val responseBody = res.body
                val bean = GsonUtils.gson.fromJson(responseBody, FavoriteContactBean::class.java)
                return if (bean.isSuccessful) {
                    bean.data
                } else null
            } catch (t: Throwable) {
                Timber.e(t)
            }
        }
        return null
    }

    fun toggleFavorite(userId: String, favorite: Boolean): Boolean = toggleFavorite(listOf(userId), favorite)

    /**
     * Sends all codes in one request, one JSON object per code, each paired with the signed-in
     * user's empCode; for example, favorite=true with two codes sends operationflag=add and a
     * two-element array. Returns false on HTTP failure or when the response lacks a true result
     * field.
     */
    fun toggleFavorite(userIds: List<String>, favorite: Boolean): Boolean {
        val jsonData = JSONArray()
        userIds.forEach { empCode ->
            val json = JSONObject()
            json.put("telEmpCode", empCode)
            json.put("empCode", UserSession.empCode)
            jsonData.put(json)
        }
        val formData = mapOf("operationflag" to (if (favorite) "add" else "delete"),
                "jsonData" to jsonData.toString())
        val res = HttpUtils.post3(URL_TOGGLE_FAVORITE_CONTACT, formData)
        if (res.isSuccessful) {
            val json = JSONObject(res.body)
            return json.optBoolean("result")
        }
        return false
    }

    /**
     * Returns the launched Job at once, while the sync runs on the CommonPool threads.
     */
    fun syncMyFavoriteContacts() = launch(CommonPool) {
        val api = FavoriteContactsRestApi
        api.doSyncMyFavoriteContacts()
    }


    private fun doSyncMyFavoriteContacts() {
        if (!syncingMyFavoriteContacts) {
            try {
                syncingMyFavoriteContacts = true
                val list = fetchFavoriteContacts()
                if (list != null) {
                    //todo 同步最近更新的员工联系信息到本地数据库
                    val listEmpCode = list.map { it.telEmpCode }
                    EmployeeManager.updateFavoriteContacts(listEmpCode)
                }
                // Posted even when the fetch returned null, so listeners hear about every attempt.
                EventBus.getDefault().post(AppEvents.FavoriteContactsUpdated())
                Timber.d("fetchFavoriteContacts ${list?.let { it.size }}")
            } finally {
                // Reset in finally so an exception during fetch or update cannot block every later
                // sync.
                syncingMyFavoriteContacts = false
            }
        } else {
            Timber.d("doSyncMyFavoriteContacts in progress")
        }

    }
}
