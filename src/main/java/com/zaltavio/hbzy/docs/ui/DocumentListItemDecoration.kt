package com.zaltavio.hbzy.docs.ui

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 公文列表行间的间隔
 */
class DocumentListItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // One pixel below every row, the last one included, and no other offset.
        outRect.set(0, 0, 0, 1)
    }
}
