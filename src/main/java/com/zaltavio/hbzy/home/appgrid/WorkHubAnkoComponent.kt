/*
 * Builds the work tab screen with Anko: a vertical layout holding an inflated title bar and a
 * vertical RecyclerView, which is then filled from a Realm app query. createView must run before
 * bindData, because bindData reads the host context and the RecyclerView that createView stores in
 * lateinit fields.
 */
package com.zaltavio.hbzy.home.appgrid

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zaltavio.hbzy.database.onDataChanged
import com.zaltavio.hbzy.database.app.AppDao
import io.realm.Realm
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.verticalLayout

class WorkHubAnkoComponent : AnkoComponent<WorkHubFragment> {
    private lateinit var recyclerView: RecyclerView
    private lateinit var host: Context

    override fun createView(ui: AnkoContext<WorkHubFragment>) = with(ui) {
        host = ctx

        verticalLayout {
            addToolbar(this)
            recyclerView = recyclerView {
                layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
            }
        }
    }

    /**
     * The title bar is inflated with attachToRoot false, so it takes its layout params from this
     * parent, and is then added by hand. Its title is set to fixed text and its back button is
     * hidden with GONE.
     */
    private fun addToolbar(linearLayout: _LinearLayout) {
        linearLayout.run {
            val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val toolbar = inflater.inflate(com.zaltavio.hbzy.R.layout.title_bar, this, false)
            toolbar.findViewById<TextView>(com.zaltavio.hbzy.R.id.title)!!.text = "工作"
            toolbar.findViewById<Button>(com.zaltavio.hbzy.R.id.butback)!!.visibility = View.GONE
            addView(toolbar)
        }
    }
    /**
     * The block passed to onDataChanged refreshes the whole adapter, so any change to the query
     * result redraws every row.
     */
    fun bindData(realm: Realm) {
        val app = AppDao.AppQuery.queryApps(realm)
        Log.e("work===",app.toString())
        val adapter = AppGridAdapter(host, app)
        app.onDataChanged {
            adapter.notifyDataSetChanged()
        }
        recyclerView.adapter = adapter
    }

}
