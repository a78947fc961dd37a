/*
 * Shows homepage documents from a live local Realm query and loads server pages on pull-to-refresh
 * or load-more. The view lifecycle opens the Realm, binds the query to the adapter and adds a
 * change listener that redraws the list; onDestroyView undoes these steps. Gestures set
 * currentPageNumber and launch FetchDataCoroutine on the UI dispatcher. That coroutine calls
 * checkIfHasSynchronizedWithServer and then onRefreshCompleted, and shares fetchingDocument with
 * this class so that only one fetch runs at a time.
 */
package com.zaltavio.hbzy.docs.ui2

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zaltavio.realm.RealmProvider
import com.zaltavio.hbzy.BaseFragment
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter
import com.zaltavio.hbzy.docs.ui2.api.DocumentListRequest
import com.zaltavio.hbzy.newmianfragment.IPullRefreshListener
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import kotlinx.android.synthetic.main.newmain_four.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import timber.log.Timber

class HomeDocumentsFragment : BaseFragment(), IPullRefreshListener {
    private val GESTURE_FLING_MIN_DISTANCE by lazy {
        activity!!.dip(50)
    }
    companion object

    private lateinit var realm: Realm
    private lateinit var docs: RealmResults<DocumentSummaryObject>
    internal lateinit var documentAdapter: DocumentSummaryListAdapter
    /**
     * Set and cleared by FetchDataCoroutine; while it is true, new fetch requests do nothing.
     */
    internal var fetchingDocument = false
    /**
     * Once set to true it stays true, and it switches load-more paging to counting the stored
     * rows.
     */
    private var fetchedOldData = false
    private var hasSynchronizedWithServer = false
    internal val PAGE_SIZE = 10
    /**
     * One-based page index sent with the next request.
     */
    internal var currentPageNumber = 1
    private var currentCategoryId = ""

    override fun onDestroyView() {
        // The listener is removed before the Realm that owns docs is closed.
        docs.removeChangeListener(docsChangeListener)
        realm.close()
        super.onDestroyView()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        realm = RealmProvider.getRealm()
        return inflater.inflate(R.layout.newmain_four, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAdapters()
        bindDocumentData()
        // Added only after bindDocumentData has assigned docs and documentAdapter, because the
        // listener notifies that adapter.
        docs.addChangeListener(docsChangeListener)
    }

    private val docsChangeListener = RealmChangeListener<RealmResults<DocumentSummaryObject>> { t ->
        Timber.d("bindDocumentData  data changed ${t.size}")
        documentAdapter.notifyDataSetChanged()
    }

    override fun onFetchMoreData() {
        // Uses a separate Realm instance, which use closes after the count.
        RealmProvider.getRealm().use {
            // Once older data has been fetched, continue after the pages already stored locally
            currentPageNumber = (if (fetchedOldData) {
                // Integer division by page size, e.g. 25 stored rows / 10 = 2, so the next page is
                // 3.
                DocumentCenter.queryDocumentsAtHomepage(it).size / PAGE_SIZE
            } else {
                currentPageNumber
            }) + 1
            Timber.d("onFetchMoreData currentPageNumber=${currentPageNumber}")
        }
        fetchData()
    }

    override fun onFetchLatestData() {
        currentPageNumber = 1
        Timber.d("onFetchLatestData currentPageNumber=${currentPageNumber}")
        fetchData()
    }

    private fun fetchData() {
        // Runs on the main thread, so the coroutine can update the fragment's fields and views
        // directly.
        launch(UI) { FetchDataCoroutine(this@HomeDocumentsFragment)(this) }
    }

    internal fun checkIfHasSynchronizedWithServer(count: Pair<Int, Int>) {
        // True only when the first count is positive and differs from the second, e.g. (30, 10)
        // gives true while (10, 10) or (0, 0) gives false.
        hasSynchronizedWithServer = count.first > 0 && count.first != count.second
        if (!fetchedOldData && hasSynchronizedWithServer) {
            fetchedOldData = true
        }
    }

    internal fun onRefreshCompleted(count: Int) {
        // When the view is already gone, view is null and no indicator is touched.
        val pullToRefreshView = view?.findViewById<TwinklingRefreshLayout>(R.id.pullToRefreshView)
        pullToRefreshView?.finishRefreshing()
        pullToRefreshView?.finishLoadmore()
        // A negative count counts as a failed fetch; both refresh indicators are stopped in either
        // case.
        if (count < 0) {
            activity?.toast(R.string.prompt_fetch_data_failed)
        }
    }

    private fun bindDocumentData() {
        // A live result set that the adapter shares, so changes in the database appear through the
        // change listener without binding again.
        docs = DocumentCenter.queryDocumentsAtHomepage(realm)
        Timber.d("bindDocumentData called. docs size:${docs.size}")
        documentAdapter = DocumentSummaryListAdapter(activity, docs)
        documents.adapter = documentAdapter

    }

    private fun initAdapters() {
        val rvDocument = documents
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvDocument.layoutManager = layoutManager
        rvDocument.isNestedScrollingEnabled = false
    }
}
