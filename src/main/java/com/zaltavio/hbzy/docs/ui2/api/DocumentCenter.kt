/*
 * Keeps document-center categories, document summaries and keyword lists in step between the HTTP
 * endpoints and the local Realm store, and offers the Realm queries the screens read from. The
 * fetch and save methods block the calling thread; asyncFetchDocumentCategories and
 * fetchLatestDocumentsForHomepage hand work to the UI coroutine context or to POOL instead.
 * Fetched data is written through transaction objects passed to RealmHelper.executeTransaction,
 * and the query methods read it back sorted by position or publishDate. currentCategoryId is
 * shared state, seeded from the first stored category and broadcast on EventBus whenever it
 * changes, while keywords are cached in RealmPreference as comma-joined strings.
 */
package com.zaltavio.hbzy.docs.ui2.api

import com.orhanobut.logger.Logger
import com.ixmelor.android.AppConfig
import com.ixmelor.android.GsonUtils

import com.zaltavio.realm.RealmProvider
import com.zaltavio.base.database.RealmPreference
import com.ixmelor.android.HttpUtils
import com.zaltavio.hbzy.database.docs.DocumentCategoryObject
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject
import com.zaltavio.hbzy.docs.api.DocumentApi
import com.zaltavio.hbzy.docs.api.DocumentConstant
import com.zaltavio.hbzy.docs.api.DocumentList
import com.zaltavio.hbzy.docs.api.DocumentListQueryParams
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.AppEvents
import com.zaltavio.realm.RealmHelper

import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.util.concurrent.atomic.AtomicReference

import kotlin.Pair
import kotlin.properties.Delegates

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.coroutines.experimental.POOL
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

object DocumentCenter {

  /**
   * Read once when the object is first touched; each URL below that has two %s slots is filled
   * with token then empCode through String.format.
   */
  private val HTTP_ROOT = AppConfig.getHttpRoot()

  private val HTTP_URL_ADD_DOCUMENT_TAG = "${HTTP_ROOT}remote/document/addMyDocumenMenu?token=%s&empCode=%s"
  private val HTTP_URL_REMOVE_DOCUMENT_TAG = "${HTTP_ROOT}remote/document/removeMyDocumenMenu?token=%s&empCode=%s"
  private val HTTP_URL_SAVE_SORTED_DOCUMENT_TAGS = "${HTTP_ROOT}remote/document/sortMyDocumenMenu?token=%s&empCode=%s"
  private val HTTP_URL_FETCH_DOCUMENT_TAGS = "${HTTP_ROOT}remote/document/getMyDocumenMenu?token=%s&empCode=%s"

  /**
   * Has no query slots: fetchDocumentCategories sends token and empCode in the POST body instead.
   */
  private val HTTP_URL_FETCH_DOCUMENT_CENTER_MENUS = "${HTTP_ROOT}remote/document/getMyDocumenCenterMenu"
  private val HTTP_URL_FETCH_DOCUMENT_SUMMARY = "${HTTP_ROOT}remote/document/getDocContentListByPageAndSearch?token=%s&empCode=%s"
  private val HTTP_URL_UPDATE_DOCUMENT_CATEGORIES = "${HTTP_ROOT}remote/document/updateMyDocMenuMessage?token=%s&empCode=%s"

  val HTTP_URL_MARKET_ROOT = AppConfig.getHttpRoot()
  val HTTP_URL_FETCH_MARKET_DOCUMENT_LIST = "${HTTP_URL_MARKET_ROOT}remote/marketing/HBZYSALE/MARKETING_CMS_QUERY/QUERY"
  val HTTP_URL_FETCH_MARKET_DOCUMENT_DETAIL = "${HTTP_URL_MARKET_ROOT}remote/marketing/HBZYSALE/MARKETING_CMS_DETAIL_QUERY/QUERY"

  /**
   * The starting value comes from Realm when DocumentCenter is first initialised; an event is
   * posted only on a real change, so setting the same id again stays silent.
   */
  var currentCategoryId: String by Delegates.observable(getInitialCategoryId()) { property, oldValue, newValue ->
    if (oldValue != newValue) {
      EventBus.getDefault().post(AppEvents.CurrentCategoryChangedEvent(newValue))
    }
  }

  /**
   * A count of zero forces a fetch even when fetchLatestData is false; otherwise only an explicit
   * request triggers one.
   */
  fun prepareDocumentCategories(fetchLatestData: Boolean) {
    val noCategories = RealmHelper.defaultRealm().use { realm ->
      realm.where(DocumentCategoryObject::class.java).count() <= 0
    }
    if (noCategories || fetchLatestData) {
      asyncFetchDocumentCategories()
    }
  }

  fun asyncFetchDocumentCategories(action: ((DocumentCenterCategoriesBean?) -> Unit)? = null) {
    // Runs on the UI coroutine context; action may be null when no callback is needed.
    launch(UI) { DocumentCategoriesLoader(action).invoke(this) }
  }

  /**
   * Blocking POST. Returns null when the HTTP call fails or the body cannot be parsed; a parsed
   * bean is returned even when its own isSuccessful is false, but only a successful one is written
   * to Realm.
   */
  fun fetchDocumentCategories(): DocumentCenterCategoriesBean? {
    val params = mapOf(
        "token" to UserSession.token,
        "empCode" to UserSession.empCode)
    val httpResult = HttpUtils.post3(HTTP_URL_FETCH_DOCUMENT_CENTER_MENUS, params)
    if (httpResult.isSuccessful) {
      var doc: DocumentCenterCategoriesBean? = null
      try {
        doc = GsonUtils.gson.fromJson(httpResult.body, DocumentCenterCategoriesBean::class.java)
      } catch (t: Throwable) {
        Timber.e(t)
      }

      if (doc != null && doc.isSuccessful)
        // A successful bean must carry mydocmenu, since the !! throws if it is null.
        saveDocumentCategories(doc.mydocmenu!!, true)

      return doc
    } else {
      Timber.d(httpResult.toString())
    }

    return null
  }

  private fun saveDocumentCategories(default: List<DocumentTagBean>, checked: Boolean) {
    RealmHelper.executeTransaction(RealmProvider.openRealm(), SaveCategoriesTransaction(default, checked))
  }

  /**
   * True only when there are sub-categories to send, the HTTP call succeeds and ServerResponse
   * reports success; an empty store returns false without any request. JSONException from building
   * the payload or parsing the reply reaches the caller.
   */
  @Throws(JSONException::class)
  fun saveSelectedDocumentCategoriesToServer(): Boolean {
    val data = getRequestDataForSaveSelectedDocumentCategories()
    if (data != null) {
      if (AppConfig.isDebug()) Logger.d(data)

      val params = arrayOf(
          UserSession.token,
          UserSession.empCode)
      // The spread keeps the token-then-empCode order the template expects.
      val url = String.format(HTTP_URL_UPDATE_DOCUMENT_CATEGORIES, *params)
      val formData = hashMapOf("docMenus" to data)
      val httpResult = HttpUtils.post3(url, formData)
      if (httpResult.isSuccessful) {
        val obj = ServerResponse(httpResult.body);
        return obj.isSuccessful()
      }
    }
    return false
  }

  @Throws(JSONException::class)
  private fun getRequestDataForSaveSelectedDocumentCategories(): String? {
    RealmProvider.openRealm().use { realm ->
      val jsonArray = JSONArray()
      queryDocumentCategories(realm, false).forEach {
        val obj = JSONObject()
        obj.put("docId", it.docId)
        obj.put("orderNum", it.orderNum)
        jsonArray.put(obj)
      }

      if (jsonArray.length() > 0)
        return jsonArray.toString()
      else
        return null
    }
  }

  /**
   * Each successful list is saved in its own transaction, and a failure is logged without stopping
   * the loop. True only if every parameter set succeeded; an empty list gives 0 == 0, so true.
   */
  fun fetchDocuments(queryParams: List<DocumentListQueryParams>): Boolean {
    var successCount = 0
    queryParams.forEach {
      val documentList: DocumentList? = DocumentApi.fetchDocumentList(it)
      if (documentList != null && documentList.success()) {
        successCount++
        RealmHelper.executeTransaction(RealmProvider.openRealm(), SaveDocumentListTransaction(documentList, it))
      } else {
        Timber.d("get document failed with params $it")
      }
    }
    return successCount == queryParams.size
  }

  fun fetchDocuments(queryParams: DocumentListQueryParams): Boolean {
    return fetchDocuments(listOf(queryParams))
  }

  /**
   * First value is the number of records received (-1 on failure), second the number inserted or
   * updated. A search with no category ids goes to the document center even for a market request;
   * otherwise isMarketDocument picks the source.
   */
  fun fetchDocuments(queryParameters: DocumentListRequest, search: Boolean = false): Pair<Int, Int> {
    val searchAll = search && queryParameters.categoryIds.isEmpty()
    if (AppConfig.isDebug()) {
      Timber.d("fetchDocuments $queryParameters search: $search searchAll: $searchAll")
    }
    if (searchAll) {
      return fetchDocumentsFromDocumentCenter(queryParameters, search)
    } else if (!queryParameters.isMarketDocument) {
      return fetchDocumentsFromDocumentCenter(queryParameters, search)
    } else {
      return fetchDocumentsFromMarket(queryParameters, search)
    }
  }

  /**
   * Network and save errors are caught and give (-1, 0); a body that fails to parse is ignored the
   * same way. An empty docData returns (0, 0) because saveDocumentSummaries then runs no
   * transaction.
   */
  private fun fetchDocumentsFromDocumentCenter(queryParameters: DocumentListRequest, search: Boolean): Pair<Int, Int> {
    try {
      val url = String.format(HTTP_URL_FETCH_DOCUMENT_SUMMARY, UserSession.token, UserSession.empCode)
      val result = HttpUtils.post3(url, queryParameters.toDocumentCenterParams())
      if (result.isSuccessful) {
        var queryResult: DocumentSummaryQueryResult? = null
        try {
          queryResult = GsonUtils.gson.fromJson(result.body, DocumentSummaryQueryResult::class.java)
        } catch (ignored: Throwable) {}
        val docData: List<DocumentSummaryBean>? = queryResult?.docData
        if (docData != null) {
          val insertOrUpdateCount = saveDocumentSummaries(docData, queryParameters.showAtHomepage, search)
          return Pair(docData.size, insertOrUpdateCount)
        }
      }
    } catch (t: Throwable) {
      Timber.e(t)
    }
    return Pair(-1, 0)
  }

  /**
   * A successful reply with null or empty documents returns (0, 0); an unsuccessful or unparsable
   * one returns (-1, 0).
   */
  private fun fetchDocumentsFromMarket(queryParameters: DocumentListRequest, search: Boolean): Pair<Int, Int> {
    try {
      val result = HttpUtils.post3(HTTP_URL_FETCH_MARKET_DOCUMENT_LIST, queryParameters.toMarketParams())
      if (result.isSuccessful) {
        Logger.d(result.body)
        var queryResult: MarketDocumentListBean? = null
        try {
          queryResult = GsonUtils.gson.fromJson(result.body, MarketDocumentListBean::class.java)
        } catch (t: Throwable) {}
        if (queryResult != null && queryResult.isSuccessful) {
          val documents = queryResult.documents
          val count = if (documents != null && !documents.isEmpty()) saveMarketDocuments(queryParameters.categoryId, documents, search) else 0
          return Pair(documents?.size ?: 0, count)
        }
      }
    } catch (t: Throwable) {
      Timber.e(t)
    }
    return Pair(-1, 0)
  }

  /**
   * A null or empty keyword does nothing; the result pair is discarded.
   */
  fun searchDocuments(queryParameters: DocumentListRequest) {
    val searchKeywords = queryParameters.keyword
    if (searchKeywords?.isNotEmpty() ?: false) {
      fetchDocuments(queryParameters, true)
    }
  }

  internal fun doFetchLatestDocumentsForHomepage() {
    val params = DocumentListRequest(true)
    // The returned counts are ignored.
    fetchDocuments(params)
  }

  /**
   * The AtomicReference lets the transaction object report its count back; it is read once
   * executeTransaction returns, with null read as 0.
   */
  private fun saveDocumentSummaries(summaries: List<DocumentSummaryBean>, showAtHomepage: Boolean, search: Boolean): Int {
    // updated by the transaction with the number of saved documents
    val insertOrUpdateCount = AtomicReference<Int?>(0)
    if (summaries.isNotEmpty()) {
      RealmHelper.executeTransaction(RealmProvider.openRealm(),
          SaveDocumentSummariesTransaction(summaries, showAtHomepage, search, insertOrUpdateCount))
    }
    return insertOrUpdateCount.get() ?: 0
  }

  /**
   * Same pattern as saveDocumentSummaries, with the category id passed to the market save action.
   */
  private fun saveMarketDocuments(categoryId: String, summaries: List<MarketDocumentListBean.DataRow>, search: Boolean): Int {
    // updated by the transaction with the number of saved documents
    val insertOrUpdateCount = AtomicReference<Int?>(0)
    if (summaries.isNotEmpty()) {
      RealmHelper.executeTransaction(RealmProvider.openRealm(),
          MarketDocumentSaveAction(summaries, categoryId, search, insertOrUpdateCount))
    }
    return insertOrUpdateCount.get() ?: 0
  }

  /**
   * A non-null reply replaces the cache under keywords_<type>, e.g. ["a","b"] is stored as "a,b";
   * a null reply leaves the previous cache untouched.
   */
  fun fetchDocumentKeywords(documentKeywordType: String): List<String>? {
    val rsp = DocumentApi.fetchDocumentKeywords(documentKeywordType)
    if(rsp != null) {
      RealmPreference.putString("keywords_$documentKeywordType",rsp.joinToString(","))
    }
    return rsp
  }

  /**
   * Splits the cached string back into a list; with nothing cached it falls back to the single
   * entry "全部".
   */
  fun getCachedDocumentKeywords(documentKeywordType: String): List<String> {
    val rsp = RealmPreference.getString("keywords_$documentKeywordType")
    rsp?.let {
      return it.split(",")
    }
    return listOf("全部")
  }

  // region query realm
  fun queryTopCategories(realm: Realm): RealmResults<DocumentCategoryObject> {
    // Top-level categories are the rows with no parentId.
    val query = realm
        .where(DocumentCategoryObject::class.java)
        .isNull("parentId")
        .findAll()
        .sort("position", Sort.ASCENDING)
    return query
  }


  fun querySubCategories(realm: Realm, parentId: String): RealmResults<DocumentCategoryObject> {
    return realm
        .where(DocumentCategoryObject::class.java)
        .equalTo("parentId", parentId)
        .findAll()
        .sort("position", Sort.ASCENDING)
  }

  /**
   * Debug builds first log every stored category. The result covers only rows with a parentId;
   * when showAtDocumentCenter is set, equalTo narrows the same query builder to children of
   * documentCenterRootId.
   */
  fun queryDocumentCategories(realm: Realm, showAtDocumentCenter: Boolean): RealmResults<DocumentCategoryObject> {
    if (AppConfig.isDebug()) {
      val query = realm.where(DocumentCategoryObject::class.java).findAll().sort("position", Sort.ASCENDING)
      query.forEach {
        Timber.d("category: $it")
      }
    }

    val condition = realm.where(DocumentCategoryObject::class.java).isNotNull("parentId")

    if (showAtDocumentCenter) {
      condition.equalTo("parentId", DocumentConstant.documentCenterRootId)
    }

    val query = condition.findAll().sort("position", Sort.ASCENDING)
    return query
  }

  /**
   * first() throws on an empty result, and the catch turns that into null.
   */
  fun queryFirstCategory(realm: Realm): DocumentCategoryObject? {
    try {
      return queryDocumentCategories(realm, true).first() as DocumentCategoryObject?
    } catch (ignored: Throwable) {
    }
    return null
  }

  /**
   * Falls back to defaultCategoryId when no category is stored or the first one has a null id.
   */
  fun getInitialCategoryId(): String {
    RealmProvider.openRealm().use { realm ->
      queryFirstCategory(realm)?.let {
        return it.id ?: DocumentConstant.defaultCategoryId
      }
      return DocumentConstant.defaultCategoryId
    }
  }

  /**
   * The title match ignores case; an empty category list searches every category. Newest
   * publishDate comes first.
   */
  fun searchDocuments(
      categories: List<String>,
      keyword: String,
      realm: Realm
  ): RealmResults<DocumentSummaryObject> {
    val condition = realm
        .where(DocumentSummaryObject::class.java)
        .beginGroup()
        .contains("title", keyword, Case.INSENSITIVE)
        .endGroup()

    if (categories.isNotEmpty()) {
      condition.`in`("categoryId", categories.toTypedArray())
    }

    return condition.findAll().sort("publishDate", Sort.DESCENDING)
  }

  fun queryDocuments(
      categoryIds: List<String>,
      realm: Realm,
      keyword: String
  ): RealmResults<DocumentSummaryObject> {

    // A blank keyword drops the title filter entirely, so all documents of the given categories
    // match.
    return if (keyword.isBlank()) {
      realm.where(DocumentSummaryObject::class.java)
          .`in`("categoryId", categoryIds.toTypedArray())
          .findAll()
          .sort("publishDate", Sort.DESCENDING)
    } else
      realm.where(DocumentSummaryObject::class.java)
          .`in`("categoryId", categoryIds.toTypedArray())
          .contains("title", keyword, Case.INSENSITIVE)
          .findAll()
          .sort("publishDate", Sort.DESCENDING)
  }

  /**
   * Only summaries flagged for the homepage, newest first.
   */
  fun queryDocumentsAtHomepage(realm: Realm): RealmResults<DocumentSummaryObject> {
    return realm
        .where(DocumentSummaryObject::class.java)
        .equalTo("showAtHomepage", true)
        .findAll()
        .sort("publishDate", Sort.DESCENDING)
  }
  // endregion

  fun markAsRead(documentId: String) {
    Timber.d("markAsRead documentId=$documentId")
    // Runs synchronously on the calling thread through a Realm transaction.
    RealmHelper.executeTransaction(RealmProvider.openRealm(), MarkDocumentSummaryTransaction(documentId))
  }

  fun getDocumentCoverImageUrl(imageId: String): String {
    val template = AppConfig.getCoverImageUrlTemplate()
    // imageId fills the template's format slot.
    val url = String.format(template, imageId)
    Timber.d("document cover image url: $url")
    return url
  }

  fun fetchLatestDocumentsForHomepage() {
    // Runs on the POOL background context and returns at once.
    launch(POOL) { A2Closure().invoke(this) }
  }

  internal var fetchingDocument = false
  internal var fetchingDocumentCategories = false
}
