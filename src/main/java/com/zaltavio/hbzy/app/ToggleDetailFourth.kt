package com.zaltavio.hbzy.app

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

/** Click handler that shows or hides the MQTT detail and updates its toggle label. */
class ToggleDetailFourth(private val holder: LogListItem.LogViewHolder) {
    suspend fun invoke(scope: CoroutineScope, view: View?) {
        // Only GONE counts as hidden, so an INVISIBLE detail is collapsed to GONE.
        if (holder.mqttDetail.visibility == View.GONE) {
            holder.mqttDetail.visibility = View.VISIBLE
            // The label offers the opposite action.
            holder.mqttDetailToggle.text = "隐藏详情"
        } else {
            holder.mqttDetail.visibility = View.GONE
            holder.mqttDetailToggle.text = "显示详情"
        }
    }
}
