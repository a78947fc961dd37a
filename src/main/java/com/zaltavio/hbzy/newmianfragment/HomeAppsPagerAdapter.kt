/*
 * Splits the app list into pages of four and shows each page as a four-column RecyclerView grid.
 * For each page, that slice's funcCode values are looked up again through AppDao in the given
 * Realm, sorted by positionAtHomepage and handed to an AppGridAdapter that registers a change
 * listener. The page view's tag keeps that adapter so destroyItem can unregister the listener.
 */
package com.zaltavio.hbzy.newmianfragment

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zaltavio.hbzy.database.app.AppDao
import com.zaltavio.hbzy.database.app.AppObject
import com.zaltavio.hbzy.home.appgrid.AppGridAdapter
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import timber.log.Timber

class HomeAppsPagerAdapter(val context: Activity, val realm: Realm, val apps: List<AppObject>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    /**
     * Rounds up to whole pages: 9 apps give 2 full pages plus 1 partial, so 3; 8 apps give exactly
     * 2.
     */
    override fun getCount() = apps.size / 4 + if (apps.size % 4 == 0) 0 else 1

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pageView = createPageView(position)
        container.addView(pageView)
        return pageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        Timber.d("destroy page at $position")
        // Removing the listener here balances the addChangeListener made when the page was
        // created.
        if (obj is View) {
            val adapter = obj.tag
            if (adapter is AppGridAdapter) {
                Timber.d("destroyItem remove listener")
                adapter.removeListener()
            }
            container.removeView(obj)
        }
    }

    private fun createPageView(position: Int): View {
        Timber.d("createPageView at $position")
        return RecyclerView(context).apply {
            val context = context
            layoutManager = GridLayoutManager(context, 4)
            queryDataAtPage(position)?.also {
                val adapter = AppGridAdapter(context, it)
                adapter.addChangeListener()
                tag = adapter
                setAdapter(adapter)
            }
        }
    }


    private fun queryDataAtPage(position: Int): RealmResults<AppObject>? {
        val start = position * 4
        val end = start + 4

        // Clamps the end so the last page may hold fewer than four apps: with 9 apps, page 2 takes
        // index 8 only.
        val pageItems = apps.subList(start, if (end > apps.size) apps.size else end)
                .map { it.funcCode }
        // An empty slice yields null, and the page's grid then gets no adapter.
        return if (pageItems.isEmpty()) {
            null
        } else {
            AppDao.queryByAppIds(realm, pageItems)
                    .sort("positionAtHomepage", Sort.ASCENDING)
        }
    }

    /**
     * Returning POSITION_NONE makes ViewPager destroy and rebuild every page on
     * notifyDataSetChanged.
     */
    override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE

    companion object {
        // number of apps shown on one page
        const val PAGE_SIZE = 4
    }
}
