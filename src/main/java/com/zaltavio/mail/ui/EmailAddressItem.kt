package com.zaltavio.mail.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem

/** 邮件详情中收件人、抄送人列表的一行：名称与地址 */
class EmailAddressItem(private val address: Address) : AbstractItem<EmailAddressItem, EmailAddressItem.ViewHolder>() {

    override fun getType(): Int = android.R.id.text1

    override fun getLayoutRes(): Int = android.R.layout.simple_list_item_1

    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.text.text = if (address.name.isNullOrEmpty()) address.address else "${address.name} <${address.address}>"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById<View>(android.R.id.text1) as TextView
    }
}
