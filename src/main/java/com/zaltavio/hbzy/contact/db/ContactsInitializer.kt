/*
 * Loads the encrypted local contacts database the first time it is needed and keeps a per-table
 * version in RealmPreference to show which tables are loaded. fetchContactsAsync runs on
 * CommonPool and starts only when tryStartSync claims the syncingContacts flag. It may first wipe
 * all four tables, then launches one fetch job for each table whose stored version is not positive
 * and waits for all of them. If all four versions end up positive, it records the employee version
 * with ContactsUpdateManager and marks the wipe as done, then syncs favorites, clears the flag,
 * and notifies the listener and EventBus on the UI thread. processRecord decrypts a downloaded
 * file and feeds its records to an insert action inside one transaction.
 */
package com.zaltavio.hbzy.contact.db

import com.blankj.utilcode.util.AppUtils
import com.zaltavio.base.database.RealmPreference
import com.zaltavio.base.security.AseUtils
import com.zaltavio.db.delete
import com.zaltavio.db.transaction
import com.zaltavio.hbzy.AppEvents
import com.zaltavio.hbzy.contact.ContactsUpdateManager
import com.zaltavio.hbzy.newcontact.ContactsDao
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import net.sqlcipher.database.SQLiteDatabase
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.io.File
import java.util.concurrent.atomic.AtomicReference

object ContactsInitializer {
    /**
     * Each key holds a table's data version; a missing or zero value means that table still needs
     * a full fetch.
     */
    val KEY_CONTACTS_DEPARTMENT_VERSION = "CONTACTS_DEP_VER"
    val KEY_CONTACTS_TEL_VERSION = "CONTACTS_TEL_VER"
    val KEY_CONTACTS_EMPLOYEE_DEPARTMENT_VERSION = "CONTACTS_EMP_DEP_VER"
    val KEY_CONTACTS_EMPLOYEE_VERSION = "CONTACTS_EMP_VER"

    private val KEY_APP_VERSION_CODE = "4.0002"
    /**
     * Resolves to "CONTACTS_INIT_4.0002", so it only tracks the wipe for that one version name.
     */
    private val KEY_CONTACTS_HAS_INITIALIZED_FLAG = "CONTACTS_INIT_" + KEY_APP_VERSION_CODE

    /**
     * Other threads read this through isSyncingContacts; it is set in tryStartSync and cleared
     * near the end of fetchContactsAsync.
     */
    @Volatile
    private var syncingContacts = false
    /**
     * Only one listener is kept, so each afterSyncContact call replaces the previous one; it is
     * invoked on the UI thread after each sync that ran.
     */
    private var actionAfterSyncContacts: ContactsInitListener? = null

    /**
     * 删除T_TEL、T_EMPLOYEE_DEPTMENT、T_EMPLOYEE、T_DEPTMENT几个表的所有数据
     * 并将各表的版本号重置为0
     */
    fun removeAllContactData() {
        Timber.d("removeAllContactData begin")
        ContactsDao.database.delete("T_TEL")
        ContactsDao.database.delete("T_EMPLOYEE_DEPTMENT")
        ContactsDao.database.delete("T_EMPLOYEE")
        ContactsDao.database.delete("T_DEPTMENT")

        // Zeroing the versions makes hasInitialized return false, so the next sync reloads every
        // table.
        RealmPreference.putInt(KEY_CONTACTS_DEPARTMENT_VERSION, 0)
        RealmPreference.putInt(KEY_CONTACTS_TEL_VERSION, 0)
        RealmPreference.putInt(KEY_CONTACTS_EMPLOYEE_DEPARTMENT_VERSION, 0)
        RealmPreference.putInt(KEY_CONTACTS_EMPLOYEE_VERSION, 0)

        Timber.d("removeAllContactData end")
    }

    /**
     * 判断状态为syncing=true，syncing=false代表没有正在同步联系人
     * 如果不是，判断是否需要删除所有数据，如果是，则删除
     * 如果此时对应的状态仍然为为初始化状态（版本号未获取，即为0），则调取异步接口获取联系人数据到客户端
     * 等待所有异步方法加载完毕后，主线程中调用
     */
    @Synchronized
    fun fetchContactsAsync(): Job = launch(CommonPool) {
        // If a sync is already running, this coroutine does nothing and the returned Job simply
        // completes.
        if (tryStartSync()) {
            Timber.d("start syncing contacts")
            val t = System.currentTimeMillis()

            val queue = ArrayList<Job>()


            // 判断是否需要删除所有数据，如果需要删除则删除所有数据
            checkIfNeedRemoveAllData()

            if (!hasInitialized(KEY_CONTACTS_DEPARTMENT_VERSION)) {
                Timber.d("init department table")
                queue.add(fetchDepartment())
            }

            if (!hasInitialized(KEY_CONTACTS_EMPLOYEE_VERSION)) {
                Timber.d("init employee table")
                queue.add(fetchEmployee())
            }

            if (!hasInitialized(KEY_CONTACTS_EMPLOYEE_DEPARTMENT_VERSION)) {
                Timber.d("init employee department table")
                queue.add(fetchEmployeeDepartment())
            }

            if (!hasInitialized(KEY_CONTACTS_TEL_VERSION)) {
                Timber.d("init tel table")
                queue.add(fetchTel())
            }
            //Wait for all requests are finished.
            queue.forEach { it.join() }

            // 只有以上四个初始化都成功，才算完成初始化
            if (hasInitializedSuccessful()) {
                // The employee table's version serves as the overall contacts version.
                val contactsVersion = getContactsVersionCode()
                if (contactsVersion > 0) {
                    ContactsUpdateManager.getInstance().saveLocalVersion(contactsVersion)
                    // The flag is set only after a full successful load, so a failed load repeats
                    // the wipe on the next sync for that version name.
                    markAsInitializedForCurrentAppVersion()
                }
            }

            FavoriteContactsRestApi.syncMyFavoriteContacts()

            Timber.d("total time is " + (System.currentTimeMillis() - t))

            // The flag is cleared before the UI callback runs, so a listener that starts a new
            // sync from onSyncFinished passes tryStartSync.
            syncingContacts = false
            launch(UI) {
                actionAfterSyncContacts?.onSyncFinished()
                EventBus.getDefault().post(AppEvents.ContactsSyncFinishedEvent())
            }
        }
    }

    @Synchronized
    private fun tryStartSync(): Boolean {
        // The check and the set happen under one lock, so two callers cannot both start a sync.
        if (syncingContacts) return false
        syncingContacts = true
        return true
    }

    /**
     * Errors from the check or the deletes are logged and swallowed, and the sync goes on with
     * whatever data remains.
     */
    private suspend fun checkIfNeedRemoveAllData() {
        try {
            if (checkIfNeedRemoveAllContactsData()) {
                val startTime = System.currentTimeMillis()
                removeAllContactData()
                Timber.d("removeAllContactData consume: " + (System.currentTimeMillis() - startTime))
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    /**
     * 判断是否需要删除所有数据
     * 当应用版本为KEY_APP_VERSION_CODE且尚未标记为已初始化时，需要删除所有数据
     */
    private fun checkIfNeedRemoveAllContactsData(): Boolean {
        if (AppUtils.getAppVersionName() == KEY_APP_VERSION_CODE) {
            val removeAllContacts = RealmPreference.getBoolean(KEY_CONTACTS_HAS_INITIALIZED_FLAG)
            // Null means the flag was never written, so the first sync under that version name
            // triggers the wipe.
            return removeAllContacts == null || removeAllContacts == false
        }
        return false
    }

    private fun markAsInitializedForCurrentAppVersion() {
        if (AppUtils.getAppVersionName() == KEY_APP_VERSION_CODE) {
            RealmPreference.putBoolean(KEY_CONTACTS_HAS_INITIALIZED_FLAG, true)
        }
    }

    /**
     * 判断是否同步成功，此时四个同步接口全部同步完毕
     */
    private fun hasInitializedSuccessful(): Boolean {
        return (hasInitialized(KEY_CONTACTS_DEPARTMENT_VERSION) &&
                hasInitialized(KEY_CONTACTS_EMPLOYEE_VERSION) &&
                hasInitialized(KEY_CONTACTS_EMPLOYEE_DEPARTMENT_VERSION) &&
                hasInitialized(KEY_CONTACTS_TEL_VERSION))
    }

    private fun getContactsVersionCode(): Int {
        return RealmPreference.getInt(KEY_CONTACTS_EMPLOYEE_VERSION) ?: 0
    }

    interface ContactsInitListener {
        fun onSyncFinished()
    }

    fun isSyncingContacts(): Boolean {
        return syncingContacts
    }

    fun afterSyncContact(callback: ContactsInitListener) {
        actionAfterSyncContacts = callback
    }

    /**
     * For example, an absent key or a stored 0 gives false, and a stored 5 gives true.
     */
    private fun hasInitialized(key: String): Boolean {
        val v = RealmPreference.getInt(key)
        return v != null && v > 0
    }

    /**
     * The file is decrypted by AseUtils and handed, with the counters and insertAction, to
     * ProcessRecordLambda inside a single transaction; afterwards both the original and the
     * decrypted file are deleted.
     */
    internal fun processRecord(file: File, insertAction: SQLiteDatabase.(String /* record */) -> Boolean): Boolean {
        // The counters are held in AtomicReference so that the lambda object can update them and
        // this method can read the totals afterwards.
        val totalCount = AtomicReference<Int?>(0)
        val errorCount = AtomicReference<Int?>(0)
        val errors = ArrayList<String>()
        val finalFile = AseUtils.decryptFile(file)
        val t = System.currentTimeMillis()
        ContactsDao.database.transaction(ProcessRecordLambda(finalFile, totalCount, insertAction, errorCount, errors))
        Timber.d("total time " + (System.currentTimeMillis() - t) + " consumed by processing " + file.absolutePath)
        if (file.isFile) {
            file.delete()
        }
        if (finalFile.isFile) {
            finalFile.delete()
        }
        for (err in errors) {
            Timber.d(err)
        }
        val ok = totalCount.get()!! - errorCount.get()!! < 10
        Timber.d("totalCount=${totalCount.get()} ")
        return ok
    }

    /**
     * Each table loads in its own CommonPool job, and fetchContactsAsync joins the returned Jobs.
     */
    private fun fetchDepartment() = launch(CommonPool) { FetchDepartmentCoroutine().invoke(this) }

    private fun fetchEmployee() = launch(CommonPool) { FetchEmployeeCoroutine().invoke(this) }

    private fun fetchEmployeeDepartment() = launch(CommonPool) { FetchEmployeeDepartmentCoroutine().invoke(this) }

    private fun fetchTel() = launch(CommonPool) { FetchTelCoroutine().invoke(this) }
}
