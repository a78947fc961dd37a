/*
 * Supplies one page per Realm category result: each page is a summary-list fragment for that
 * category's id, titled with its title.
 */
package com.zaltavio.hbzy.docs.ui2

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.zaltavio.hbzy.database.docs.DocumentCategoryObject
import io.realm.RealmResults

/**
 * 文件中心ViewPager的PagerAdapter
 */
class DocumentCenterPagerAdapter(private val categories: RealmResults<DocumentCategoryObject>,
                                 fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        // Position indexes the live results and the entry is force-unwrapped, so the results must
        // not shrink below the page count while pages are being built.
        return DocumentSummaryListFragment.newInstance(categories[position]!!.categoryId)
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position]!!.title
    }

}
