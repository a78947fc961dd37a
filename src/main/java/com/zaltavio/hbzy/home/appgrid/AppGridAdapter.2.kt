/*
 * Binds each AppObject from a Realm result list into a grid cell that shows an icon, a name and a
 * count badge, and makes the cell open that app's home configuration item when tapped. The base
 * adapter is given the row layout, calls newViewHolder to wrap each inflated row and bindData to
 * fill it, and ViewHolder looks up the three child views once so that binding only assigns values.
 */
package com.zaltavio.hbzy.home.appgrid

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixmelor.android.AppConfig
import com.ixmelor.android.glide.GlideApp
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

class AppGridAdapter(private val host: Context, private val data: RealmResults<AppObject>) : BasicRealmRecyclerViewAdapter<AppObject, AppGridAdapter.ViewHolder>(host, data, R.layout.fast_item_icon_name_count) {

    private val changeListener = RealmChangeListener<RealmResults<AppObject>> { notifyDataSetChanged() }

    override fun bindData(data: AppObject, holder: ViewHolder) {
        if (AppConfig.isDebug()) Timber.d("AppGridAdapter bindData: " + data)
        holder.name.text = data.name
        val count = data.count
        // A count of zero or below hides the badge, and counts above 99 are capped, so 150 shows
        // "99+" while 7 shows "7".
        if (count > 0) {
            holder.count.visibility = View.VISIBLE
            holder.count.text = if (count > 99) "99+" else count.toString()
        } else {
            holder.count.visibility = View.GONE
        }
        // Two fixed app codes use bundled drawables. Every other app loads iconUrl through Glide
        // with the app-wide context and shows the default avatar until the image arrives.
        if (data.code == "CORDOVA_TEST") {
            holder.icon.setImageResource(R.drawable.html5_logo)
        } else if (data.code == "LOCAL_EDIT_APP") {
            holder.icon.setImageResource(R.drawable.newadd)
        } else {
            GlideApp.with(SmartFront.context).load(data.iconUrl)
                    .placeholder(R.drawable.login_default_avatar)
                    .into(holder.icon)
        }

        // The listener is replaced on every bind, so a recycled cell always launches the item it
        // was last bound to, using the adapter's host context.
        holder.itemView.onClick { HomeConfigNavigator.launchConfigItem(host, data.toHomeConfigItem) }
    }

    override fun newViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<View>(R.id.icon) as ImageView
        val name: TextView = view.findViewById<View>(com.ixvolio.hbzydc.R.id.name) as TextView
        val count: TextView = view.findViewById<View>(R.id.count) as TextView
    }

}
