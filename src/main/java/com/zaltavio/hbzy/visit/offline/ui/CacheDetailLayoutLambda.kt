// POOL is internal to Anko; its inline bg() is what normally reaches it.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zaltavio.hbzy.visit.offline.ui

import android.view.View
import android.widget.TextView
import com.ixmelor.android.util.FileUtils2
import com.zaltavio.hbzy.CacheSizeText
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton

/**
 * Fills one cache row with a label and the current cache size, and wires its clean action to a
 * confirmation dialog. As a function of the four views, it can be passed wherever such a layout
 * callback is expected, and invoke just forwards to setupCacheView. Confirming runs work on a
 * background pool and writes the resulting text back into the size view.
 */
class CacheDetailLayoutLambda(private val ctx: AnkoContext<Any>, private val component: CacheDetailUi) : (View, TextView, TextView, TextView) -> Unit {
    override fun invoke(p1: View, p2: TextView, p3: TextView, p4: TextView) = setupCacheView(p1, p2, p3, p4)
fun setupCacheView(
        parentView: View, nameView: TextView, sizeView: TextView, cleanActionView: TextView) {

                nameView.text = "全部缓存"
                // The size is read once here and is refreshed only after a confirmed clean.
                sizeView.text = CacheSizeText.text(0) + FileUtils2.format(FileUtils2.cacheSize())
                cleanActionView.onClick {
                    ctx.ctx.alert("缓存大小为${CacheSizeText.sizeInfo()}，是否立即清除?") {
                        yesButton {
                            launch(UI) {
                                // clears the cache in the background and yields the new size text
                                val s = async(POOL) { DDClosure1x1x1x1x1().invoke(this) }.await()
                                // After await, the code resumes in the UI context, so it can
                                // safely touch the view here.
                                sizeView.text = s
                            }
                        }
                        noButton { }
                    }.show()
                }
}

}
