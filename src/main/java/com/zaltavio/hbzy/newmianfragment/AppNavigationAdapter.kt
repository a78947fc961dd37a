package com.zaltavio.hbzy.newmianfragment

import android.content.Context
import android.view.View
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.app.AppObject
import com.zaltavio.hbzy.database.app.toHomeConfigItem
import com.zaltavio.hbzy.home.config.HomeConfigNavigator
import com.zaltavio.hbzy.home.config.MyselfItem
import io.realm.RealmChangeListener
import io.realm.RealmResults

/** The rows of the "me" tab and of the privacy and app settings lists: one app each, opened on a click; follows its results. */
class AppNavigationAdapter(private val host: Context, apps: RealmResults<AppObject>)
    : BasicRealmRecyclerViewAdapter<AppObject, MyselfItem.ViewHolder>(host, apps, R.layout.fast_item_small_navigation_item) {

    /**
     * The listener stays for the adapter's whole life, since nothing here removes it.
     */
    init {
        // 应用列表更新后（登录后拉取）刷新
        apps.addChangeListener(RealmChangeListener<RealmResults<AppObject>> { notifyDataSetChanged() })
    }

    override fun newViewHolder(view: View) = MyselfItem.ViewHolder(view)

    override fun bindData(data: AppObject, holder: MyselfItem.ViewHolder) {
        val item = data.toHomeConfigItem()
        // An empty payload list asks for a full bind.
        MyselfItem(host, item).bindView(holder, mutableListOf())
        // Set on every bind, since view holders are reused across apps.
        holder.itemView.setOnClickListener { HomeConfigNavigator.launchConfigItem(host, item) }
    }
}
