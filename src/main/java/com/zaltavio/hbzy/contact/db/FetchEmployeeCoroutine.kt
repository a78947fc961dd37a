/*
 * Fetches the employee file, loads it with InsertEmployeeAction through
 * ContactsInitializer.processRecord, and saves its version only when loading succeeded.
 */
package com.zaltavio.hbzy.contact.db

import com.zaltavio.base.database.RealmPreference
import com.zaltavio.db.delete
import com.zaltavio.hbzy.newcontact.ContactsDao
import kotlinx.coroutines.experimental.CoroutineScope
import timber.log.Timber

class FetchEmployeeCoroutine {

    suspend fun invoke(scope: CoroutineScope) {
        // A null download returns at once, leaving both the stored version and T_EMPLOYEE as they
        // were.
        val pair = ContactsRestApi.getEmployeeFile() ?: return

        val success = ContactsInitializer.processRecord(pair.second, InsertEmployeeAction)
        // Failure writes version 0 and deletes T_EMPLOYEE.
        RealmPreference.putInt(ContactsInitializer.KEY_CONTACTS_EMPLOYEE_VERSION, if (success) pair.first else 0)
        if (!success) {
            ContactsDao.database.delete("T_EMPLOYEE")
        }

        Timber.d("fetchEmployee success? $success")
    }

}
