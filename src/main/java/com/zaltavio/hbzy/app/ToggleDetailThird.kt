package com.zaltavio.hbzy.app

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

/** Click handler that shows or hides the Mina detail and updates its toggle label. */
class ToggleDetailThird(private val holder: LogListItem.LogViewHolder) {
    suspend fun invoke(scope: CoroutineScope, view: View?) {
        // Only GONE counts as hidden, so an INVISIBLE detail is collapsed to GONE.
        if (holder.minaDetail.visibility == View.GONE) {
            holder.minaDetail.visibility = View.VISIBLE
            // The label offers the opposite action.
            holder.minaDetailToggle.text = "隐藏详情"
        } else {
            holder.minaDetail.visibility = View.GONE
            holder.minaDetailToggle.text = "显示详情"
        }
    }
}
