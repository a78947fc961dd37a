package com.zaltavio.hbzy.contact.db

import com.zaltavio.base.database.RealmPreference
import com.zaltavio.hbzy.chat.ChatDatabase
import com.zaltavio.sqlite.delete
import kotlinx.coroutines.experimental.CoroutineScope
import timber.log.Timber

class FetchTelCoroutine : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val pair = ContactsRestApi.getTelFile() ?: return

        val success = ContactsInitializer.processRecord(pair.second, InsertTelAction)
        RealmPreference.putInt(ContactsInitializer.KEY_CONTACTS_TEL_VERSION, if (success) pair.first else 0)
        if (!success) {
            ChatDatabase.database2.delete("T_TEL")
        }

        Timber.d("fetchTel success? $success")
    }

}
