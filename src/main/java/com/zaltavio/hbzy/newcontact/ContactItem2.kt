package com.zaltavio.hbzy.newcontact

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.zaltavio.hbzy.R

/**
 * 收藏联系人列表中的一项，点击打开名片
 */
class ContactItem2(val employee: Employee) : AbstractItem<ContactItem2, ContactItem2.ViewHolder>() {

    override fun getType(): Int = R.id.contact_item2

    override fun getLayoutRes(): Int = R.layout.contact_item2

    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.icon.setImageResource(if (employee.isFemale) R.drawable.nv_icon else R.drawable.nan_icon)
        holder.name.text = employee.name
        // phoneRaw is empty when the number is not public (MOBILESTATE F), so the number is
        // masked.
        holder.mobile.text = if (employee.phoneRaw.isEmpty()) "***********" else employee.phone
        holder.itemView.setOnClickListener { NewPersonDetails.start(it.context, employee.userId, "名片") }
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        // The icon is not cleared because bindView always sets it.
        holder.name.text = null
        holder.mobile.text = null
        // Cleared so a recycled view does not open the previous employee's card.
        holder.itemView.setOnClickListener(null)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<View>(R.id.show_icon) as ImageView
        val name: TextView = itemView.findViewById<View>(R.id.show_name) as TextView
        val mobile: TextView = itemView.findViewById<View>(R.id.show_mobile) as TextView
    }
}
