package com.zaltavio.mail.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.mail.model.EmailEntity
import com.zaltavio.mail.model.EmailHelper
import com.zaltavio.mail.model.Mailbox
import com.zaltavio.mail.model.db.RealmEmail
import com.zaltavio.mail.model.db.RealmEmailHelper

/**
 * 写邮件：新邮件（可带收件人）、回复、转发与编辑草稿；发送或保存到草稿箱。
 */
class SendMailActivity : BasicActivity() {
    private val presenter = SendMailPresenter(this)
    private lateinit var toInput: EditText
    private lateinit var ccInput: EditText
    private lateinit var subjectInput: EditText
    private lateinit var contentInput: EditText
    private var mode = MODE_NEW
    private var originalMailbox: Mailbox? = null
    private var originalMailId: String? = null
    private var withAttachments = false
    private var quote = ""
    private var edited = false

    override fun getContentLayoutId(): Int = R.layout.activity_send_mail

    override fun readParams() {
        mode = intent.getIntExtra(EXTRA_MODE, MODE_NEW)
        originalMailbox = intent.getStringExtra(EXTRA_MAILBOX)?.let { Mailbox.fromId(it) }
        originalMailId = intent.getStringExtra(EXTRA_MAIL_ID)
        withAttachments = intent.getBooleanExtra(EXTRA_WITH_ATTACHMENTS, false)
        pageTitle = getString(R.string.mail_compose_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toInput = findViewById(R.id.to_input)!!
        ccInput = findViewById(R.id.cc_input)!!
        subjectInput = findViewById(R.id.subject_input)!!
        contentInput = findViewById(R.id.content_input)!!
        actionText?.let {
            it.setText(R.string.mail_action_send)
            it.visibility = View.VISIBLE
            it.setOnClickListener { send() }
        }
        intent.getStringExtra(EXTRA_TO)?.let { toInput.setText(it) }
        presenter.onShow()
        if (originalMailbox != null && originalMailId != null) {
            presenter.loadEmail(originalMailbox, originalMailId)
        } else {
            addTextWatchers()
        }
    }

    override fun onDestroy() {
        presenter.onHide()
        super.onDestroy()
    }

    override fun onBackAction(): Boolean {
        if (!edited) return super.onBackAction()
        MailPrompts.showConfirmDialog(this, R.string.mail_prompt_save_to_draft, object : MailPrompts.ActionListener {
            override fun onAction(action: MailPrompts.Action) {
                if (action == MailPrompts.Action.RIGHT) presenter.saveDraft(buildEmail(), draftId())
                finish()
            }
        })
        return true
    }

    private fun draftId(): String? = if (Mailbox.DRAFTS == originalMailbox) originalMailId else null

    private fun addresses(input: EditText): List<String> = Address.parse(input.text.toString()).map { it.address }

    private fun buildEmail(): EmailEntity {
        val attachments = if (mode == MODE_FORWARD && withAttachments)
            RealmEmailHelper.getEmail(presenter.realm, originalMailId)?.attachmentList
                    ?.filter { it.exists() }?.map { it.url } ?: emptyList()
        else emptyList()
        return EmailEntity(Mailbox.SENT, addresses(toInput), addresses(ccInput), emptyList(),
                subjectInput.text.toString(), contentInput.text.toString() + quote, false, attachments)
    }

    private fun send() {
        val email = buildEmail()
        when {
            email.hasNoReceiver() -> presenter.showToastRes(R.string.mail_prompt_no_receiver)
            email.hasNoSubject() -> presenter.showToastRes(R.string.mail_prompt_no_subject)
            else -> {
                presenter.sendEmail(email, draftId())
                finish()
            }
        }
    }

    fun bindOriginalMail(email: RealmEmail) {
        val fromAddress = email.from?.let { EmailHelper.queryNameAndAddress(it).second } ?: ""
        when (mode) {
            MODE_REPLY -> {
                toInput.setText(fromAddress)
                subjectInput.setText(getString(R.string.mail_reply_prefix) + (email.subject ?: ""))
                quote = QuotedTextBuilder.buildQuote(this, email.from, email.to, email.cc, email.subject, email.date, email.content ?: "")
            }
            MODE_FORWARD -> {
                subjectInput.setText(getString(R.string.mail_forward_prefix) + (email.subject ?: ""))
                quote = QuotedTextBuilder.buildQuote(this, email.from, email.to, email.cc, email.subject, email.date, email.content ?: "")
            }
            else -> { // a draft goes on as it was written
                toInput.setText(email.to ?: "")
                ccInput.setText(email.cc ?: "")
                subjectInput.setText(email.subject ?: "")
                contentInput.setText(email.content ?: "")
            }
        }
    }

    fun addTextWatchers() {
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                edited = true
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        listOf(toInput, ccInput, subjectInput, contentInput).forEach { it.addTextChangedListener(watcher) }
    }

    fun onFetchingDraftDetail() = showProgressDialog()

    fun onFetchDraftDetailDone() = dismissProgressDialog()

    fun onDiscardingMail() = showProgressDialog()

    fun onDiscardMailDone(success: Boolean) {
        dismissProgressDialog()
        if (success) finish() else presenter.showToastRes(R.string.mail_prompt_action_failed)
    }

    companion object {
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_TO = "to"
        private const val EXTRA_MAILBOX = "mailbox"
        private const val EXTRA_MAIL_ID = "mailId"
        private const val EXTRA_WITH_ATTACHMENTS = "withAttachments"
        private const val MODE_NEW = 0
        private const val MODE_REPLY = 1
        private const val MODE_FORWARD = 2

        fun launch(context: Context, to: Address?) {
            context.startActivity(Intent(context, SendMailActivity::class.java)
                    .putExtra(EXTRA_TO, to?.toString()))
        }

        fun startReply(context: Context, mailbox: Mailbox, mailId: String) {
            context.startActivity(Intent(context, SendMailActivity::class.java)
                    .putExtra(EXTRA_MODE, MODE_REPLY)
                    .putExtra(EXTRA_MAILBOX, mailbox.folderId)
                    .putExtra(EXTRA_MAIL_ID, mailId))
        }

        fun forward(context: Context, mailbox: Mailbox, mailId: String, withAttachments: Boolean) {
            context.startActivity(Intent(context, SendMailActivity::class.java)
                    .putExtra(EXTRA_MODE, MODE_FORWARD)
                    .putExtra(EXTRA_MAILBOX, mailbox.folderId)
                    .putExtra(EXTRA_MAIL_ID, mailId)
                    .putExtra(EXTRA_WITH_ATTACHMENTS, withAttachments))
        }
    }
}
