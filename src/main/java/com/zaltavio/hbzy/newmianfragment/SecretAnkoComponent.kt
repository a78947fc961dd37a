/*
 * Inflates the fragment_secret layout for a SecretFragment and sets up its options list. The list
 * gets a LinearLayoutManager, which is vertical by default, and an AppNavigationAdapter over the
 * RealmResults passed to the constructor.
 */
package com.zaltavio.hbzy.newmianfragment

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.app.AppObject
import io.realm.RealmResults
import kotlinx.android.synthetic.main.fragment_secret.view.*
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.include

class SecretAnkoComponent(private val appItems:RealmResults<AppObject>): AnkoComponent<SecretFragment> {
    override fun createView(ui: AnkoContext<SecretFragment>): View {
        return ui.include<View>(R.layout.fragment_secret) {
            options.layoutManager = LinearLayoutManager(options.context)
            // The adapter receives the same live results object held by this component.
            options.adapter = AppNavigationAdapter(options.context, appItems)
        }
    }
}
