/*
 * Shows a single email, identified by an email id and a folder id passed as intent extras, and
 * lets the user delete, reply to or forward it. onCreate starts the presenter, binds the views,
 * then asks the presenter to fetch the email. The presenter reports back through
 * beforeFetchingEmailDetail, onEmailDetailReady and afterFetchingEmailDetail, and
 * onEmailDetailReady fills the header, recipient lists, attachment list and HTML body. Forwarding
 * runs as a small state machine across taps, the choice dialog's result and attachment downloads,
 * held in two boolean fields. The presenter is stopped in onDestroy.
 */
package com.zaltavio.mail.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.daimajia.numberprogressbar.NumberProgressBar
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.ixmelor.android.util.TimeUtils2
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.DebugLog
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.contact.ItemChoseDialog
import com.zaltavio.hbzy.view.HtmlContentView
import com.zaltavio.mail.model.EmailHelper
import com.zaltavio.mail.model.Mailbox
import com.zaltavio.mail.model.db.RealmEmail
import kotlinx.android.synthetic.main.activity_email_detail.*

class EmailDetailActivity : BasicActivity() {
    override fun getContentLayoutId(): Int = R.layout.activity_email_detail

    // Created with this activity so that its callbacks land on the public methods below.
    private val presenter = EmailDetailPresenter(this)

    companion object {
        // Only the mailbox's folderId is sent; readParams rebuilds the Mailbox with
        // Mailbox.fromId. A null context makes this a no-op.
        fun showEmailDetail(context: Context?, mailbox: Mailbox, emailId: String) {
            if (context != null) {
                val intent = Intent(context, EmailDetailActivity::class.java)
                intent.putExtra(KEY_MAIL_ID, emailId)
                intent.putExtra(KEY_MAILBOX, mailbox.folderId)
                context.startActivity(intent)
            }
        }
        private val TAG = "EmailDetailActivity"
        private val KEY_MAIL_ID = "MAIL_ID"
        private val KEY_MAILBOX = "MAILBOX"
        // Request code for the include-attachments choice dialog; onActivityResult matches on it.
        private val ACTIVITY_FORWARD_INCLUDE_ATTACHMENT = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.start()
        initViews()
        presenter.fetchEmailDetail(mailbox, emailId)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.stop()
    }

    private lateinit var emailId: String
    private lateinit var mailbox: Mailbox
    override fun readParams() {
        super.readParams()
        val intent = intent
        // The id extra is required: if it is missing, the !! throws.
        emailId = intent.getStringExtra(KEY_MAIL_ID)!!
        mailbox = Mailbox.fromId(intent.getStringExtra(KEY_MAILBOX))
    }

    private var showCCView: ImageView? = null
    private var toContainer: View? = null
    private var ccContainer: View? = null
    private var downloadAttachment: View? = null
    private var downloadProgressBar: NumberProgressBar? = null
    private lateinit var actionDelete: View
    private lateinit var actionForward: View
    private lateinit var actionReply: View
    private var attachmentListView: RecyclerView? = null
    private lateinit var attachmentIcon: ImageView
    private lateinit var attachmentCount: TextView
    private var attachmentRootContainer: ViewGroup? = null
    private var attachmentContainer: LinearLayout? = null
    // Looks up each view by id and stores it in a field. A cast fails if the layout lacks the
    // view. This activity is registered as the click listener, and onClick routes the clicks.
    private fun initViews() {
        contentWebView = findViewById<View>(R.id.message_content) as HtmlContentView
        loadingContentProgressBar = findViewById<View>(R.id.loading_content_progressbar) as ProgressBar
        from = findViewById<View>(R.id.from) as TextView
        subject = findViewById<View>(R.id.subject) as TextView
        date = findViewById<View>(R.id.date) as TextView
        showCCView = findViewById<View>(R.id.show_to_cc) as ImageView
        toContainer = findViewById(R.id.to_container)
        ccContainer = findViewById(R.id.cc_container)
        downloadAttachment = findViewById(R.id.download_remainder)
        downloadProgressBar = findViewById<View>(R.id.number_progress_bar) as NumberProgressBar
        attachmentContainer = findViewById<View>(R.id.header_attachment_container) as LinearLayout
        attachmentRootContainer = findViewById<View>(R.id.attachment_container) as LinearLayout
        attachmentListView = findViewById<View>(R.id.attachment_list) as RecyclerView
        attachmentIcon = findViewById<View>(R.id.attachmentIcon) as ImageView
        attachmentCount = findViewById<View>(R.id.attachmentCount) as TextView
        actionDelete = findViewById<View>(R.id.action_delete)!!
        actionForward = findViewById<View>(R.id.action_forward)!!
        actionReply = findViewById<View>(R.id.action_reply)!!

        actionDelete.setOnClickListener(this)
        actionForward.setOnClickListener(this)
        actionReply.setOnClickListener(this)

        showCCView!!.setOnClickListener(this)
        downloadAttachment!!.setOnClickListener(this)

        titleView.setText(R.string.mail_detail)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.action_delete -> deleteEmail(emailId)
            R.id.action_forward -> promptUserDownloadAttachmentsBeforeForward()
            R.id.action_reply -> replyEmail()
            // Uses the adapter built by bindAttachmentAdapter, so this relies on the email's
            // attachments having been bound.
            R.id.download_remainder -> presenter.downloadAttachments(attachmentAdapter!!.adapterItems)
            R.id.show_to_cc -> toggleCCView()
            else -> super.onClick(v)
        }
    }

    // Switches the header between the sender summary and the full sender/recipient details
    private fun toggleCCView() {
        // The visibility of toContainer serves as the toggle state. Visible means expanded, so the
        // tap collapses the header back to the summary, and the reverse.
        val ccViewIsVisible = toContainer!!.visibility == View.VISIBLE
        DebugLog.logDebug(TAG, "toggleCCView: ccViewIsVisible:$ccViewIsVisible")
        if (ccViewIsVisible) {
            fromSummary.visibility = View.VISIBLE
            fromDetail.visibility = View.GONE
            timeSection.visibility = View.GONE
            toContainer!!.visibility = View.GONE
            ccContainer!!.visibility = View.GONE
            showCCView!!.setImageResource(R.drawable.zhankai_icon)
        } else {
            fromSummary.visibility = View.GONE
            fromDetail.visibility = View.VISIBLE
            timeSection.visibility = View.VISIBLE
            toContainer!!.visibility = View.VISIBLE
            // The CC row is shown only when the presenter reports CC recipients, even in the
            // expanded state.
            ccContainer!!.visibility = if (presenter.hasCcRecipients()) View.VISIBLE else View.GONE
            showCCView!!.setImageResource(R.drawable.zhankai_icon2)
        }
    }

    private fun replyEmail() = SendMailActivity.startReply(this, mailbox, emailId)

    private fun forwardEmail() {
        SendMailActivity.forward(this, mailbox, emailId, mForwardMessageNeedContainAttachments)
        // Cleared so the next forward asks again whether to include attachments.
        hasPromptUserIfNeedContainAttachments = false
    }

    private fun deleteEmail(emailId: String?) {
        // In the trash folder, only permanent deletion (RIGHT) is offered. In other folders,
        // MIDDLE moves the email to the trash through presenter.syncEmail and RIGHT deletes it.
        // Any other action leaves the screen open.
        if (Mailbox.TRASH == mailbox) {
            MailPrompts.showDeleteMailPrompt(this, object : MailPrompts.ActionListener {
                override fun onAction(action: MailPrompts.Action) {
                    if (action === MailPrompts.Action.RIGHT) {
                        DebugLog.logDebug(TAG, "deleteEmail: ${emailId!!}")
                        presenter.deleteEmail(mailbox, emailId)
                        finish()
                    }
                }
            })
        } else {
            MailPrompts.showMoveMailToTrashPrompt(this, object : MailPrompts.ActionListener {
                override fun onAction(action: MailPrompts.Action) {
                    if (action === MailPrompts.Action.MIDDLE) {
                        DebugLog.logDebug(TAG, "move email to trash: ${emailId!!}")
                        presenter.syncEmail(mailbox, emailId)
                        finish()
                    } else if (action === MailPrompts.Action.RIGHT) {
                        DebugLog.logDebug(TAG, "deleteEmail: ${emailId!!}")
                        presenter.deleteEmail(mailbox, emailId)
                        finish()
                    }
                }
            })
        }
    }

    private var contentWebView: HtmlContentView? = null
    private var from: TextView? = null
    private var subject: TextView? = null
    private var date: TextView? = null
    private var loadingContentProgressBar: ProgressBar? = null
    fun onEmailDetailReady(email: RealmEmail?) {
        // Ignores a null email, one that is no longer valid, or a call that arrives while the
        // activity is finishing.
        if (null != email && email.isValid && !isFinishing) {
            DebugLog.logDebug(TAG, "onEmailDetailReady: email $email")
            bindData(email)
        }
    }

    private fun bindData(email: RealmEmail) {
        subject!!.text = email.subject
        val sender = EmailHelper.queryNameAndAddress(email.from)
        if (!sender.first.isNullOrEmpty() && sender.first != sender.second) {
            from!!.text = sender.first
            fromName.text = sender.first
            fromAddress.text = sender.second
            fromAddress.visibility = View.VISIBLE
        } else {
            from!!.text = sender.second
            fromName.text = sender.second
            fromAddress.visibility = View.GONE
        }
        bindAddressList(toUsers, email.to)
        bindAddressList(ccUsers, email.cc)

        // If the date cannot be parsed, the date view keeps its previous text.
        val dateReceived = TimeUtils2.parseDate(TimeUtils2.dateTimeFormat, email.date)
        if (dateReceived != null)
            date!!.text = TimeUtils2.friendlyDateTime(dateReceived)
        if (email.hasAttachment()) {
            attachmentRootContainer!!.visibility = View.VISIBLE
            bindAttachmentAdapter(email)
        } else {
            attachmentRootContainer!!.visibility = View.GONE
        }

        contentWebView!!.loadHtml(email.content)

        // The count is the size of attachmentList. A null list sets null text.
        if (email.hasAttachment()) {
            attachmentIcon.visibility = View.VISIBLE
            attachmentCount.visibility = View.VISIBLE
            attachmentCount.text = email.attachmentList?.size?.toString()
        } else {
            attachmentIcon.visibility = View.GONE
            attachmentCount.visibility = View.GONE
        }
    }

    private fun bindAddressList(recyclerView: RecyclerView, emails: String) {
        // A null parse result is treated like an empty list, and the row is then hidden. Each call
        // installs a fresh layout manager and adapter, so a second bind replaces the old items
        // rather than adding to them.
        val addresses = EmailHelper.getAddresses(emails) ?: emptyList()
        if (addresses.isEmpty()) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(this)
            val addressAdapter = FastItemAdapter<EmailAddressItem>()
            for (address in addresses) {
                addressAdapter.add(EmailAddressItem(address))
            }
            recyclerView.adapter = addressAdapter
        }
    }

    private var attachmentAdapter: FastItemAdapter<MailAttachmentItem>? = null
    private fun bindAttachmentAdapter(email: RealmEmail) {
        if (email.hasAttachment()) {
            val attachments = email.attachmentList
            if (attachments != null) {
                // Replaces any earlier adapter. onClick and the forward flow read the items of
                // this latest adapter.
                attachmentAdapter = FastItemAdapter()
                attachmentListView!!.layoutManager = LinearLayoutManager(this)
                attachmentListView!!.adapter = attachmentAdapter

                attachmentAdapter!!.add(EmailHelper.mapTo(attachments))
            }
        }
    }

    fun beforeFetchingEmailDetail() {
        DebugLog.logDebug(TAG, "beforeFetchingEmailDetail: ")
        // Shown before the fetch and hidden again by afterFetchingEmailDetail.
        loadingContentProgressBar!!.visibility = View.VISIBLE
    }

    fun afterFetchingEmailDetail() {
        DebugLog.logDebug(TAG, "afterFetchingEmailDetail: ")
        loadingContentProgressBar!!.visibility = View.GONE
    }

    fun onFetchEmailDetailFailed() {
        // Only logs. The screen keeps whatever it already shows.
        DebugLog.logDebug(TAG, "onFetchEmailDetailFailed: ")
    }

    // True when the user chose, in the dialog, to forward with attachments.
    private var mForwardMessageNeedContainAttachments: Boolean = false
    // True once the choice dialog has been shown for the current forward attempt. It is reset by
    // forwardEmail or by a cancelled dialog.
    private var hasPromptUserIfNeedContainAttachments: Boolean = false
    // First tap on an email with attachments: opens the dialog and sets the prompt flag. The
    // dialog result sets the include flag and calls this again. If the user declined, the email is
    // forwarded at once. If the user accepted, a download in progress shows a toast and stops,
    // fully downloaded attachments forward the email, and otherwise downloads start. In the last
    // case the user must tap forward again once they finish.
    private fun promptUserDownloadAttachmentsBeforeForward() {
        // With no attachments, or no adapter to read them from, the dialog is skipped and the
        // email is forwarded directly.
        if (!presenter.hasAttachments() || attachmentAdapter == null)
            forwardEmail()
        else {
            if (!hasPromptUserIfNeedContainAttachments) {
                hasPromptUserIfNeedContainAttachments = true
                ItemChoseDialog.showForResult(this, R.array.email_forward_include_attachments, ACTIVITY_FORWARD_INCLUDE_ATTACHMENT)
            } else {
                if (mForwardMessageNeedContainAttachments) {
                    if (presenter.hasDownloadingAttachment(attachmentAdapter!!.adapterItems)) {
                        Toast.makeText(this, R.string.email_forward_downloading_attachments, Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (presenter.allAttachmentsDownloaded(attachmentAdapter!!.adapterItems)) {
                        forwardEmail()
                    } else {
                        presenter.downloadAttachments(attachmentAdapter!!.adapterItems)
                    }
                } else
                    forwardEmail()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled choice dialog clears the prompt flag so the next forward tap shows the
        // dialog again instead of reusing a stale choice.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_FORWARD_INCLUDE_ATTACHMENT)
                hasPromptUserIfNeedContainAttachments = false
            return
        }
        if (requestCode == ACTIVITY_FORWARD_INCLUDE_ATTACHMENT && data != null) {
            onSelectIfIncludeAttachmentsDone(ItemChoseDialog.getSelectedPosition(data))
        }
    }

    private fun onSelectIfIncludeAttachmentsDone(position: Int) {
        DebugLog.logDebug(TAG, "onSelectIfIncludeAttachmentsDone: position $position")
        // Position 0 means include attachments; any other position forwards without them.
        mForwardMessageNeedContainAttachments = position == 0
        promptUserDownloadAttachmentsBeforeForward()
    }

}
