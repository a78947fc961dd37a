package com.zaltavio.hbzy.newmianfragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixmelor.android.image.ImageLoader
import com.mikepenz.fastadapter.items.AbstractItem
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.app.AppObject

/**
 * 应用定制中的一个应用：added 为 true 时在首页应用中（按钮移除），否则在其余应用中（按钮添加）
 */
class EditAppItem(private val added: Boolean, val app: AppObject, private val onChanged: (Boolean, AppObject) -> Unit)
    : AbstractItem<EditAppItem, EditAppItem.ViewHolder>() {

    /**
     * The type id keeps these rows apart from other item types in the same adapter.
     */
    override fun getType(): Int = R.id.edit_app_item

    override fun getLayoutRes(): Int = R.layout.item_edit_app

    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.name.text = app.name
        ImageLoader.with(holder.icon.context).load(app.avatarUrl).placeholder(R.drawable.login_default_avatar).into(holder.icon)
        holder.action.setImageResource(if (added) R.drawable.edit_app_remove else R.drawable.edit_app_add)
        // Passes the wanted new state: true asks to add the app, false asks to remove it.
        holder.action.setOnClickListener { onChanged(!added, app) }
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        // Cleared so that a recycled holder cannot call this item's callback.
        holder.action.setOnClickListener(null)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<View>(R.id.icon) as ImageView
        val name: TextView = itemView.findViewById<View>(R.id.name) as TextView
        val action: ImageView = itemView.findViewById<View>(R.id.action) as ImageView
    }
}
