/*
 * Shows a screen with a titled header, a back button that finishes the host activity, and a
 * vertical list of app records fed from a Realm query. The fragment opens its own Realm in
 * onCreateView, and onViewCreated then needs it to build the query and MarketingAdapter. It closes
 * the Realm in onDestroyView, so each view lifetime gets a fresh instance. Each resume asks AppDao
 * to refresh and reload, and the query's change callback redraws the whole list when stored data
 * changes.
 */
package com.zaltavio.hbzy.home.appgrid

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zaltavio.realm.RealmProvider
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.onDataChanged
import com.zaltavio.hbzy.database.app.AppDao
import com.zaltavio.hbzy.database.app.AppObject
import com.zaltavio.hbzy.group.RealmFragment
import io.realm.RealmResults
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.UI

class MarketingFragment : RealmFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        realm = RealmProvider.realm()
        return UI {
            include<View>(R.layout.fragment_market_new_hub) {
                val title : TextView = find(R.id.title)
                title.text="市场营销"
                val butback: Button = find(R.id.butback)
                butback.onClick {
                    activity?.finish()
                }
            }
        }.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view)
    }

    override fun onResume() {
        super.onResume()
        AppDao.refresh()
        AppDao.load()
    }

    fun setupRecyclerView(view: View) {
        //setup app list
        val relayoutmangr = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The non-null assertion throws if the inflated layout has no recyclerViewNew view.
        val recyclerViewNew: RecyclerView = view.findViewById(R.id.recyclerViewNew)!!
        recyclerViewNew.layoutManager = relayoutmangr

        val results: RealmResults<AppObject> = AppDao.queryApps(realm)

        // activity!! throws if the fragment is detached, but this runs from onViewCreated, while
        // the fragment is attached.
        val AdapterNew = MarketingAdapter(activity!!, realm, results)
        // Without this callback the adapter would not redraw when AppDao writes new rows into the
        // queried data.
        results.onDataChanged { AdapterNew.notifyDataSetChanged() }
        recyclerViewNew.adapter = AdapterNew
    }

    override fun onDestroyView() {
        super.onDestroyView()

        realm.close()
    }
    companion object {
        fun newInstance(): MarketingFragment {
            val fragment = MarketingFragment()
            return fragment
        }
    }
}
