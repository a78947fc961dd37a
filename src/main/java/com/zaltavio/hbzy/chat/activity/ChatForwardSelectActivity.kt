/*
 * Lets the user choose where a chat message is forwarded: a recent conversation, a contact picked
 * from the contact picker, or a group. The ForwardMessageData from the launching intent is the
 * shared state: each path fills in its receiver id and name and its summary, then shows a
 * confirmation dialog. Confirming returns RESULT_OK, finishes, and opens ChatActivity for that
 * receiver. The group path hands the data to GroupTeamActivity and only finishes with RESULT_OK
 * when that screen reports success.
 */
package com.zaltavio.hbzy.chat.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ixmelor.android.util.StringUtils
import com.zaltavio.hbzy.MySecurityInterceptActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.chat.ChatHelper
import com.zaltavio.hbzy.chat.smack.ChatContact
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.MessageTypes
import com.zaltavio.hbzy.chat.util.ChatUtils
import com.zaltavio.hbzy.chat.util.XmlMessageParser
import com.zaltavio.hbzy.group.GroupTeamActivity
import com.zaltavio.hbzy.newcontact.EmployeeManager
import com.zaltavio.hbzy.newcontact.SelectContactActivity
import kotlinx.android.synthetic.main.activity_forward_select.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class ChatForwardSelectActivity : MySecurityInterceptActivity() {
    /**
     * Set in onCreate before any listener can fire, then updated in place by every forwarding
     * path.
     */
    private lateinit var forwardMessageData: ForwardMessageData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forward_select)

        // The !! throws if the activity was started without this extra, so callers should build
        // the intent with getIntent.
        forwardMessageData = intent.getParcelableExtra<ForwardMessageData>(KEY_MESSAGE_DATA)!!
        conversationAdapter = RecentConversationListAdapter(this)
        val conversationList = recentConversationList
        conversationList.adapter = conversationAdapter
        conversationList.overScrollMode = View.OVER_SCROLL_NEVER
        // Rows whose conversation has no opposite contact do nothing when tapped.
        conversationList.setOnItemClickListener { _, _, position, _ ->
            conversationAdapter.getItem(position)?.opposite?.let { showDialog(it) }
        }
        backButton.onClick { onBackPressed() }

        sendToContact.setOnClickListener {
            // The picked contacts come back through onActivityResult under
            // REQUEST_CODE_SELECT_CONTACTS.
            startActivityForResult(SelectContactActivity.createPickContactIntent(this, null, "发送给"), REQUEST_CODE_SELECT_CONTACTS)
        }

        sendToGroup.setOnClickListener {
            // 选择要转发到的群组
            startActivityForResult(Intent(this, GroupTeamActivity::class.java).putExtra("forward", "yes")
                    .putExtra("forwardedMessage", forwardMessageData), REQUEST_CODE_SELECT_GROUP)
        }
    }

    /**
     * The receiver must be set before the dialog is shown, because the dialog title reads
     * oppositeName.
     */
    private fun showDialog(destination: ChatContact) {
        prepareForwardReceiver(destination)
        prepareForwardMessageSummary()
        showForwardConfirmDialog()
    }

    /**
     * The name falls back from employee name to username to uid. A group chat uses the group's
     * clubname instead, and goes back to that fallback name if no group is found for the id.
     */
    private fun prepareForwardReceiver(destination: ChatContact) {
        var receiverName: String? = null
        // 对方信息
        val oppositeEmployee = EmployeeManager.ContactUtil.findEmployee(destination.uid)
        val oppositeId: String = destination.uid
        val oppositeName: String = oppositeEmployee?.name ?: destination.username ?: destination.uid
        if (ChatMessage.ChatType.Chat.des == destination.chatType) {
            receiverName = oppositeName
        } else if (ChatMessage.ChatType.GroupChat.des == destination.chatType) {
            receiverName = ChatHelper.getGroup(oppositeId)?.clubname
        }
        forwardMessageData.oppositeId = oppositeId
        forwardMessageData.oppositeName = receiverName ?: oppositeName
    }

    private fun prepareForwardMessageSummary() {
        // Any type other than file or image keeps the raw content as its summary.
        var summary =  forwardMessageData.content
        if (MessageTypes.fileType() == forwardMessageData.contentType) {
            // File content is an XML fragment with no root element, so it is wrapped in a
            // declaration and a body element before parsing. If parsing fails or the receiver is
            // blank, the summary becomes the label followed directly by the raw content, with no
            // space.
            val xmlHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><body>"
            val fileInfo = XmlMessageParser.parseFileInfo(xmlHead + forwardMessageData.content + "</body>")
            summary = if (fileInfo != null && StringUtils.hasText(fileInfo.receiver)) {
                    "[文件] " + fileInfo.receiver
            } else "[文件]$summary"
        } else if (MessageTypes.imageType() == forwardMessageData.contentType) {
            summary = "[图片]"
        }
        forwardMessageData.summary = summary
    }

    private fun showForwardConfirmDialog() {
        AlertDialog.Builder(this).apply {
            setTitle("发送到 ${forwardMessageData.oppositeName}")
            // The message shows the converted raw content, not the summary prepared above.
            setMessage(ChatUtils.convertConverPicStr(forwardMessageData.content))
            setPositiveButton("发送") {_, _ ->
                setResult(Activity.RESULT_OK)
                this@ChatForwardSelectActivity.finish()
                // 跳转回聊天页面
                goBackToChatActivity()
            }
            setNegativeButton("取消", null)
        }.show()
    }

    private fun goBackToChatActivity() {
        val opposite = forwardMessageData.oppositeId
        // The chat type is looked up again from the id rather than taken from the tapped
        // conversation.
        ChatActivity.start(this, opposite, forwardMessageData.oppositeName,
            ChatHelper.getChatType(forwardMessageData.oppositeId), forwardMessageData.msgId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not OK are ignored, and super is still called for every result.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                REQUEST_CODE_SELECT_CONTACTS -> {
                    if (data != null) {
                        val uids: List<String>? = SelectContactActivity.getUserIds(data)
                        val usernames: List<String>? = SelectContactActivity.getUsernames(data)
                        if (uids != null && usernames != null) forwardTo(uids, usernames)
                    }
                }
                REQUEST_CODE_SELECT_GROUP -> {
                    // GroupTeamActivity was given the message data as an extra, so this activity
                    // only reports OK and closes.
                    setResult(Activity.RESULT_OK)
                    this@ChatForwardSelectActivity.finish()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun forwardTo(userIds: List<String>, userNames: List<String>) {
        // Only the first selected contact is used. prepareForwardReceiver is skipped here, so the
        // name comes straight from the picker.
        if (userIds.isNotEmpty() && userNames.isNotEmpty()) {

            forwardMessageData.oppositeId = userIds.first()
            forwardMessageData.oppositeName = userNames.first()
            prepareForwardMessageSummary()
            showForwardConfirmDialog()
        }
    }

    private lateinit var conversationAdapter: RecentConversationListAdapter

    companion object {
        private const val KEY_MESSAGE_DATA = "msgData"
        private const val REQUEST_CODE_SELECT_CONTACTS = 1
        private const val REQUEST_CODE_SELECT_GROUP = 16

        /**
         * Builds the only intent form that onCreate accepts, with the data stored under
         * KEY_MESSAGE_DATA.
         */
        fun getIntent(context: Context, forwardMessageData: ForwardMessageData): Intent {
            val intent = Intent(context, ChatForwardSelectActivity::class.java)
            intent.putExtra(KEY_MESSAGE_DATA, forwardMessageData)
            return intent
        }
    }
}
