package com.zaltavio.hbzy.contact.db

import com.zaltavio.base.database.RealmPreference
import com.zaltavio.hbzy.chat.ChatDatabase
import com.zaltavio.sqlite.delete
import kotlinx.coroutines.experimental.CoroutineScope
import timber.log.Timber

class FetchDepartmentCoroutine : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val pair = ContactsRestApi.getDepartmentFile() ?: return
        val success = ContactsInitializer.processRecord(pair.second, DepartmentInserter)
        RealmPreference.putInt(ContactsInitializer.KEY_CONTACTS_DEPARTMENT_VERSION, if (success) pair.first else 0)
        if (!success) {
            ChatDatabase.database2.delete("T_DEPTMENT")
        }

        Timber.d("fetchDepartment success? $success")
    }

}
