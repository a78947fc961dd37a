/*
 * Shows the app set list, building its view from ApplicationSetAnkoComponent over apps queried
 * through AppDao with the fragment's Realm.
 */
package com.zaltavio.hbzy.newmianfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltavio.anko.AnkoHelper
import com.zaltavio.hbzy.database.app.AppDao
import com.zaltavio.hbzy.group.RealmFragment

class ApplicationSetFragment : RealmFragment() {

  private lateinit var applicationSetAnkoComponent: ApplicationSetAnkoComponent

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The component and its query are remade on every onCreateView, so a recreated view gets fresh
    // results rather than reusing the old component.
    applicationSetAnkoComponent = ApplicationSetAnkoComponent(AppDao.query(getRealm(), ""))
    return AnkoHelper.createView(applicationSetAnkoComponent, this@ApplicationSetFragment)
  }


  companion object {
    fun newInstance(): ApplicationSetFragment {
      return ApplicationSetFragment()
    }
  }
}
