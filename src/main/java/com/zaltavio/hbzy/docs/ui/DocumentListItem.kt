package com.zaltavio.hbzy.docs.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.docs.api.DocumentList

/**
 * 公文列表的一行：标题、作者、日期，未读的标题加粗
 */
class DocumentListItem(val summary: DocumentList.DocumentSummary) : AbstractItem<DocumentListItem, DocumentListItem.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.title)!!
        val author: TextView = view.findViewById<TextView>(R.id.author)!!
        val date: TextView = view.findViewById<TextView>(R.id.date)!!
    }

    /**
     * The title view id serves as the view type, so it must not clash with another item class in
     * the same adapter.
     */
    override fun getType(): Int = R.id.title

    override fun getLayoutRes(): Int = R.layout.item_document_summary

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.title.text = summary.docName
        // readStatus 0 counts as unread. Bold is set on every bind because rows are recycled.
        holder.title.paint.isFakeBoldText = summary.readStatus == 0
        holder.author.text = summary.creatorName
        holder.date.text = summary.docDate
    }
}
