package com.zaltavio.hbzy.home.appgrid

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.app.AppObject
import com.zaltavio.hbzy.database.app.toHomeConfigItem
import com.zaltavio.hbzy.home.config.HomeConfigNavigator
import io.realm.Realm
import io.realm.RealmResults

/**
 * 市场营销的应用列表：图标、名称、未读数，点击打开应用
 */
class MarketingAdapter(private val host: Context,
                       private val realm: Realm,
                       data: RealmResults<AppObject>)
    : BasicRealmRecyclerViewAdapter<AppObject, MarketingAdapter.ViewHolder>(
        host, data, R.layout.fast_item_icon_name_count) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<ImageView>(R.id.icon)!!
        val name: TextView = view.findViewById<TextView>(R.id.name)!!
        val count: TextView = view.findViewById<TextView>(R.id.count)!!
    }

    override fun newViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindData(data: AppObject, holder: ViewHolder) {
        holder.name.text = data.name
        val unread = data.unreadCount
        // Zero or negative counts hide the badge.
        holder.count.visibility = if (unread > 0) View.VISIBLE else View.GONE
        // For example, 150 shows "99+" and 99 shows "99".
        holder.count.text = if (unread > 99) "99+" else unread.toString()
        ImageLoader.with(host)
                .load(data.avatarUrl)
                .placeholder(R.drawable.login_default_avatar)
                .into(holder.icon)
        val item = data.toHomeConfigItem()
        // The listener is set again on every bind because rows are recycled, so a click always
        // opens the item currently shown.
        holder.itemView.setOnClickListener { HomeConfigNavigator.launchConfigItem(host, item) }
    }
}
