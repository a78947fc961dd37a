/*
 * Keeps the mailbox folder list in memory, filling it first from JSON saved in MailPreferences and
 * otherwise from a fixed default list. fetchLatestMailboxList asks MailRestApi for the server list
 * and, on a successful non-empty reply, saves the raw JSON and replaces the in-memory list, which
 * later lookups and labels then use.
 */
package com.zaltavio.mail.model

import com.ixmelor.android.AppConfig
import com.zaltavio.mail.model.apis.QueryAllBox
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber

/**
 * 管理所有邮箱文件夹列表，从服务器获取，并在应用内保存。
 * Manages all mailbox folders, which fetched from server and saved on app
 */
object MailboxManager {
    private var mailboxList: List<Mailbox>? = null
    private val DEFAULT_MAILBOX_LIST = listOf(
            Mailbox.INBOX, Mailbox.SENT, Mailbox.DELETED, Mailbox.DRAFTS, Mailbox.TRASH)

    fun getMailboxList(): List<Mailbox> {
        // Once set, even to the defaults, the preferences are not read again until a fetch
        // replaces the list.
        if (mailboxList != null) return mailboxList!!

        val cached = getCachedMailboxList()
        if (cached != null) {
            mailboxList = cached
            return cached
        }

        mailboxList = DEFAULT_MAILBOX_LIST
        return mailboxList!!
    }

    private fun getCachedMailboxList(): List<Mailbox>? {
        val savedString = MailPreferences.getMailboxListJson() ?: return null
        return QueryAllBox.Response.parseJson(savedString)
                ?.takeIf { it.isSuccessful }
                ?.let { folders -> folders.folders.map { Mailbox(it) } }
    }

    /**
     * 读取最新文件夹列表。
     * 如果读取失败，不保存并且返回null
     */
    fun fetchLatestMailboxList(): List<Mailbox>? {
        return try {
            val responseString = MailRestApi.queryAllBox() ?: return null
            val res = QueryAllBox.Response.parseJson(responseString)
            // A failed or empty reply leaves both the saved JSON and the in-memory list unchanged.
            return if (res != null && res.isSuccessful && res.folders?.isNotEmpty() == true) {
                //保存数据
                MailPreferences.setMailboxListJson(responseString)
                mailboxList = res.folders.map { Mailbox(it) }

                if (AppConfig.isDebug()) mailboxList?.forEach { Timber.d(it.toString()) }

                mailboxList
            } else {
                //读取失败或列表为空，不更新列表
                null
            }
        } catch (th: Throwable) {
            // Any error from the request or from parsing is logged and reported as null.
            Timber.d(th)
            null
        }
    }

    fun queryMailboxById(mailboxId: String): Mailbox {
        return when {
            // An empty id, or an id that matches no folder, resolves to INBOX.
            mailboxId.isEmpty() -> Mailbox.INBOX
            else -> getMailboxList()
                    .filter { mailboxId == it.folderId }
                    .run { if (isEmpty()) Mailbox.INBOX else first() }
        }
    }

    fun getMailboxLabels(): Array<String> = getMailboxList().map { it.label }.toTypedArray<String>()

    fun fetchLatestMailboxListSilently() {
        // The result is not awaited; callers see it only through later getMailboxList calls.
        bg {
            fetchLatestMailboxList()
        }
    }
}
