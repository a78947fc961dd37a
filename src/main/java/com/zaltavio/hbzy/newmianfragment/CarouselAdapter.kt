package com.zaltavio.hbzy.newmianfragment

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixmelor.android.image.ImageLoader
import com.jude.rollviewpager.RollPagerView

/** 轮播的页：每页一张图 */
class CarouselAdapter(private val rollPagerView: RollPagerView, private val items: List<CarouselItem>) : PagerAdapter() {

    override fun getCount(): Int = items.size

    /**
     * instantiateItem returns the ImageView itself as the page key, so identity is the match.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val image = ImageView(rollPagerView.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.contentDescription = item.name
        ImageLoader.with(rollPagerView.context).load(item.image).into(image)
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the ImageView added in instantiateItem.
        container.removeView(obj as View)
    }
}
