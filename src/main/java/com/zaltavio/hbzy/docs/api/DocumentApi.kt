package com.zaltavio.hbzy.docs.api

import com.ixmelor.android.GsonUtils
import com.ixmelor.android.HttpUtils
import org.json.JSONObject
import timber.log.Timber

/**
 * 公文列表与标签的接口
 */
object DocumentApi {

    /**
     * Returns null when the request fails or the body cannot be parsed. Parse errors are logged,
     * not thrown.
     */
    fun fetchDocumentList(params: DocumentListQueryParams): DocumentList? {
        val url = DocumentConstant.getDocumentListUrl(params.category, params.keyword, params.pageNumber, params.pageSize)
        val response = HttpUtils.get(url, null)
        if (!response.isSuccessful) {
            Timber.d("fetchDocumentList failed: $response")
            return null
        }
        return try {
            GsonUtils.gson.fromJson(response.body, DocumentList::class.java)
        } catch (e: Throwable) {
            Timber.e(e)
            null
        }
    }

    /**
     * 某类公文的标签名
     */
    fun fetchDocumentKeywords(documentKeywordType: String): List<String>? {
        val response = HttpUtils.get(DocumentConstant.getDocumentKeywordsUrl(documentKeywordType), null)
        if (!response.isSuccessful) {
            return null
        }
        return try {
            // A response without a labels array gives null, not an empty list.
            val labels = JSONObject(response.body).optJSONArray("labels") ?: return null
            (0 until labels.length()).map { labels.getString(it) }
        } catch (e: Throwable) {
            Timber.e(e)
            null
        }
    }
}
