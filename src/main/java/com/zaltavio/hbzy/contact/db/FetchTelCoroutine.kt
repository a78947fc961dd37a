/*
 * Downloads the phone data, loads it into T_TEL with InsertTelAction through
 * ContactsInitializer.processRecord, and records its version key.
 */
package com.zaltavio.hbzy.contact.db

import com.zaltavio.base.database.RealmPreference
import com.zaltavio.db.delete
import com.zaltavio.hbzy.newcontact.ContactsDao
import kotlinx.coroutines.experimental.CoroutineScope
import timber.log.Timber

class FetchTelCoroutine {

    suspend fun invoke(scope: CoroutineScope) {
        val pair = ContactsRestApi.getTelFile() ?: return

        val success = ContactsInitializer.processRecord(pair.second, InsertTelAction)
        // A failed load stores 0 instead of pair.first and empties T_TEL.
        RealmPreference.putInt(ContactsInitializer.KEY_CONTACTS_TEL_VERSION, if (success) pair.first else 0)
        if (!success) {
            ContactsDao.database.delete("T_TEL")
        }

        Timber.d("fetchTel success? $success")
    }

}
