/*
 * Shows document categories as a horizontal tab bar above a pager with one page per category, and
 * both read the same live Realm query opened in onCreateView and closed in onDestroyView. The
 * selected category is kept in DocumentCenter.currentCategoryId: tab taps, pager swipes and the
 * editor callbacks each change it, then bring the other widget in line by mapping the id to a
 * position with getCategoryPosition. The "more" button slides in a category editor as a child
 * fragment, and its callbacks close it and resync tabs and pages. Any change to the query results
 * also resyncs through onCategoryChanged.
 */
package com.zaltavio.hbzy.docs.ui2

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixmelor.android.AppConfig
import com.zaltavio.realm.RealmProvider
import com.zaltavio.hbzy.BaseFragment
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.docs.DocumentCategoryObject
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.android.synthetic.main.fragment_document_summary_list_with_navigation_bar.*
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.support.v4.withArguments
import timber.log.Timber

class DocumentCenterFragment : BaseFragment(), DocumentCategoryEditListener {

    companion object {
        /**
         * The id is read back in setInitialPosition; a null or empty id starts the tab bar on the
         * first category.
         */
        fun newInstance(categoryId: String): DocumentCenterFragment {
            return DocumentCenterFragment().withArguments("categoryId" to categoryId)
        }
    }

    private lateinit var realm: Realm
    private lateinit var categories: RealmResults<DocumentCategoryObject>

    private lateinit var pagerAdapter: DocumentCenterPagerAdapter
    private lateinit var categoriesAdapter: CategoryNavigationAdapter

    private var documentCategoryEditor: DocumentCategoryEditFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The realm opened here owns the categories results that both adapters read, so it stays
        // open until onDestroyView.
        realm = RealmProvider.getRealm()
        categories = DocumentCenter.queryDocumentCategories(realm, true)
        return inflater.inflate(R.layout.fragment_document_summary_list_with_navigation_bar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both adapters must exist before setInitialPosition, because updateCategoryBar uses the
        // lateinit categoriesAdapter.
        initNavigationTabs()
        initViewPager()
        more.setOnClickListener { showMoreWindow(true) }
        setInitialPosition()
        categories.addChangeListener { _ -> onCategoryChanged() }

        DocumentCenter.prepareDocumentCategories(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are removed before the realm closes, since the results belong to that realm.
        categories.removeAllChangeListeners()
        realm.close()
    }

    private fun setInitialPosition() {
        val categoryId = arguments!!.getString("categoryId")

        if (categoryId.isNullOrEmpty()) {
            updateCategoryBar(0)
        } else {
            val position = getCategoryPosition(categoryId!!)
            if (position >= 0) {
                updateCategoryBar(position)
                pager.setCurrentItem(position)
            }
        }

    }

    private fun initViewPager() {
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // onPageScrolled reports the leftmost visible page, so when scrolling settles to idle,
            // the tab bar follows the page left on screen.
            private var selectedPosition: Int = 0

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    updateCategoryBar(selectedPosition)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                selectedPosition = position
            }

            override fun onPageSelected(position: Int) {
                selectedPosition = position
                updateCategoryBar(selectedPosition)
            }
        })
        setPagerAdapter()
    }

    private fun setPagerAdapter() {
        pagerAdapter = DocumentCenterPagerAdapter(categories, childFragmentManager)
        pager.adapter = pagerAdapter
    }

    private fun initNavigationTabs() {
        categoryBar.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            categoriesAdapter = CategoryNavigationAdapter(activity, categories) { category ->
                if (DocumentCenter.currentCategoryId != category.id) {
                    DocumentCenter.currentCategoryId = category.id
                    categoriesAdapter.notifyDataSetChanged()
                    pager.setCurrentItem(getCategoryPosition(DocumentCenter.currentCategoryId))
                }
            }
            this.adapter = categoriesAdapter
        }
    }

    private fun showMoreWindow(show: Boolean) {
        if (show) {
            documentCategoryEditor = DocumentCategoryEditFragment.newInstance()
            childFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom).replace(R.id.category_editor, documentCategoryEditor!!).addToBackStack(null).commit()
            documentCategoryEditor?.setListener(this)
        } else {
            // Removes the editor only if one was created.
            documentCategoryEditor?.let { childFragmentManager.beginTransaction().remove(it).commit() }
        }
    }

    private fun updateCategoryBar(currentPosition: Int) {
        // A position outside the results, such as 0 when there are no categories, throws here and
        // the current id is kept, so the check below changes nothing.
        val categoryId = try {
            categories[currentPosition]!!.id
        } catch (e: Throwable) {
            DocumentCenter.currentCategoryId
        }
        // Scrolling and redrawing happen only when the selection really changes, so repeated calls
        // for the same page do no work.
        if (DocumentCenter.currentCategoryId != categoryId) {
            categoryBar.scrollToPosition(currentPosition)
            DocumentCenter.currentCategoryId = categoryId
            categoriesAdapter.notifyDataSetChanged()
        }
    }

    override fun onHideMoreView(userHashChangeTheOrder: Boolean) {
        showMoreWindow(false)
        if (userHashChangeTheOrder) {
            // A new adapter makes the pager rebuild its pages in the reordered category order.
            setPagerAdapter()
            onCategoryChanged()
            launch(POOL) { EClosure(this@DocumentCenterFragment).invoke(this) }
        }
    }

    override fun onSelectCategory(categoryId: String) {
        showMoreWindow(false)
        if (DocumentCenter.currentCategoryId != categoryId) {
            DocumentCenter.currentCategoryId = categoryId
            onCategoryChanged()
        }
    }

    private fun onCategoryChanged() {
        if (AppConfig.isDebug()) {
            categories.forEach { Timber.d("displayed $it") }
        }

        try {
            // An id with no matching category maps to position 0.
            val position = getCategoryPosition(DocumentCenter.currentCategoryId)
            categoriesAdapter.notifyDataSetChanged()
            categoryBar.scrollToPosition(position)

            // The pager adapter is notified before setCurrentItem so the pager uses the new page
            // count and order when it moves.
            pagerAdapter.notifyDataSetChanged()
            pager.setCurrentItem(position)
        } catch (e: Throwable) {
            // A failure during the resync is logged and not rethrown.
            Timber.e(e)
        }
    }

    // Falls back to the first position when no category has the given id.
    private fun getCategoryPosition(categoryId: String): Int {
        // Linear scan in query order: for categories [a, b, c] and id "c" the result is 2.
        categories.forEachIndexed { index, category ->
            if (category.id == categoryId) {
                return index
            }
        }
        return 0
    }

    fun onBackPressed(): Boolean {
        // Returns false when the editor was never opened; otherwise the editor decides whether it
        // consumed the back press.
        return documentCategoryEditor?.onBackPressed() ?: false
    }
}
