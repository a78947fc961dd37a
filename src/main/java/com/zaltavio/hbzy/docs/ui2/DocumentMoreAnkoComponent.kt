/*
 * Builds the "more" panel from the doc_more layout, with a category list backed by a Realm query.
 * The component passes itself to the adapter as both callbacks, so category selections from the
 * list go out through listener. The reorder flag lives in the adapter and this class only reads it
 * through. createView must run before the flag or notifyDataSetChanged is touched, because the
 * adapter is lateinit.
 */
package com.zaltavio.hbzy.docs.ui2

import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.docs.DocumentCategoryObject
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter
import io.realm.Realm
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.sdk25.coroutines.onClick
import timber.log.Timber

class DocumentMoreAnkoComponent(private val realm: Realm) : AnkoComponent<Fragment>, IEditModeSwitcher, IEditableCategoryCallback {

    /**
     * 更多视图（Anko）中的类目adapter
     */
    private lateinit var documentCategoryAdapter: DocumentCategoryAdapter

    var listener: DocumentCategoryEditListener? = null

    override fun createView(ui: AnkoContext<Fragment>): View {
        Timber.d("DocumentCategoryEditAnkoComponent.createView called")

        val view = ui.include<View>(R.layout.doc_more) {

            val suggestCategoriesView = find<RecyclerView>(R.id.categoryTagsList)
            // Nested scrolling is off so the list does not scroll apart from its parent layout.
            suggestCategoriesView.isNestedScrollingEnabled = false
            suggestCategoriesView.layoutManager = LinearLayoutManager(ui.ctx)
            // The component is passed twice, once for each callback interface the adapter expects.
            documentCategoryAdapter =
                    DocumentCategoryAdapter(ui.ctx, realm,
                            DocumentCenter.queryDocumentCategories(realm, true),
                            this@DocumentMoreAnkoComponent,
                            this@DocumentMoreAnkoComponent)
            suggestCategoriesView.adapter = documentCategoryAdapter
            find<ImageView>(R.id.actionCollapse).onClick {
                // The flag is reported first and then cleared, so each collapse reports only the
                // reorders made since the previous collapse.
                listener?.onHideMoreView(userHasChangeTheOrder)
                userHasChangeTheOrder = false
            }

        }

        return view
    }

    /**
     * 类目排序是否被改变了
     */
    var userHasChangeTheOrder:Boolean
        get() {
            // Reads through to the adapter; accessing this before createView throws
            // UninitializedPropertyAccessException.
            return documentCategoryAdapter.userHasChangeTheOrder
        }
        set(value) {
            documentCategoryAdapter.userHasChangeTheOrder = value
        }

    override fun onSelectCategory(categoryId: String) {
        listener?.onSelectCategory(categoryId)
    }

    override fun onDeleted(category: DocumentCategoryObject) {

    }

    fun switchEditMode(editMode: Boolean) {

    }

    override fun isEditMode(): Boolean {
        return false
    }

    fun notifyDataSetChanged() {
        // Like the flag, this needs createView to have run first.
        documentCategoryAdapter.notifyDataSetChanged()
    }

}
