package com.zaltavio.hbzy.newcontact

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.zaltavio.hbzy.R

/**
 * 联系人搜索结果的列表项；选取模式（选邮件收件人或选联系人）下带勾选框，勾选结果记在 SelectContactActivity.selectedContacts
 */
object ContactItemFactory {

    @JvmStatic
    fun createItems(contacts: List<AllContactsEntity>, context: Context, jumpType: String?): List<SearchResultItem> {
        // Only these two jumpType values turn on the check boxes. Null or any other value turns
        // them off.
        val pickMode = "STR_JUMPTYPE_CHECKEMAIL" == jumpType || "STR_JUMPTYPE_PICK_CONTACT" == jumpType
        return contacts.map { SearchResultItem(it, pickMode) }
    }

    class SearchResultItem(private val contact: AllContactsEntity, private val pickMode: Boolean) :
            AbstractItem<SearchResultItem, SearchResultItem.ViewHolder>() {

        override fun getType(): Int = R.id.contact_query_item

        override fun getLayoutRes(): Int = R.layout.contact_query_item

        override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

        override fun bindView(holder: ViewHolder, payloads: List<Any>) {
            super.bindView(holder, payloads)
            holder.icon.setImageResource(contact.showImageResource)
            holder.name.text = contact.showName
            // "F" marks a number that is not public.
            holder.mobile.text = if (contact.showMobileState == "F") "***********" else contact.showmobile
            holder.check.visibility = if (pickMode) View.VISIBLE else View.GONE
            // Removed first so that restoring the checked state on a recycled view does not call
            // select for this or the previous contact.
            holder.check.setOnCheckedChangeListener(null)
            holder.check.isChecked = contact.is_check()
            holder.check.setOnCheckedChangeListener { _, checked -> select(checked) }
        }

        private fun select(checked: Boolean) {
            contact.setIs_check(checked)
            // Removing by showId first keeps each contact in the list at most once, even after
            // repeated checks.
            SelectContactActivity.selectedContacts.removeAll { it.showId == contact.showId }
            if (checked) {
                SelectContactActivity.selectedContacts.add(contact)
            }
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById<View>(R.id.show_icon) as ImageView
            val name: TextView = itemView.findViewById<View>(R.id.show_name) as TextView
            val mobile: TextView = itemView.findViewById<View>(R.id.show_mobile) as TextView
            val check: CheckBox = itemView.findViewById<View>(R.id.cb_check) as CheckBox
        }
    }
}
