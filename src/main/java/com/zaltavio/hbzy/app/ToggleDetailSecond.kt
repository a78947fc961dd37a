package com.zaltavio.hbzy.app

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

/** Click handler that shows or hides the HTTP detail and updates its toggle label. */
class ToggleDetailSecond(private val holder: LogListItem.LogViewHolder) {
    suspend fun invoke(scope: CoroutineScope, view: View?) {
        // Only GONE counts as hidden, so an INVISIBLE detail is collapsed to GONE.
        if (holder.httpDetail.visibility == View.GONE) {
            holder.httpDetail.visibility = View.VISIBLE
            // The label offers the opposite action.
            holder.httpDetailToggle.text = "隐藏详情"
        } else {
            holder.httpDetail.visibility = View.GONE
            holder.httpDetailToggle.text = "显示详情"
        }
    }
}
