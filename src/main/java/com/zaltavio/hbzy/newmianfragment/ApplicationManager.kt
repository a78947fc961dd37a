/*
 * Marks an app as shown or hidden on the homepage in Realm, changing and saving the object inside
 * one transaction per call.
 */
package com.zaltavio.hbzy.newmianfragment

import com.zaltavio.realm.RealmHelper
import com.zaltavio.realm.RealmProvider
import com.zaltavio.hbzy.database.app.AppDao
import com.zaltavio.hbzy.database.app.AppObject
import io.realm.RealmResults

object ApplicationManager {

  fun updateDatabaseAfterDeleteOf(app: AppObject) {
    RealmHelper.executeTransaction(RealmProvider.getRealm()) { realm ->
      app.hasShow = false
      realm.copyToRealmOrUpdate(app)
    }
  }


  fun updateDatabaseAfterAddCategoryOf(app: AppObject) {
    RealmHelper.executeTransaction(RealmProvider.getRealm()) { realm ->
      val added: RealmResults<AppObject>? = AppDao.query(realm, true)
      val next: Int = if (added == null || added.isEmpty()) {
        100
      } else {
        val first = added[0]!!
        first.positionAtHomepage
      }
      // Empty or missing results give next 100 and so position 101; a first result at 150 gives
      // 151, while one at 40 gives 100.
      app.positionAtHomepage = if (next >= 100) next + 1 else 100
      app.hasShow = true
      realm.copyToRealmOrUpdate(app)
    }
  }
}
