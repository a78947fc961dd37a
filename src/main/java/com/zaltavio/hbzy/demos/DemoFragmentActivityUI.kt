package com.zaltavio.hbzy.demos

import android.view.View
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout

/**
 * DemoFragmentActivity 的界面：放所展示的 fragment 的容器（id 为 1）
 */
class DemoFragmentActivityUI : AnkoComponent<DemoFragmentActivity> {
    override fun createView(ui: AnkoContext<DemoFragmentActivity>): View = with(ui) {
        // Fragments shown in this activity must be placed in this container by its fixed id 1.
        frameLayout { id = 1 }
    }
}
