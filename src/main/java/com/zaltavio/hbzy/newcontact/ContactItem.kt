/*
 * Wraps one contact data record as an expandable list row and draws it in one of two styles,
 * picked in bindView by isTopOrg. Top-level rows show a section header and a 36dp icon. The two
 * fixed names 我的收藏 and 群组 get their own icons and no arrow, while other top rows get an arrow that
 * follows isExpanded. Child rows hide the header and arrow, are indented by 48dp and use a 24dp
 * icon. unbindView clears text and images so a recycled holder shows nothing stale.
 */
package com.zaltavio.hbzy.newcontact

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.view.MyCircleImageView

class ContactItem(private val contact: IContactData) : AbstractExpandableItem<ContactItem, ContactItem.ViewHolder, ContactItem>() {
    /**
     * Every item reports the same type, so top and child rows share one layout and ViewHolder, and
     * the two styles differ only in what bindView sets.
     */
    override fun getType(): Int = 0

    override fun getLayoutRes(): Int = R.layout.newcontacsubitem

    /**
     * Each branch sets every visibility, padding and icon size it relies on, because a recycled
     * holder may still carry the other branch's settings.
     */
    override fun bindView(viewHolder: ViewHolder, payloads: List<Any>?) {
        super.bindView(viewHolder, payloads)

        if (contact.isTopOrg) {
            // The special rows are chosen by an exact match on displayName, so a department with
            // either of these names is drawn the same way.
            if (contact.displayName == "我的收藏") {
                viewHolder.orgName.text = "我的收藏"
                viewHolder.name.text = "我的收藏"
                viewHolder.arrow.visibility = View.GONE
                viewHolder.icon.setImageResource(R.drawable.newcollect)
            } else if (contact.displayName == "群组") {
                viewHolder.orgName.text = "群组"
                viewHolder.name.text = "群组"
                viewHolder.arrow.visibility = View.GONE
                viewHolder.icon.setImageResource(R.drawable.workgroup)
            } else {
                viewHolder.orgName.text = "组织"

                viewHolder.name.text = contact.displayName
                viewHolder.icon.setImageResource(R.drawable.newlogo)
                viewHolder.arrow.visibility = View.VISIBLE
                // The arrow image is chosen only at bind time, so after expanding or collapsing
                // the row must be rebound for the arrow to change.
                viewHolder.arrow.setImageResource(if (isExpanded) R.drawable.newup else R.drawable.newdown)
            }
            viewHolder.orgName.visibility = View.VISIBLE
            viewHolder.header.visibility = View.VISIBLE
            // Resets the 48dp indent that a child row may have left on this holder.
            viewHolder.content.setPadding(0, 0, 0, 0)
            // The changed params are assigned back so the view takes the new size; for example,
            // 36dp at density 2 gives 72px.
            val lp = viewHolder.icon.layoutParams
            lp.height = SizeUtils.dp2px(36f)
            lp.width = SizeUtils.dp2px(36f)
            viewHolder.icon.layoutParams = lp

        } else {
            viewHolder.orgName.visibility = View.GONE
            viewHolder.header.visibility = View.GONE
            viewHolder.arrow.visibility = View.GONE

            viewHolder.name.text = contact.displayName
            viewHolder.icon.setImageResource(R.drawable.orgicon)

            // The indent sets child rows apart from their top-level parent.
            viewHolder.content.setPadding(SizeUtils.dp2px(48f), 0, 0, 0)
            val lp = viewHolder.icon.layoutParams
            lp.height = SizeUtils.dp2px(24f)
            lp.width = SizeUtils.dp2px(24f)
            viewHolder.icon.layoutParams = lp
        }
    }

    override fun unbindView(viewHolder: ViewHolder?) {
        super.unbindView(viewHolder)
        viewHolder?.apply {
            this.orgName.text = null
            // Resource id 0 clears the image instead of loading a drawable.
            this.icon.setImageResource(0)
            this.name.text = null
            this.arrow.clearAnimation()
        }
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Views are looked up once, when the holder is created, and reused on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: MyCircleImageView = itemView.findViewById<View>(R.id.show_orgicon) as MyCircleImageView
        val name: TextView = itemView.findViewById<View>(R.id.show_orgname) as TextView
        val arrow: ImageView = itemView.findViewById<View>(R.id.show_up_down) as ImageView
        val orgName: TextView = itemView.findViewById<View>(R.id.category_name) as TextView
        val header: View = itemView.findViewById<View>(R.id.section_header) as View
        val content: RelativeLayout = itemView.findViewById<View>(R.id.content) as RelativeLayout
    }

    override fun toString(): String {
        return "ContactItem{" + contact.toString() + "}"
    }

    // Only organisation entries can be selected, not single contacts
    override fun isSelectable(): Boolean {
        return !contact.isContact
    }

    fun getDisplayName(): String {
        return contact.displayName
    }

    fun getOrgId(): String {
        return contact.orgId
    }

    fun getisTopOrg(): Boolean {
        return contact.isTopOrg
    }
}
