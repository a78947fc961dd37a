package com.zaltavio.hbzy.messages.ui

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.ixmelor.android.image.ImageLoader
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension
import com.mikepenz.fastadapter.items.AbstractItem
import com.zaltavio.hbzy.HubActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.chat.activity.ChatActivity
import com.zaltavio.hbzy.chat.util.getDefaultAvatarResId
import com.zaltavio.hbzy.database.msg.MessageSummaryObject

/**
 * 消息中心的一项：图标、名称、概要、时间、未读数；左滑露出置顶/取消置顶、删除；点击打开会话或该类消息列表
 */
class MessageSummaryItem(val message: MessageSummaryObject,
                         private val touchCallback: ItemTouchHelperCallback,
                         private val touchHelper: ItemTouchHelperExtension,
                         private val actionsCallback: IMessageActionsCallback)
    : AbstractItem<MessageSummaryItem, MessageSummaryItem.ViewHolder>() {

    init {
        // The identifier comes from the message id, so a rebuilt list keeps the same identifier
        // for the same message.
        withIdentifier(message.id.hashCode().toLong())
    }

    override fun getType(): Int = R.id.message_summary_item

    override fun getLayoutRes(): Int = R.layout.item_message_center_summary

    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.label.text = message.getMessageCategoryLabel()
        holder.summary.text = message.getMessageSummary()
        holder.date.text = TimeUtils.date2String(message.getMessageUpdateTime())
        val count = message.getMessageCount()
        holder.count.visibility = if (count > 0) View.VISIBLE else View.GONE
        // Example: a count of 150 shows "99+". A count of 0 hides the badge.
        holder.count.text = if (count > 99) "99+" else count.toString()
        ImageLoader.with(holder.icon.context)
                .load(message.getMessageCategoryIconUrl())
                .placeholder(message.getDefaultAvatarResId())
                .into(holder.icon)
        holder.top.setText(if (message.topMessage) R.string.message_action_undo_top else R.string.message_action_top)
        holder.top.setOnClickListener {
            // topMessage is read at click time, so the action matches the current state even if
            // the label has not been rebound.
            if (message.topMessage) actionsCallback.onUndoTopMessage(this) else actionsCallback.onTopMessage(this)
        }
        holder.delete.setOnClickListener { actionsCallback.onDeleteMessage(this) }
        holder.content.setOnClickListener {
            // 已左滑打开时，点击只是收起
            if (holder.content.translationX != 0f) touchHelper.closeOpened() else open(it)
        }
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        (holder.itemView.parent as? RecyclerView)?.let { touchCallback.clearView(it, holder) }
        // Listeners are cleared so a recycled view cannot act on this item.
        holder.top.setOnClickListener(null)
        holder.delete.setOnClickListener(null)
        holder.content.setOnClickListener(null)
    }

    /** 聊天（单聊、群组、班组）打开会话，其余打开该类消息的列表 */
    private fun open(view: View) {
        if (message.isChatMessage() || message.isGroupMessage() || message.isTeamMessage()) {
            // The Activity cast gives null when the view's context is not an Activity.
            ChatActivity.start(view.context as? Activity, message.id, message.label, message.getChatType(), -1L)
        } else {
            HubActivity.startSpecificMessageList(view.context, message)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! fails when the holder is created if the layout lacks these views.
         */
        val content: View = itemView.findViewById<View>(R.id.message_content)!!
        val actions: View = itemView.findViewById<View>(R.id.message_actions)!!
        val top: TextView = itemView.findViewById<View>(R.id.message_top) as TextView
        val delete: TextView = itemView.findViewById<View>(R.id.message_delete) as TextView
        val icon: ImageView = itemView.findViewById<View>(R.id.icon) as ImageView
        val label: TextView = itemView.findViewById<View>(R.id.label) as TextView
        val summary: TextView = itemView.findViewById<View>(R.id.summary) as TextView
        val date: TextView = itemView.findViewById<View>(R.id.date) as TextView
        val count: TextView = itemView.findViewById<View>(R.id.count) as TextView
    }
}
