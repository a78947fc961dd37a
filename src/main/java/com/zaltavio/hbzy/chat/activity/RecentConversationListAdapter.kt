/*
 * Supplies the rows of a list of recent conversations, taken once from
 * MessageCenter.queryConversations() when the adapter is built. getView inflates item_forward_list
 * rows and keeps their avatar and name views in a ViewHolder stored as the row's tag. It then sets
 * the title and avatar from the conversation's opposite party: group chats use the group's name
 * and a group icon, and one-to-one chats load the employee's avatar through handleAvatar.
 */
package com.zaltavio.hbzy.chat.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.chat.ChatHelper
import com.zaltavio.hbzy.chat.smack.ChatConversation
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.util.IMSessionManager
import com.zaltavio.hbzy.messages.MessageCenter
import com.zaltavio.hbzy.newcontact.Employee
import com.zaltavio.hbzy.newcontact.EmployeeManager
import com.zaltavio.hbzy.view.MyCircleImageView

/**
 * 最近对话列表适配器
 */
class RecentConversationListAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Read only at construction, so newer conversations show up only in a new adapter; a null
     * result counts as zero rows.
     */
    private val conversations: List<ChatConversation>? = MessageCenter.queryConversations()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItem(position: Int): ChatConversation? {
        // Gives null for a null or empty list; otherwise it indexes directly, so a position out of
        // range throws.
        return if (conversations != null && conversations.isNotEmpty()) conversations[position] else null
    }

    override fun getCount(): Int {
        return conversations?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertViewx: View?, parent: ViewGroup): View {

        val holder: ViewHolder
        val view: View
        if (convertViewx == null) {
            view = inflater.inflate(R.layout.item_forward_list, parent, false)!!

            holder = buildHolder(view)
            view.tag = holder
        } else {
            // Recycled rows always carry the holder attached when they were inflated.
            holder = convertViewx.tag as ViewHolder
            view = convertViewx
        }

        // getCount returns 0 for a null list, so getView runs only when the list is non-null.
        val conversation = conversations!![position]
        val opposite = conversation.opposite!!
        val employee = EmployeeManager.ContactUtil.getEmployee(opposite.uid)
        val chatName = opposite.username
        val uid = opposite.uid
        // An opposite party with the signed-in user's own uid stands for the user's desktop
        // session and gets a fixed label instead of a name.
        if (uid == UserSession.uid) {
            holder.nameView!!.text = "桌面端"
        } else {
            // Falls back to the uid when the username is null.
            holder.nameView!!.text = chatName ?: uid
        }

        val fromType = opposite.chatType
        if (opposite.chatType == ChatMessage.ChatType.GroupChat.des) {
            val session = ChatHelper.getGroup(opposite.uid)
            // Groups whose clubtype is "0002" get their own icon; other groups, and groups
            // ChatHelper cannot find, get the general group icon.
            if (session != null && "0002" == session.clubtype) {
                holder.icon_avatar!!.setImageResource(R.drawable.taolunzutubiao_icon)
            } else {
                holder.icon_avatar!!.setImageResource(R.drawable.qun_icon)
            }
            if (session != null) {
                // Replaces the name set above, but only when the group lookup succeeds.
                holder.nameView!!.text = session.clubname
            }
        } else if (fromType == ChatMessage.ChatType.Chat.des) {
            // The user id here comes from IMSessionManager, not from UserSession as in the name
            // check above.
            if (uid == IMSessionManager.getUserId(context)) {
                holder.icon_avatar!!.setImageResource(R.drawable.image_devicecomputer_blue)
            } else {
                if (employee != null) {
                    // The chat type passed here is always Chat, so only the employee-image branch
                    // of handleAvatar runs.
                    handleAvatar(employee, holder, fromType)
                } else {
                    holder.icon_avatar!!.setImageResource(R.drawable.login_default_avatar)
                }
            }
        } else {
            holder.icon_avatar?.setImageResource(R.drawable.login_default_avatar)
        }

        return view
    }

    private fun handleAvatar(employee: Employee?, holder: ViewHolder, chatType: Int) {
        if (chatType == ChatMessage.ChatType.GroupChat.des) {
            holder.icon_avatar!!.setImageResource(R.drawable.login_defalt_club_avatar)
        } else if (ChatMessage.ChatType.Chat.des == chatType && employee != null) {
            // The placeholder is picked from the employee's isFemale flag.
            ImageLoader.with(context).load(employee.avatarPath)
                    .placeholder(if (employee.isFemale) R.drawable.nvsheng_icon96 else R.drawable.nansheng_icon)
                    .into(holder.icon_avatar!!)
        }
    }

    private inner class ViewHolder {
        internal var icon_avatar: MyCircleImageView? = null
        internal var nameView: TextView? = null
    }

    private fun buildHolder(view: View): ViewHolder {
        val holder = ViewHolder()
        // The casts throw if the layout lacks these ids or uses other view types.
        holder.icon_avatar = view.findViewById<View>(R.id.iv_item_forward_head) as MyCircleImageView
        holder.nameView = view.findViewById<View>(R.id.tv_item_forward_name) as TextView
        return holder
    }
}
