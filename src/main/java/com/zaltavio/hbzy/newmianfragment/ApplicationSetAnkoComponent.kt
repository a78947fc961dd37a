/*
 * Builds the app list view for ApplicationSetFragment by inflating the fragment_secret layout and
 * setting up its options RecyclerView as a vertical list that AppNavigationAdapter fills from the
 * given Realm results.
 */
package com.zaltavio.hbzy.newmianfragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.app.AppObject
import io.realm.RealmResults
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.include

class ApplicationSetAnkoComponent(private val appItems: RealmResults<AppObject>) : AnkoComponent<ApplicationSetFragment> {
    override fun createView(ui: AnkoContext<ApplicationSetFragment>): View = with(ui) {
        include<View>(R.layout.fragment_secret) {
            // Throws if the inflated layout has no view with id options or that view is not a
            // RecyclerView.
            val options = findViewById<View>(R.id.options) as RecyclerView
            options.layoutManager = LinearLayoutManager(options.context)
            // The RealmResults from the constructor go straight to the adapter.
            options.adapter = AppNavigationAdapter(options.context, appItems)
        }
    }
}
