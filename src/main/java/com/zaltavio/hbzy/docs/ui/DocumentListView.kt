/*
 * Builds a pull-to-refresh document list with Anko: an XRefreshView wraps a RecyclerView bound to
 * a FastItemAdapter. fetchData queries DocumentApi on a background thread, then showDocumentList
 * fills the adapter on the UI thread, but only while the fragment is visible. Tapping an item
 * opens NewDocumentDetailsActivity with its docId and the query's category. createView must run
 * first, since it assigns the lateinit context and refresh view that clicks and result handling
 * use.
 */
package com.zaltavio.hbzy.docs.ui

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.andview.refreshview.XRefreshView
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.zaltavio.hbzy.NewDocumentDetailsActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.docs.api.DocumentApi
import com.zaltavio.hbzy.docs.api.DocumentList
import com.zaltavio.hbzy.docs.api.DocumentListQueryParams
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.toast

class DocumentListView(val queryParams: DocumentListQueryParams,
                       val fragmentRef: Ref<DocumentListFragment>)
    : AnkoComponent<DocumentListFragment> {

    /**
     * Assigned only in createView, so a click before the view exists would throw.
     */
    private lateinit var hostActivity: Context
    val fastAdapter = FastItemAdapter<DocumentListItem>()
    private lateinit var xRefreshView: XRefreshView

    init {
        fastAdapter.withOnClickListener(object : OnClickListener<DocumentListItem>{
            override fun onClick(v: View?, adapter: IAdapter<DocumentListItem>, item: DocumentListItem, position: Int): Boolean {
                NewDocumentDetailsActivity.start(hostActivity, item.summary.docId, queryParams.category)
                return true
            }
        })
    }

    override fun createView(ui: AnkoContext<DocumentListFragment>)
            = with(ui) {
        xRefreshView {
            hostActivity = ctx
            xRefreshView = this
            recyclerView {
                layoutManager = LinearLayoutManager(ctx)
                this.addItemDecoration(DocumentListItemDecoration())
                this.adapter = fastAdapter
            }
            setEmptyView(View.inflate(ctx, R.layout.empty, null))
        }
    }

    fun fetchData() {
        launch(UI) {
            // A null result ends the coroutine without touching the UI.
            val documentList = bg { DocumentApi.fetchDocumentList(queryParams) }.await() ?: return@launch
            showDocumentList(documentList)
        }
    }

    /**
     * append defaults to false, so fetchData's call replaces the list instead of extending it.
     */
    private suspend fun showDocumentList(data: DocumentList, append: Boolean = false) = runOnFragmentUiThread {
        if (!data.success()) {
            // No toast appears if the fragment is no longer attached to an activity.
            fragmentRef().activity?.toast(R.string.prompt_fetch_data_failed)
            return@runOnFragmentUiThread
        }

        // A null documents list leaves both the adapter and the empty view unchanged.
        val items = data.documents?.map { DocumentListItem(it) } ?: return@runOnFragmentUiThread
        xRefreshView.enableEmptyView(items.isEmpty())
        // Returning before clear means an empty result keeps any previously shown items in the
        // adapter.
        if (items.isEmpty()) {
            return@runOnFragmentUiThread
        }

        if (!append) {
            fastAdapter.clear()
        }
        fastAdapter.add(items)
    }

    // Runs the block only while the fragment is visible.
    suspend fun runOnFragmentUiThread(block: suspend Fragment.() -> Unit) {
        val fragment = fragmentRef()
        // When hidden, the block is dropped, so fetched data is discarded, not queued.
        if (fragment.isVisible) {
            block(fragment)
        }

    }
}
