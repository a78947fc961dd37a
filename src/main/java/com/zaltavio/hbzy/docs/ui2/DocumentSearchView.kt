package com.zaltavio.hbzy.docs.ui2

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter
import com.zaltavio.hbzy.docs.ui2.api.DocumentListRequest
import io.realm.Realm
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.verticalLayout

/**
 * 文档搜索：关键字交给文档中心搜索所给栏目（没有栏目时全部栏目），再列出本地标题含该关键字的公文，点击打开
 */
class DocumentSearchView(private val context: Context, private val categories: List<String>, private val realm: Realm)
    : AnkoComponent<DocumentSearchFragment> {

    override fun createView(ui: AnkoContext<DocumentSearchFragment>): View = with(ui) {
        verticalLayout {
            val input = EditText(ctx).apply { setSingleLine() }
            val results = RecyclerView(ctx).apply { layoutManager = LinearLayoutManager(ctx) }
            val search = Button(ctx).apply { setText(R.string.cms_bottom_bar_search) }
            // The keyword is trimmed, so surrounding spaces do not change the search.
            search.setOnClickListener { search(input.text.toString().trim(), results) }
            addView(input)
            addView(search)
            addView(results)
        }
    }

    private fun search(keyword: String, results: RecyclerView) {
        launch(UI) {
            // The server search runs off the main thread and is awaited, so the local query below
            // starts only after it ends; its return value is not used.
            bg { DocumentCenter.searchDocuments(DocumentListRequest(false, categories, keyword = keyword)) }.await()
            // Runs on the UI thread and replaces the adapter, so each search shows a fresh list
            // built from the local Realm.
            results.adapter = DocumentSummaryListAdapter(context, DocumentCenter.searchDocuments(categories, keyword, realm))
        }
    }
}
