/*
 * Downloads department data via ContactsRestApi, loads its second element with DepartmentInserter
 * through ContactsInitializer.processRecord, then stores the first element as the department
 * version.
 */
package com.zaltavio.hbzy.contact.db

import com.zaltavio.base.database.RealmPreference
import com.zaltavio.db.delete
import com.zaltavio.hbzy.newcontact.ContactsDao
import kotlinx.coroutines.experimental.CoroutineScope
import timber.log.Timber

class FetchDepartmentCoroutine {

    suspend fun invoke(scope: CoroutineScope) {
        val pair = ContactsRestApi.getDepartmentFile() ?: return
        val success = ContactsInitializer.processRecord(pair.second, DepartmentInserter)
        // On failure the version is set to 0 and T_DEPTMENT is wiped, so rows from a partial load
        // are never left under a real version.
        RealmPreference.putInt(ContactsInitializer.KEY_CONTACTS_DEPARTMENT_VERSION, if (success) pair.first else 0)
        if (!success) {
            ContactsDao.database.delete("T_DEPTMENT")
        }

        Timber.d("fetchDepartment success? $success")
    }

}
