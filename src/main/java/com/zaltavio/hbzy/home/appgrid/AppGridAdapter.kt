package com.zaltavio.hbzy.home.appgrid

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixmelor.android.AppConfig
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.SmartFront
import com.zaltavio.hbzy.database.app.AppObject
import com.zaltavio.hbzy.database.app.toHomeConfigItem
import com.zaltavio.hbzy.home.config.HomeConfigNavigator
import io.realm.RealmChangeListener
import io.realm.RealmResults
import org.jetbrains.anko.sdk25.coroutines.onClick
import timber.log.Timber

/**
 * 应用程序
 */
class AppGridAdapter(private val host: Context, private val data: RealmResults<AppObject>)
    : BasicRealmRecyclerViewAdapter<AppObject, AppGridAdapter.ViewHolder>(
        host, data, R.layout.fast_item_icon_name_count) {

    fun addChangeListener() {
        data.addChangeListener(changeListener)
    }

    fun removeListener() {
        data.removeChangeListener(changeListener)
    }

    override fun newViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    private val changeListener = RealmChangeListener<RealmResults<AppObject>> { t -> notifyDataSetChanged() }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<View>(R.id.icon) as ImageView
        val name: TextView = view.findViewById<View>(com.ixvolio.hbzydc.R.id.name) as TextView
        val count: TextView = view.findViewById<View>(R.id.count) as TextView
    }

    override fun bindData(data: AppObject, holder: ViewHolder) {
        if (AppConfig.isDebugMode()) {
            Timber.d("AppGridAdapter bindData: ${data}")
        }
        holder.name.text = data.name
        val temp = data.unreadCount
        if (temp > 0) {
            holder.count.visibility = View.VISIBLE
            holder.count.text = if (temp > 99) {
                "99+"
            } else {
                temp.toString()
            }
        } else {
            holder.count.visibility = View.GONE
        }

        if (data.funcCode == "CORDOVA_TEST") {
            // Cordova测试用
            holder.icon.setImageResource(R.drawable.html5_logo)
        } else if (data.funcCode == "LOCAL_EDIT_APP") {
            // 显示为加号
            holder.icon.setImageResource(R.drawable.newadd)
        } else {
            // 加载应用图标, 以默认头像占位
            ImageLoader.with(SmartFront.context)
                    .load(data.avatarUrl)
                    .placeholder(R.drawable.login_default_avatar)
                    .into(holder.icon)
        }

        // 点击
        holder.itemView.onClick {
            HomeConfigNavigator.launchConfigItem(host, data.toHomeConfigItem())
        }
    }
}
