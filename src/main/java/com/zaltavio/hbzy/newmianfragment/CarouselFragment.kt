package com.zaltavio.hbzy.newmianfragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltavio.anko.AnkoHelper
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.bg

/** 首页顶部的轮播：先显示缓存的图片，再从服务器更新；下拉刷新时也更新 */
class CarouselFragment : Fragment(), IPullRefreshListener {

    private val component = CarouselAnkoComponent()
    private var fetching = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            AnkoHelper.createView(component, this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fetchItems()
    }

    override fun onFetchLatestData() {
        fetchItems()
    }

    /** 轮播没有更多的页可取 */
    override fun onFetchMoreData() = Unit

    private fun fetchItems() {
        // Skips a second fetch while one is running. The flag is only read and written on the main
        // thread.
        if (fetching) return
        fetching = true
        launch(UI) {
            // Any exception counts as a failed fetch, which leaves the shown and cached items as
            // they were.
            val items = try { bg { CarouselCache.fetchItems() }.await() } catch (e: Exception) { null }
            fetching = false
            if (items != null) {
                CarouselCache.cacheItems(items)
                // The view may be gone when the fetch returns. The cache is updated anyway.
                if (view != null) component.setCarouselItems(items)
            }
        }
    }
}
