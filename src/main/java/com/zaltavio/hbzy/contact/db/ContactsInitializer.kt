package com.zaltavio.hbzy.contact.db

import com.blankj.utilcode.util.AppUtils
import com.zaltavio.hbzy.AppEvents
import com.zaltavio.base.database.RealmPreference
import com.zaltavio.base.security.AseUtils
import com.zaltavio.db.delete
import com.zaltavio.db.transaction
import com.zaltavio.hbzy.chat.ChatDatabase
import com.zaltavio.hbzy.contact.ContactsUpdateManager
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import net.sqlcipher.database.SQLiteDatabase
import org.greenrobot.eventbus.EventBus
import timber.log.a_2
import java.io.File
import java.util.concurrent.atomic.AtomicReference

object ContactsInitializer {
    val KEY_CONTACTS_DEPARTMENT_VERSION = "CONTACTS_DEP_VER"
    val KEY_CONTACTS_TEL_VERSION = "CONTACTS_TEL_VER"
    val KEY_CONTACTS_EMPLOYEE_DEPARTMENT_VERSION = "CONTACTS_EMP_DEP_VER"
    val KEY_CONTACTS_EMPLOYEE_VERSION = "CONTACTS_EMP_VER"

    private val KEY_APP_VERSION_CODE = "4.0002"
    private val KEY_CONTACTS_HAS_INITIALIZED_FLAG = "CONTACTS_INIT_" + KEY_APP_VERSION_CODE

    private var syncingContacts = false
    private var actionAfterSyncContacts: ContactsInitListener? = null

    /**
     * 删除T_TEL、T_EMPLOYEE_DEPTMENT、T_EMPLOYEE、T_DEPTMENT几个表的所有数据
     * 并将各表的版本号重置为0
     */
    fun removeAllContactData() {
        a_2.a("removeAllContactData begin")
        ChatDatabase.database2.delete("T_TEL")
        ChatDatabase.database2.delete("T_EMPLOYEE_DEPTMENT")
        ChatDatabase.database2.delete("T_EMPLOYEE")
        ChatDatabase.database2.delete("T_DEPTMENT")

        RealmPreference.putInt(KEY_CONTACTS_DEPARTMENT_VERSION, 0)
        RealmPreference.putInt(KEY_CONTACTS_TEL_VERSION, 0)
        RealmPreference.putInt(KEY_CONTACTS_EMPLOYEE_DEPARTMENT_VERSION, 0)
        RealmPreference.putInt(KEY_CONTACTS_EMPLOYEE_VERSION, 0)

        a_2.a("removeAllContactData end")
    }

    /**
     * 判断状态为syncing=true，syncing=false代表没有正在同步联系人
     * 如果不是，判断是否需要删除所有数据，如果是，则删除
     * 如果此时对应的状态仍然为为初始化状态（版本号未获取，即为0），则调取异步接口获取联系人数据到客户端
     * 等待所有异步方法加载完毕后，主线程中调用
     */
    @Synchronized
    fun fetchContactsAsync(): Job = launch(CommonPool) {
        if (!syncingContacts) {
            syncingContacts = true
            a_2.a("start syncing contacts")
            val t = System.currentTimeMillis()

            val queue = ArrayList<Job>()


            // 判断是否需要删除所有数据，如果需要删除则删除所有数据
            checkIfNeedRemoveAllData()

            if (!hasInitialized(KEY_CONTACTS_DEPARTMENT_VERSION)) {
                a_2.a("init department table")
                queue.add(fetchDepartment())
            }

            if (!hasInitialized(KEY_CONTACTS_EMPLOYEE_VERSION)) {
                a_2.a("init employee table")
                queue.add(fetchEmployee())
            }

            if (!hasInitialized(KEY_CONTACTS_EMPLOYEE_DEPARTMENT_VERSION)) {
                a_2.a("init employee department table")
                queue.add(fetchEmployeeDepartment())
            }

            if (!hasInitialized(KEY_CONTACTS_TEL_VERSION)) {
                a_2.a("init tel table")
                queue.add(fetchTel())
            }
            //Wait for all requests are finished.
            queue.forEach { it.join() }

            // 只有以上四个初始化都成功，才算完成初始化
            if (hasInitializedSuccessful()) {
                val contactsVersion = getContactsVersionCode()
                if (contactsVersion > 0) {
                    ContactsUpdateManager.getInstance().saveLocalVersion(contactsVersion)
                    markAsInitializedForCurrentAppVersion()
                }
            }

            FavoriteContactsRestApi.instance.syncMyFavoriteContacts()

            a_2.a("total time is " + (System.currentTimeMillis() - t))

            syncingContacts = false
            launch(UI) {
                actionAfterSyncContacts?.onSyncFinished()
                EventBus.getDefault().post(AppEvents.ContactsSyncedEvent())
            }
        }
    }

    private suspend fun checkIfNeedRemoveAllData() {
        try {
            if (checkIfNeedRemoveAllContactsData()) {
                val startTime = System.currentTimeMillis()
                removeAllContactData()
                a_2.a("removeAllContactData consume: " + (System.currentTimeMillis() - startTime))
            }
        } catch (e: Throwable) {
            a_2.b(e)
        }
    }

    /**
     * 判断是否需要删除所有数据
     * 当应用版本为KEY_APP_VERSION_CODE且尚未标记为已初始化时，需要删除所有数据
     */
    private fun checkIfNeedRemoveAllContactsData(): Boolean {
        if (AppUtils.getAppVersionName() == KEY_APP_VERSION_CODE) {
            val removeAllContacts = RealmPreference.getBoolean(KEY_CONTACTS_HAS_INITIALIZED_FLAG)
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

    private fun hasInitialized(key: String): Boolean {
        val v = RealmPreference.getInt(key)
        return v != null && v > 0
    }

    internal fun processRecord(file: File, insertAction: SQLiteDatabase.(String /* record */) -> Boolean): Boolean {
        val totalCount = AtomicReference<Int?>(0)
        val errorCount = AtomicReference<Int?>(0)
        val errors = ArrayList<String>()
        val finalFile = AseUtils.decryptFile(file)
        val t = System.currentTimeMillis()
        ChatDatabase.database2.transaction(ProcessRecordLambda(finalFile, totalCount, insertAction, errorCount, errors))
        a_2.a("total time " + (System.currentTimeMillis() - t) + " consumed by processing " + file.absolutePath)
        if (file.isFile) {
            file.delete()
        }
        if (finalFile.isFile) {
            finalFile.delete()
        }
        for (err in errors) {
            a_2.a(err)
        }
        val ok = totalCount.get()!! - errorCount.get()!! < 10
        a_2.a("totalCount=${totalCount.get()} ")
        return ok
    }

    private fun fetchDepartment() = launch(CommonPool, block = FetchDepartmentCoroutine())

    private fun fetchEmployee() = launch(CommonPool, block = FetchEmployeeCoroutine())

    private fun fetchEmployeeDepartment() = launch(CommonPool, block = FetchEmployeeDepartmentCoroutine())

    private fun fetchTel() = launch(CommonPool, block = FetchTelCoroutine())
}
