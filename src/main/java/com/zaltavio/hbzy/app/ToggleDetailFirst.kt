package com.zaltavio.hbzy.app

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

/** Click handler that shows or hides the exception detail and updates its toggle label. */
class ToggleDetailFirst(private val holder: LogListItem.LogViewHolder) {
    suspend fun invoke(scope: CoroutineScope, view: View?) {
        // Only GONE counts as hidden; an INVISIBLE detail falls to the else branch and becomes
        // GONE.
        if (holder.exceptionDetail.visibility == View.GONE) {
            holder.exceptionDetail.visibility = View.VISIBLE
            // The label names the next click's action.
            holder.exceptionDetailToggle.text = "隐藏详情"
        } else {
            holder.exceptionDetail.visibility = View.GONE
            holder.exceptionDetailToggle.text = "显示详情"
        }
    }
}
