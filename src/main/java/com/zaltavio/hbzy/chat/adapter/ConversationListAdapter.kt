package com.zaltavio.hbzy.chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.chat.ChatHelper
import com.zaltavio.hbzy.chat.smack.ChatConversation
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.newcontact.EmployeeManager

/**
 * 会话列表适配器：聊天库里的会话（置顶的在前），每行名称、最新消息、时间和未读数
 */
class ConversationListAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Empty until the first refresh.
     */
    private var conversations: List<ChatConversation> = emptyList()

    /** 从聊天库重新读取会话 */
    fun refresh() {
        conversations = ChatHelper.getConversations()
        notifyDataSetChanged()
    }

    /**
     * position must lie within the list read by the last refresh.
     */
    fun getConversation(position: Int): ChatConversation = conversations[position]

    /** 该行会话的最新消息改为此类型 */
    fun updateItemType(position: Int, contentType: String) {
        // Changes only the in-memory copy. The next refresh reads the database again and drops it.
        conversations[position].contentType = contentType
        notifyDataSetChanged()
    }

    override fun getCount(): Int = conversations.size

    override fun getItem(position: Int): Any = conversations[position]

    /**
     * The id is the position, so it is not stable across refreshes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row view is reused when the list offers one.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false)
        val conversation = conversations[position]
        val opposite = conversation.opposite
        // Group names come from the stored group table and others from contacts. Otherwise the
        // username is used, then the uid.
        val name = if (opposite.chatType == ChatMessage.ChatType.GroupChat.des) ChatHelper.getGroup(opposite.uid)?.clubname
        else EmployeeManager.ContactUtil.getEmployee(opposite.uid)?.name
        (view.findViewById<View>(R.id.tv_conversation_name) as TextView).text = name ?: opposite.username ?: opposite.uid
        (view.findViewById<View>(R.id.tv_conversation_content) as TextView).text = conversation.displayTitle
        (view.findViewById<View>(R.id.tv_conversation_time) as TextView).text = conversation.newestMsgTime
        (view.findViewById<View>(R.id.tv_conversation_unread) as TextView).text =
                if (conversation.unreadCount > 0) conversation.unreadCount.toString() else ""
        return view
    }
}
