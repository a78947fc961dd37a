/*
 * Hosts the work tab and ties a Realm to the view's lifetime. The Realm is opened when the view is
 * created and closed when the view is destroyed. Between those points, the reused Anko component
 * builds the app list and binds it to that Realm.
 */
package com.zaltavio.hbzy.home.appgrid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltavio.anko.AnkoHelper
import com.zaltavio.realm.RealmProvider
import com.zaltavio.hbzy.BaseFragment
import com.zaltavio.hbzy.database.app.AppDao
import io.realm.Realm

class WorkHubFragment : BaseFragment() {
    private lateinit var realm: Realm
    private val workHubView = WorkHubAnkoComponent()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        realm = RealmProvider.getRealm()

        return AnkoHelper.inflateComponent(workHubView, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        workHubView.bindData(realm)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the reload and then the sync repeat each time the tab returns
        // to the front.
        AppDao.AppQuery.reloadApps()
        AppDao.AppQuery.syncApps()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        realm.close()
    }

    companion object {
        fun newInstance(): WorkHubFragment {
            return WorkHubFragment()
        }
    }
}
