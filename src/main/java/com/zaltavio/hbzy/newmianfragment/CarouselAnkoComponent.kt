/*
 * Builds an auto-playing carousel from a RollPagerView layout, filled first from CarouselCache and
 * replaceable later through setCarouselItems. createView must run before setCarouselItems, because
 * both lateinit fields are assigned there and setCarouselItems reads rollPagerView. Each time the
 * items change, a new CarouselAdapter is made and the page indicator is resized by item count.
 */
package com.zaltavio.hbzy.newmianfragment

import android.view.View
import com.jude.rollviewpager.RollPagerView
import com.jude.rollviewpager.hintview.IconHintView
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.getAppContext
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.include

class CarouselAnkoComponent : AnkoComponent<CarouselFragment> {

  private lateinit var rollPagerView: RollPagerView
  private lateinit var adapter: CarouselAdapter

  override fun createView(ui: AnkoContext<CarouselFragment>): View {
    with(ui) {
      return include<RollPagerView>(R.layout.newmain_one) {
        // Must be stored before setIndicatorSize runs, since that method reads rollPagerView.
        rollPagerView = this
        setPlayDelay(5000)
        val carouselItems = getCachedItems()
        setIndicatorSize(carouselItems.count())
        adapter = CarouselAdapter(this, carouselItems)
        setAdapter(adapter)
      }
    }
  }

  private fun setIndicatorSize(count: Int) {
    // One item or none gets size 1 dots instead of 22 dip ones; a null cache yields an empty list
    // and so lands here.
    if (count > 1) {
      rollPagerView.setHintView(IconHintView(
        rollPagerView.context, R.drawable.guide_dot_black, R.drawable.guide_dot_white, getAppContext().dip(22)))
    } else {
      rollPagerView.setHintView(IconHintView(
        rollPagerView.context, R.drawable.guide_dot_black, R.drawable.guide_dot_white, 1))
    }
  }


  private fun getCachedItems(): MutableList<CarouselItem> {
    val carouselItems = mutableListOf<CarouselItem>()
    val itemsCache = CarouselCache.getCachedItems()
    if (itemsCache != null) {
      carouselItems.addAll(itemsCache)
    }
    return carouselItems
  }

  fun setCarouselItems(items: List<CarouselItem>) {
    adapter = CarouselAdapter(rollPagerView, items)
    rollPagerView.setAdapter(adapter)
    setIndicatorSize(items.count())
  }

}
