package com.zaltavio.hbzy.messages.ui

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension

/**
 * 消息中心列表项左滑：只移动内容部分，最多露出其后的操作按钮（置顶、删除）
 */
class ItemTouchHelperCallback : ItemTouchHelperExtension.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(0, ItemTouchHelper.LEFT)

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        val holder = viewHolder as MessageSummaryItem.ViewHolder
        val width = holder.itemView.width
        // The fraction of the item width needed to open the item is half the actions width.
        // Example: 300 px of actions on a 1080 px item gives 150 / 1080 ≈ 0.14.
        return if (width > 0) holder.actions.width / 2f / width else super.getSwipeThreshold(viewHolder)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val holder = viewHolder as MessageSummaryItem.ViewHolder
        // dX is negative for a left swipe. The content stops once the whole actions area is
        // revealed.
        holder.content.translationX = Math.max(dX, -holder.actions.width.toFloat())
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as MessageSummaryItem.ViewHolder).content.translationX = 0f
    }
}
