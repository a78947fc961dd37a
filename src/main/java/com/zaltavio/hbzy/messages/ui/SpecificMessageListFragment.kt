package com.zaltavio.hbzy.messages.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.msg.MessageSummaryObject
import com.zaltavio.hbzy.group.RealmFragment
import com.zaltavio.hbzy.messages.MessageCenter
import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * 某一类消息（消息中心的一个概要项）的全部消息，最新的在前
 */
class SpecificMessageListFragment : RealmFragment() {

    companion object {
        private const val KEY_SUMMARY = "SUMMARY"

        fun newInstance(summary: MessageSummaryObject): SpecificMessageListFragment {
            val fragment = SpecificMessageListFragment()
            fragment.arguments = Bundle().apply { putParcelable(KEY_SUMMARY, summary) }
            return fragment
        }
    }

    private lateinit var messages: RealmResults<MessageSummaryObject>
    private lateinit var adapter: MessageAdapter
    /**
     * The listener uses adapter only when it fires, and it is registered only after adapter is
     * assigned.
     */
    private val changeListener = RealmChangeListener<RealmResults<MessageSummaryObject>> { adapter.notifyDataSetChanged() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires the arguments that newInstance sets. Without them this throws.
        val summary = arguments!!.getParcelable<MessageSummaryObject>(KEY_SUMMARY)!!
        messages = MessageCenter.queryMessagesByCategory(getRealm(), summary.category)
        adapter = MessageAdapter(messages)
        // Registered after the adapter exists, because the listener calls it.
        messages.addChangeListener(changeListener)
        return RecyclerView(inflater.context).apply {
            // With a view id, the framework can save and restore the list's scroll state.
            id = R.id.messages
            layoutManager = LinearLayoutManager(inflater.context)
            // Qualified because inside apply, adapter would mean RecyclerView.adapter.
            adapter = this@SpecificMessageListFragment.adapter
        }
    }

    override fun onDestroyView() {
        // Each onCreateView queries again and adds a new listener. Removing it here stops updates
        // reaching an adapter whose view is gone.
        messages.removeChangeListener(changeListener)
        super.onDestroyView()
    }

    private inner class MessageAdapter(data: RealmResults<MessageSummaryObject>)
        : BasicRealmRecyclerViewAdapter<MessageSummaryObject, MessageViewHolder>(
            activity!!, data, R.layout.item_message_summary) {

        override fun newViewHolder(view: View) = MessageViewHolder(view)

        override fun bindData(data: MessageSummaryObject, holder: MessageViewHolder) {
            holder.label.text = data.getMessageCategoryLabel()
            holder.summary.text = data.getMessageSummary()
            holder.date.text = TimeUtils.date2String(data.getMessageUpdateTime())
            val count = data.getMessageCount()
            holder.count.visibility = if (count > 0) View.VISIBLE else View.GONE
            // Example: a count of 150 shows "99+".
            holder.count.text = if (count > 99) "99+" else count.toString()
            ImageLoader.with(this@SpecificMessageListFragment)
                    .load(data.getMessageCategoryIconUrl())
                    .placeholder(R.drawable.login_default_avatar)
                    .into(holder.icon)
        }
    }

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<ImageView>(R.id.icon)!!
        val label: TextView = view.findViewById<TextView>(R.id.label)!!
        val summary: TextView = view.findViewById<TextView>(R.id.summary)!!
        val date: TextView = view.findViewById<TextView>(R.id.date)!!
        val count: TextView = view.findViewById<TextView>(R.id.count)!!
    }
}
