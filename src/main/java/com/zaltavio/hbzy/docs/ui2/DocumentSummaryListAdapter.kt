package com.zaltavio.hbzy.docs.ui2

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter
import com.zaltavio.hbzy.home.config.HomeConfigNavigator
import io.realm.RealmResults
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 公文摘要列表：标题、作者、发布日期，未读的标题加粗；点击标为已读并打开公文
 */
class DocumentSummaryListAdapter(private val host: Context?, data: RealmResults<DocumentSummaryObject>)
    : BasicRealmRecyclerViewAdapter<DocumentSummaryObject, DocumentSummaryListAdapter.ViewHolder>(
        host!!, data, R.layout.item_document_summary) {

    /**
     * One formatter per adapter, used only on the UI thread; it shows the day only, as
     * year-month-day.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Every row layout must have these three ids; a missing one throws when the holder is
        // created.
        val title: TextView = view.findViewById<TextView>(R.id.title)!!
        val author: TextView = view.findViewById<TextView>(R.id.author)!!
        val date: TextView = view.findViewById<TextView>(R.id.date)!!
    }

    override fun newViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindData(data: DocumentSummaryObject, holder: ViewHolder) {
        holder.title.text = data.docTitle
        // Bold only while neither the server's read flag nor the local mark is set.
        holder.title.paint.isFakeBoldText = !(data.isRead || data.markedAsRead)
        holder.author.text = data.authorName
        // A missing publish date shows as an empty field.
        holder.date.text = data.publishDate?.let { TimeUtils.date2String(it, dateFormat) } ?: ""
        // The id is taken before the click, so the click marks this row's document as read.
        val documentId = data.id
        holder.itemView.setOnClickListener {
            DocumentCenter.markAsRead(documentId)
            HomeConfigNavigator.openDocument(host, data)
        }
    }
}
