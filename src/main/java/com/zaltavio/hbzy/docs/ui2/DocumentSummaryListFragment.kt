/*
 * Shows a pull-to-refresh list of document summaries for one or more categories. The list is a
 * live Realm query, and its change listener redraws the adapter whenever cached rows change.
 * Pull-down and load-more both go through refreshData, which fetches one page from DocumentCenter
 * on a background thread and then ends the refresh animation. The Realm is opened in onCreateView
 * and closed in onDestroyView. The query, adapter and listener exist only when at least one
 * category id was given.
 */
package com.zaltavio.hbzy.docs.ui2

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zaltavio.realm.RealmProvider
import com.zaltavio.hbzy.BaseFragment
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter
import com.zaltavio.hbzy.docs.ui2.api.DocumentListRequest
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.toast
import timber.log.Timber

class DocumentSummaryListFragment : BaseFragment() {

    private lateinit var realm: Realm
    private lateinit var docs: RealmResults<DocumentSummaryObject>

    private lateinit var documentAdapter: DocumentSummaryListAdapter
    private var fetchingDocument = false
    private var fetchedOldData = false
    private var hasSynchronizedWithServer = false
    private val PAGE_SIZE = 10
    private var currentPageNumber = 1
    private var keywords = ""
    private val currentCategoryIds = mutableListOf<String>()

    companion object {

        // categoryId may hold several ids separated by semicolons; both arguments are read back in
        // onCreateView.
        fun newInstance(categoryId: String, keywords: String = ""): DocumentSummaryListFragment {
            val fragment = DocumentSummaryListFragment()
            val arguments = Bundle()
            arguments.putString("categoryId", categoryId)
            arguments.putString("keywords", keywords)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        realm = RealmProvider.openRealm()
        keywords = this.arguments?.getString("keywords") ?: ""
        val categoryId = this.arguments?.getString("categoryId") ?: ""
        if (categoryId.isNotEmpty()) {
            // Each piece is trimmed, so "a; b" yields ids a and b, while "a;" also adds an empty
            // id.
            val ids = categoryId.split(";")
            for (id in ids) {
                currentCategoryIds.add(id.trim())
            }
        }
        val view = inflater.inflate(R.layout.fragment_document_center, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPullToRefreshView()
        initAdapters()

        // docs and documentAdapter are lateinit and assigned only when ids exist, so the listener
        // registration and its removal in onDestroyView share the same non-empty guard.
        bindDocumentData(currentCategoryIds)
        if (currentCategoryIds.isNotEmpty())
            docs.addChangeListener(docsChangeListener)

        // Starting the refresh here runs the first page fetch through the onRefresh listener set
        // up above.
        view.findViewById<TwinklingRefreshLayout>(R.id.pullToRefreshView)!!.startRefresh()
    }

    private fun initPullToRefreshView() {
        val refreshView = view!!.findViewById<TwinklingRefreshLayout>(R.id.pullToRefreshView)!!
        val refreshHeaderView = RefreshHeaderView(refreshView)
        val refreshFooterView = LoadMoreFooterView(refreshView)
        refreshView.setHeaderView(refreshHeaderView)
        refreshView.setBottomView(refreshFooterView)
        refreshView.setOnRefreshListener(object : RefreshListenerAdapter()
        {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                Timber.d("fetchLatestData in onRefresh")
                fetchLatestData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                Timber.d("fetchMoreData in onLoadMore")
                fetchMoreData()
            }
        })
    }

    private fun fetchLatestData() {
        currentPageNumber = 1
        refreshData()
    }

    private fun fetchMoreData() {
        // After synchronisation the page comes from the cached row count: with 25 cached
        // documents, 25 / 10 gives 2, and the increment below requests page 3. Before that the
        // counter simply advances by one.
        currentPageNumber = if (fetchedOldData)
                docs.size / PAGE_SIZE
            else currentPageNumber
        ++currentPageNumber
        refreshData()
    }

    private fun refreshData() {
        launch(UI) {
            // The coroutine runs on the UI thread, so this flag is read and set on one thread. A
            // request made while another is pending is dropped.
            if (fetchingDocument)
            {
                Timber.d("fetching documents in progress...")
                return@launch
            }

            fetchingDocument = true
            // bg moves the network call off the main thread, and await suspends without blocking
            // the UI. The page number and keywords in effect at this point go into the request.
            val result = bg {
                val publicTag = false
                val body = DocumentListRequest(publicTag, currentCategoryIds, currentPageNumber, PAGE_SIZE, keywords)
                DocumentCenter.fetchDocuments(body)
            }.await()
            Timber.d("total item count: ${result.first} new item count: ${result.second}")
            checkIfHasSynchronizedWithServer(result)
            fetchingDocument = false
            onRefreshCompleted(result.first)
        }
    }

    private fun checkIfHasSynchronizedWithServer(result: Pair<Int, Int>) {
        // With total 40 and 10 new items this counts as synchronised. With total 10 and 10 new, or
        // a total of 0 or less, it does not. fetchedOldData, once set, never goes back to false.
        hasSynchronizedWithServer = result.first > 0 && result.first != result.second
        // once synchronized, later page numbers are derived from the number of cached documents
        if (!fetchedOldData && hasSynchronizedWithServer)
            fetchedOldData = true
    }

    /**
     * The view may already be gone if the fragment was destroyed during the fetch, so each call is
     * null-safe. A negative total is treated as a failed fetch.
     */
    private fun onRefreshCompleted(totalCount: Int) {
        val refreshView = view?.findViewById<TwinklingRefreshLayout>(R.id.pullToRefreshView)
        refreshView?.finishRefreshing()
        refreshView?.finishLoadmore()

        if (totalCount < 0) {
            activity?.toast(R.string.prompt_fetch_data_failed)
        }
    }

    /**
     * The listener is removed before the Realm closes, because the results belong to that Realm
     * instance.
     */
    override fun onDestroyView() {
        if (currentCategoryIds.isNotEmpty())
            docs.removeChangeListener(docsChangeListener)
        realm.close()
        super.onDestroyView()
    }

    private fun bindDocumentData(categoryIds: MutableList<String>) {
        if (categoryIds.isNotEmpty()) {
            docs = DocumentCenter.queryDocuments(categoryIds, realm, keywords)
            documentAdapter = DocumentSummaryListAdapter(activity, docs)
            view!!.findViewById<RecyclerView>(R.id.documents)!!.adapter = documentAdapter
        }
    }

    private fun initAdapters() {
        view!!.findViewById<RecyclerView>(R.id.documents)!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Fires whenever the query results change and redraws the whole list rather than individual
     * rows.
     */
    private val docsChangeListener = RealmChangeListener<RealmResults<DocumentSummaryObject>> { t ->
        Timber.d("bindDocumentData  data changed ${t.size}")
        documentAdapter.notifyDataSetChanged()
    }
}
