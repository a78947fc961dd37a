package com.zaltavio.hbzy.docs.ui

import android.view.ViewGroup
import android.view.ViewManager
import com.andview.refreshview.XRefreshView
import org.jetbrains.anko.AnkoContext

/** Anko 布局中的 XRefreshView */
fun ViewManager.xRefreshView(init: XRefreshView.() -> Unit): XRefreshView {
    // An AnkoContext adds its root view with null params. Any other parent is cast to ViewGroup.
    if (this is AnkoContext<*>) return XRefreshView(ctx).apply(init).also { addView(it, null) }
    return XRefreshView((this as ViewGroup).context).apply(init).also { addView(it) }
}
