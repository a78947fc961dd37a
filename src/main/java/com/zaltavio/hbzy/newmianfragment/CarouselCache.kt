package com.zaltavio.hbzy.newmianfragment

import com.ixmelor.android.AppConfig
import com.ixmelor.android.HttpUtils
import com.zaltavio.base.database.RealmPreference
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.main.AdMgr
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.io.File

/**
 * 首页轮播图：服务器推送给用户的图片（remote/pushInfo/getSendPicture/），图片文件缓存在 AdMgr 的广告目录，
 * 列表存在 RealmPreference 里，下次打开首页先显示缓存
 */
object CarouselCache {
    private const val KEY = "carouselItems"

    fun getCachedItems(): List<CarouselItem>? {
        // Null means nothing was cached yet. A cached empty array gives an empty list.
        val json = RealmPreference.getString(KEY) ?: return null
        val array = JSONArray(json)
        // A missing name becomes an empty string. A missing image throws JSONException.
        return (0 until array.length()).map { array.getJSONObject(it) }
                .map { CarouselItem(it.optString("name"), it.getString("image")) }
    }

    fun cacheItems(items: List<CarouselItem>) {
        val array = JSONArray()
        items.forEach { array.put(JSONObject().put("name", it.name).put("image", it.image)) }
        RealmPreference.putString(KEY, array.toString())
    }

    /** 从服务器取图片列表并下载还没有缓存的图片；失败时为 null（在后台线程调用） */
    fun fetchItems(): List<CarouselItem>? {
        val res = HttpUtils.post3(AppConfig.getBaseUrl() + "remote/pushInfo/getSendPicture/" + UserSession.empCode, null)
        if (!res.isSuccessful) {
            Timber.d("fetch carousel pictures failed: %s", res.message)
            return null
        }
        val body = JSONObject(res.body)
        val pictures = body.optJSONArray("json")
        // A false result or a missing "json" array is a failure (null), which is distinct from an
        // empty list.
        if (!body.optBoolean("result") || pictures == null) return null
        val adMgr = AdMgr.getInstance()
        val items = mutableListOf<CarouselItem>()
        for (i in 0 until pictures.length()) {
            val picture = pictures.getJSONObject(i)
            val url = picture.getString("url")
            val path = adMgr.getAdPath(url)
            // A file already at the url's ad path is reused. A picture whose download fails is
            // dropped, so the list can be shorter than the server's list, or empty.
            if (File(path).exists() || HttpUtils.downloadFile(url, path)) {
                items.add(CarouselItem(picture.optString("name"), adMgr.toFileUri(path)))
            }
        }
        return items
    }
}
