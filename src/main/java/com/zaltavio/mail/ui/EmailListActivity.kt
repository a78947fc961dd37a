/*
 * Shows a mailbox's emails in a swipe-to-refresh list and lets the user switch mailboxes from a
 * dialog opened by tapping the title. It also fills an account label with the organization name,
 * fetched in the background. It builds EmailListPresenter with itself and leaves loading and mail
 * actions to it. Its lifecycle calls go to the presenter in pairs: onShow and onHide, then
 * resumeListening and pauseListening. The public on… methods update the adapter, the refresh
 * spinner or the progress dialog, and report failures with presenter toasts.
 */
package com.zaltavio.mail.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.app.PersonalInfo
import com.zaltavio.mail.model.Mailbox
import com.zaltavio.mail.model.MailboxManager
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.bg

internal class EmailListActivity : BasicActivity() {

    // Click handler that does nothing
    private val noOpClickHandler: suspend CoroutineScope.(View?) -> Unit = { }

    /**
     * Runs queryOrgName through bg and suspends until it finishes, then sets the label text in the
     * caller's coroutine context; it is launched on UI so the view is touched on the main thread.
     */
    private inner class LoadAccountTextTask(private val view: TextView, val account: PersonalInfo) {

        suspend operator fun invoke() {
            val org = bg { queryOrgName(account) }.await()
            view.text = org
        }
    }

    private val presenter = EmailListPresenter(this)
    private val adapter = EmailListAdapter()
    private lateinit var refreshLayout: SwipeRefreshLayout

    override fun getContentLayoutId(): Int = R.layout.activity_email_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is notified before any view lookup, and presenter.mailbox is read later at
        // the end of onCreate.
        presenter.onShow()
        refreshLayout = findViewById(R.id.refresh_layout)!!
        refreshLayout.setOnRefreshListener { presenter.refreshMailList() }
        val list = findViewById<RecyclerView>(R.id.mail_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // presenter.mailbox is read when a row is clicked, not when this handler is set.
        adapter.onEmailClick = { EmailDetailActivity.showEmailDetail(this, presenter.mailbox, it.mailId) }
        titleView.setOnClickListener { chooseMailbox() }
        // If the cached info does not parse to a non-null value, the account label is left as the
        // layout sets it.
        PersonalInfo.parseJson(PersonalInfo.getCachedPersonalInfo())?.let {
            val task = LoadAccountTextTask(findViewById(R.id.account)!!, it)
            launch(UI) { task() }
        }
        // Fills the list for the presenter's current mailbox as soon as the screen is created.
        showMailbox(presenter.mailbox)
    }

    override fun onResume() {
        super.onResume()
        presenter.resumeListening()
    }

    override fun onPause() {
        presenter.pauseListening()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.onHide()
        super.onDestroy()
    }

    private fun chooseMailbox() {
        AlertDialog.Builder(this)
                .setItems(MailboxManager.getMailboxLabels()) { _, which ->
                    presenter.getMailboxAt(which)?.let { showMailbox(it) }
                }
                .show()
    }

    private fun showMailbox(mailbox: Mailbox) {
        titleView.text = mailbox.label
        // The whole email list is replaced, so all rows are redrawn.
        adapter.emails = presenter.loadMailboxEmails(mailbox)
        adapter.notifyDataSetChanged()
    }

    private fun queryOrgName(account: PersonalInfo): String? = account.getOrgName()

    fun onMailListUpdated() = adapter.notifyDataSetChanged()

    fun onFetchingMails() {
        refreshLayout.isRefreshing = true
    }

    /**
     * Only success is used here; the two counts are ignored.
     */
    fun onFetchMailsDone(success: Boolean, newMailCount: Int, totalCount: Int) {
        refreshLayout.isRefreshing = false
        if (!success) presenter.showFetchFailedToast()
    }

    fun onSendingRequest() = showProgressDialog()

    /**
     * The progress dialog is dismissed whether or not the request succeeded.
     */
    fun onRequestDone(success: Boolean) = dismissProgressDialog()

    fun onMoveMailsToTrashFailed() = presenter.showToastRes(R.string.mail_prompt_action_failed)

    fun onMoveMailsToTrashSuccess() = adapter.notifyDataSetChanged()

    fun onDeleteMailsFailed() = presenter.showToastRes(R.string.mail_prompt_action_failed)

    fun onEditModeExit() = adapter.notifyDataSetChanged()

    fun onMarkAllReadDone(success: Boolean) {
        if (!success) presenter.showToastRes(R.string.mail_prompt_action_failed)
    }

    fun onMarkSelectedMailsReadStatus(success: Boolean) {
        if (!success) presenter.showToastRes(R.string.mail_prompt_action_failed)
    }

    companion object {
        /**
         * Starts the screen with no extras, so it opens on whatever mailbox the presenter holds.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, EmailListActivity::class.java))
        }
    }
}
