package com.zaltavio.hbzy.docs.ui2

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.FragmentUtils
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
import org.jetbrains.anko.coroutines.experimental.a_2
import org.jetbrains.anko.support.v4.withArguments
import timber.log.Timber

class DocumentCenterFragment : BaseFragment(), DocumentCategoryEditListener {

    companion object {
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
        realm = RealmProvider.getRealm()
        categories = DocumentCenter.queryTopCategories(realm, true)
        return inflater.inflate(R.layout.fragment_document_summary_list_with_navigation_bar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initNavigationTabs()
        initViewPager()
        more.setOnClickListener { showMoreWindow(true) }
        setInitialPosition()

        DocumentCenter.refreshDocumentCategoriesIfEmpty(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        realm.close()
    }

    private fun setInitialPosition() {
        val categoryId = arguments!!.getString("categoryId")

        if (categoryId.isNullOrEmpty()) {
            updateCategoryBar(0)
        } else {
            val position = getCategoryPosition(categoryId)
            if (position > 0) {
                updateCategoryBar(position)
                pager.setCurrentItem(position)
            }
        }

    }

    private fun initViewPager() {
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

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
        pagerAdapter = DocumentCenterPagerAdapter(categories, activity!!.supportFragmentManager)
        pager.adapter = pagerAdapter
    }

    private fun initNavigationTabs() {
        categoryBar.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            categoriesAdapter = CategoryNavigationAdapter(activity, categories) { category ->
                if (DocumentCenter.getCurrentCategoryId2() != category.id) {
                    DocumentCenter.setCurrentCategoryId(category.id)
                    categoriesAdapter.notifyDataSetChanged()
                    pager.setCurrentItem(getCategoryPosition(DocumentCenter.getCurrentCategoryId2()))
                }
            }
            this.adapter = categoriesAdapter
        }
    }

    private fun showMoreWindow(show: Boolean) {
        if (show) {
            documentCategoryEditor = DocumentCategoryEditFragment.newInstance()
            FragmentUtils.replace(childFragmentManager, documentCategoryEditor!!, R.id.category_editor, true, R.anim.slide_in_top, R.anim.slide_out_bottom)
            documentCategoryEditor?.setListener(this)
        } else {
            documentCategoryEditor?.let { FragmentUtils.remove(it) }
        }
    }

    private fun updateCategoryBar(currentPosition: Int) {
        val categoryId = try {
            categories[currentPosition]!!.id
        } catch (e: Throwable) {
            DocumentCenter.getCurrentCategoryId2()
        }
        if (DocumentCenter.getCurrentCategoryId2() != categoryId) {
            categoryBar.scrollToPosition(currentPosition)
            DocumentCenter.setCurrentCategoryId(categoryId)
            categoriesAdapter.notifyDataSetChanged()
        }
    }

    override fun onHideMoreView(userHashChangeTheOrder: Boolean) {
        showMoreWindow(false)
        if (userHashChangeTheOrder) {
            setPagerAdapter()
            onCategoryChanged()
            launch(a_2.a(), block = EClosure(this))
        }
    }

    override fun onSelectCategory(categoryId: String) {
        showMoreWindow(false)
        if (DocumentCenter.getCurrentCategoryId2() != categoryId) {
            DocumentCenter.setCurrentCategoryId(categoryId)
            onCategoryChanged()
        }
    }

    private fun onCategoryChanged() {
        if (AppConfig.isDebug()) {
            categories.forEach { Timber.a("displayed $it") }
        }

        try {
            val position = getCategoryPosition(DocumentCenter.getCurrentCategoryId2())
            categoriesAdapter.notifyDataSetChanged()
            categoryBar.scrollToPosition(position)

            pagerAdapter.notifyDataSetChanged()
            pager.setCurrentItem(position)
        } catch (e: Throwable) {
            Timber.b(e)
        }
    }

    // Falls back to the first position when no category has the given id.
    private fun getCategoryPosition(categoryId: String): Int {
        categories.forEachIndexed { index, category ->
            if (category.id == categoryId) {
                return index
            }
        }
        return 0
    }

    fun onBackPressed(): Boolean {
        return documentCategoryEditor?.onBackPressed() ?: false
    }
}
