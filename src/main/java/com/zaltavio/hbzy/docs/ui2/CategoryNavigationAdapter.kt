package com.zaltavio.hbzy.docs.ui2

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.docs.DocumentCategoryObject
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter
import io.realm.RealmResults

/**
 * 文档中心的栏目标签：当前栏目（DocumentCenter.currentCategoryId）加粗并着色，点击交给 onSelect
 */
class CategoryNavigationAdapter(private val host: Context?,
                                data: RealmResults<DocumentCategoryObject>,
                                private val onSelect: (DocumentCategoryObject) -> Unit)
    : BasicRealmRecyclerViewAdapter<DocumentCategoryObject, CategoryNavigationAdapter.ViewHolder>(
        host!!, data, R.layout.item_document_category_tab) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.title)!!
    }

    override fun newViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindData(data: DocumentCategoryObject, holder: ViewHolder) {
        // The shared current id is read at bind time, so a new selection shows only after the rows
        // are rebound.
        val current = data.id == DocumentCenter.currentCategoryId
        holder.title.text = data.title
        holder.title.paint.isFakeBoldText = current
        holder.title.setTextColor(ContextCompat.getColor(host!!, if (current) R.color.zaltavio_main_color else R.color.maintextcolor1))
        // The listener is set on every bind so a recycled row selects its current category.
        holder.itemView.setOnClickListener { onSelect(data) }
    }
}
