/*
 * Shows the secret screen: each onCreateView queries AppDao with the fragment's Realm, wraps the
 * results in SecretAnkoComponent and returns the view AnkoHelper builds from it.
 */
package com.zaltavio.hbzy.newmianfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltavio.anko.AnkoHelper
import com.zaltavio.hbzy.database.app.AppDao
import com.zaltavio.hbzy.group.RealmFragment

class SecretFragment : RealmFragment() {

  private lateinit var secretAnkoComponent: SecretAnkoComponent

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    secretAnkoComponent = SecretAnkoComponent(AppDao.query(getRealm(), ""))
    return AnkoHelper.createView(secretAnkoComponent, this)
  }

  companion object {
    /**
     * Takes no arguments, so the fragment is created with no Bundle state.
     */
    fun newInstance(): SecretFragment {
      return SecretFragment()
    }
  }
}
