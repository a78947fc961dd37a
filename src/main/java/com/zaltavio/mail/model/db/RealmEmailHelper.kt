/*
 * Reads, updates, deletes and migrates stored RealmEmail records in the mail Realm database. Most
 * writes are wrapped in private Realm.Transaction classes and handed to
 * RealmManager.executeTransaction, using a Realm from MailDatabase.getRealm(). Emails are matched
 * by their "mailId" field, their "mailbox" field (which holds a Mailbox folderId), or both. After
 * read-status changes, AppDao.notifyMailStatusChanged is called so other parts of the app can
 * react.
 */
package com.zaltavio.mail.model.db

import android.text.TextUtils
import com.ixmelor.android.AsyncTasks
import com.zaltavio.base.database.RealmManager
import com.zaltavio.hbzy.database.app.AppDao
import com.zaltavio.mail.model.Mailbox
import io.realm.Realm
import timber.log.Timber
import java.util.Arrays

object RealmEmailHelper {

    /**
     * Returns null if either argument is null; otherwise returns the first email with that mailId,
     * or null when none is stored.
     */
    fun getEmail(realm: Realm?, mailId: String?): RealmEmail? {
        return if (mailId == null || realm == null) {
            null
        } else realm.where(RealmEmail::class.java).equalTo("mailId", mailId).findFirst()
    }

    fun queryThenUpdateEmail(mailId: String, onQueryEmailDone: OnQueryEmailDone?) {
        if (onQueryEmailDone != null) {
            // A null callback does nothing at all. An empty id reports (null, null) straight away
            // and opens no transaction.
            if (!TextUtils.isEmpty(mailId)) {
                RealmManager.executeTransaction(MailDatabase.getRealm(), QueryEmailTransaction(onQueryEmailDone, mailId))
            } else {
                onQueryEmailDone.onQueryDone(null, null)
            }
        }
    }

    fun markMailboxRead(mailbox: Mailbox?) {
        if (mailbox != null) {
            RealmManager.executeTransaction(MailDatabase.getRealm(), MarkMailboxReadTransaction(mailbox))
            // This notification is sent after the transaction call, so it goes out whenever a
            // mailbox is given.
            AppDao.notifyMailStatusChanged()
        }
    }

    fun markMailReadStatus(mailbox: Mailbox?, mailIds: List<String>?, hasRead: Boolean) {
        // Null or empty input returns early, so no transaction runs and no notification is sent.
        if (mailbox == null || mailIds == null || mailIds.isEmpty()) {
            return
        }
        RealmManager.executeTransaction(MailDatabase.getRealm(), MarkReadStatusTransaction(mailbox, mailIds, hasRead))
        AppDao.notifyMailStatusChanged()
    }

    fun queryUnreadCount(): Int {
        // A missing Realm counts as zero. Otherwise use() closes the Realm after counting every
        // email, across all mailboxes, whose status is not "READ".
        val realm = MailDatabase.getRealm() ?: return 0
        return realm.use {
            it.where(RealmEmail::class.java)
                    .notEqualTo("status", "READ")
                    .count().toInt()
        }

    }

    fun deleteEmail(mailbox: Mailbox, emailId: String) {
        // Wraps the single id in a one-element list.
        deleteEmails(mailbox, Arrays.asList(emailId))
    }

    fun deleteEmails(mailbox: Mailbox?, emailIds: List<String>?) {
        if (mailbox == null || emailIds == null || emailIds.isEmpty()) {
            return
        }
        RealmManager.executeTransaction(MailDatabase.getRealm(), DeleteEmailsTransaction(mailbox, emailIds))
    }

    private class DeleteEmailsTransaction(private val mailbox: Mailbox, private val emailIds: List<String>) : Realm.Transaction {

        override fun execute(realm: Realm) {
            deleteEmails(realm, mailbox, emailIds)
        }
    }

    /**
     * Takes the Realm directly so it can run inside a transaction that is already open, as
     * DeleteEmailsTransaction does.
     */
    fun deleteEmails(realm: Realm, mailbox: Mailbox, emailIds: List<String>) {
        if (!emailIds.isEmpty()) {
            // Empty ids are dropped. If none are left, no query runs and nothing is deleted.
            val realmEmails = emailIds.filterNot { it.isNullOrEmpty() }.toTypedArray()
            if (realmEmails.isNotEmpty()) {
                realm.where(RealmEmail::class.java)
                        .equalTo("mailbox", mailbox.folderId)
                        .`in`("mailId", realmEmails)
                        .findAll()
                        .deleteAllFromRealm()
            }
        }
    }

    /**
     * A null Realm gives an empty list rather than null.
     */
    fun getAllEmailIds(realm: Realm?, mailbox: Mailbox): List<String> {
        val list = ArrayList<String>()
        realm?.let {
            val realmEmails = it.where(RealmEmail::class.java).equalTo("mailbox", mailbox.folderId).findAll()
            realmEmails.forEach {
                list.add(it.mailId)
            }
        }

        return list
    }

    /**
     * Returns the given ids that have no stored email in any mailbox. For example, input [a, b, c]
     * with a and c stored gives [b]. The result is null, not empty, when the input is null or
     * empty or when every id is already stored. Duplicates collapse and input order is lost
     * because of the HashSet.
     */
    fun getNewMailIds(realm: Realm?, mailIds: List<String>?): List<String>? {
        if (realm == null || mailIds == null || mailIds.isEmpty()) {
            return null
        }

        val newMailIds = HashSet<String>(mailIds)
        val localMailIds = HashSet<String>()


        val emailIds = mailIds.filterNot { it.isNullOrEmpty() }.toTypedArray()
        val emails = realm.where(RealmEmail::class.java).`in`("mailId", emailIds).findAll()
        for (email in emails) {
            localMailIds.add(email.mailId)
        }
        newMailIds.removeAll(localMailIds)
        return if (!newMailIds.isEmpty()) ArrayList<String>(newMailIds) else null
    }

    private class QueryEmailTransaction(private val onQueryEmailDone: OnQueryEmailDone,
                                        private val mailId: String) : Realm.Transaction {

        override fun execute(realm: Realm) {
            // The callback runs inside the transaction with its Realm, so edits to the email are
            // committed with it. The email is null when the id is not found.
            onQueryEmailDone.onQueryDone(realm, realm.where(RealmEmail::class.java).equalTo("mailId", mailId).findFirst())
        }
    }

    private class MarkMailboxReadTransaction(private val mailbox: Mailbox) : Realm.Transaction {

        override fun execute(realm: Realm) {
            // Every email in the folder is marked read, whatever its current state.
            val realmEmails = realm.where(RealmEmail::class.java).equalTo("mailbox", mailbox.folderId).findAll()
            for (realmEmail in realmEmails) {
                realmEmail.setRead(true)
            }
        }
    }

    private class MarkReadStatusTransaction(private val mailbox: Mailbox,
                                            private val emailIds: List<String>,
                                            private val hasRead: Boolean) : Realm.Transaction {

        override fun execute(realm: Realm) {
            // Only emails that are both in this folder and in emailIds are changed. Listed ids
            // from other folders are ignored.
            val realmEmails = realm.where(RealmEmail::class.java)
                    .equalTo("mailbox", mailbox.folderId)
                    .`in`("mailId", emailIds.toTypedArray())
                    .findAll()
            for (realmEmail in realmEmails) {
                realmEmail.setRead(hasRead)
            }
        }
    }

    interface OnQueryEmailDone {

        fun onQueryDone(realm: Realm?, email: RealmEmail?)
    }

    fun runMailboxIdMigration() {
        // Runs the migration transaction on a background thread, and nothing is returned to the
        // caller.
        AsyncTasks.runInBackgroundDefault(MailboxIdMigrationTask)
    }

    private object MailboxIdMigrationTask : AsyncTasks.BackgroundTask<Int, Any?> {

        override fun runInBackground(input: Int?): Any? {
            RealmManager.executeTransaction(MailDatabase.getRealm(), MailboxIdMigrationTransaction())
            return null
        }
    }

    // Moves emails stored under the old numeric mailbox ids to the current mailbox ids.
    private class MailboxIdMigrationTransaction : Realm.Transaction {

        override fun execute(realm: Realm) {
            updateMailbox(realm, "1", Mailbox.INBOX.folderId)
            updateMailbox(realm, "2", Mailbox.SENT.folderId)
            updateMailbox(realm, "3", Mailbox.DELETED.folderId)
            updateMailbox(realm, "4", Mailbox.DRAFTS.folderId)
            updateMailbox(realm, "5", Mailbox.TRASH.folderId)
        }
    }

    /**
     * Reassigns every email stored under oldMailboxId to newMailboxId and logs how many emails
     * matched. It changes managed objects, so it must be called inside a transaction.
     */
    private fun updateMailbox(realm: Realm, oldMailboxId: String, newMailboxId: String) {
        val realmEmails = realm.where(RealmEmail::class.java).equalTo("mailbox", oldMailboxId).findAll()
        Timber.d("update mailbox from $oldMailboxId to $newMailboxId with total mails count:${realmEmails.size}")
        realmEmails.forEach {
            it.setMailbox(newMailboxId)
        }
    }

}
