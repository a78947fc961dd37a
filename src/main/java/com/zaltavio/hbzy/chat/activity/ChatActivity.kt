package com.zaltavio.hbzy.chat.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.zaltavio.hbzy.MySecurityInterceptActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.chat.service.ChatListener
import com.zaltavio.hbzy.chat.service.IMService
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.MessageTypes
import com.zaltavio.hbzy.chat.util.ChatDataUtil
import com.zaltavio.hbzy.chat.util.ChatUtils
import com.zaltavio.hbzy.chat.util.IMSessionManager
import com.zaltavio.hbzy.chat.util.createTxtMsg
import com.zaltavio.hbzy.chat.view.ContextMenu
import com.zaltavio.hbzy.messages.MessageCenter

/**
 * 聊天界面：本地聊天库里与该对象的会话消息；输入的消息存入会话，状态为未发送（CREATE），由绑定的即时通讯服务发出；
 * 绑定时向服务器要本会话的历史消息；服务收到的本会话消息、历史消息和发送回执刷新列表
 */
class ChatActivity : MySecurityInterceptActivity() {

    private lateinit var oppositeId: String
    private lateinit var oppositeName: String
    /**
     * Single chat unless the intent gives a chat type.
     */
    private var chatType = ChatMessage.ChatType.Chat.des
    private lateinit var adapter: ArrayAdapter<ChatMessage>
    /**
     * True only on first creation, so a recreated activity does not forward the message a second
     * time.
     */
    private var forwardPending = false
    /**
     * forward needs both the passed security check and the bound service. Whichever of the two
     * happens last calls it.
     */
    private var securityPassed = false
    private var imService: IMService? = null

    private val chatListener = object : ChatListener() {
        // Callbacks are moved to the UI thread and reload the whole list. An incoming message
        // resets this conversation's unread count, since it is on screen.
        override fun onMessage(msg: ChatMessage) = runOnUiThread { loadMessages(); MessageCenter.updateMessageCount(oppositeId, 0) }
        override fun onMessageChanged(newMessage: ChatMessage) = runOnUiThread { loadMessages() }
        override fun onHistoryLoaded(newMessage: List<ChatMessage>, pageNo: Int) = runOnUiThread { loadMessages() }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder must be IMService's IMBinder, or this cast throws.
            imService = (service as IMService.IMBinder).getService().apply {
                setChatSendPacketCallback(chatListener)
                messageStatusChangeCallback = chatListener
                // Clears unread, then asks for history page 1. The answer arrives through
                // onHistoryLoaded.
                clearUnread(oppositeId)
                sendRequestForGetHistoryMsg(IMSessionManager.getUserId(this), IMSessionManager.getSessionId(this), oppositeId, null, null, chatType, 1)
            }
            if (securityPassed) forward()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            imService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_activity)
        // Missing extras become "", so later code never sees null ids or names.
        oppositeId = intent.getStringExtra(EXTRA_OPPOSITE_UID) ?: ""
        oppositeName = intent.getStringExtra(EXTRA_OPPOSITE_NAME) ?: ""
        chatType = intent.getIntExtra(EXTRA_CHAT_TYPE, chatType)
        forwardPending = savedInstanceState == null
        chatListener.name = oppositeId
        IMService.bind(this, serviceConnection)
        findViewById<TextView>(R.id.chat_title)!!.text = titleOf()

        adapter = object : ArrayAdapter<ChatMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // getItem is non-null for any position the list shows.
                val message = getItem(position)!!
                (view.findViewById<TextView>(android.R.id.text1)!!).text = ChatUtils.subFrontSet(message.content)
                (view.findViewById<TextView>(android.R.id.text2)!!).text = describe(message)
                return view
            }
        }
        findViewById<ListView>(R.id.chat_message_list)!!.adapter = adapter
        // 长按消息：消息菜单 (ContextMenu)，按消息类型；它带回所给的 intent
        findViewById<ListView>(R.id.chat_message_list)!!.setOnItemLongClickListener { _, _, position, _ ->
            val message = adapter.getItem(position)!!
            // Request code 0. ContextMenu hands back the same forward extra, which
            // onActivityResult reads.
            startActivityForResult(Intent(this, ContextMenu::class.java).putExtra("type", message.contentType)
                    .putExtra(EXTRA_FORWARD_MESSAGE, ForwardMessageData(message._id, message.content, message.contentType)), 0)
            true
        }

        val input = findViewById<EditText>(R.id.chat_input)!!
        findViewById<Button>(R.id.chat_send)!!.setOnClickListener {
            val text = input.text.toString()
            // Blank input is neither sent nor cleared.
            if (text.isNotBlank()) {
                send(text, MessageTypes.TEXT)
                input.setText("")
            }
        }
    }

    /** 消息菜单的“转发” (21)：先选转发给的会话 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode 21 is forward. The returned intent must carry the forward extra, or the !!
        // throws.
        if (resultCode == 21) startActivity(ChatForwardSelectActivity.getIntent(this, data!!.getParcelableExtra(EXTRA_FORWARD_MESSAGE)!!))
    }

    /** 登录后才有本人的聊天库 */
    override fun onSecurityPassed() {
        super.onSecurityPassed()
        securityPassed = true
        // If the service is already bound, forward now; otherwise onServiceConnected does it.
        if (imService != null) forward()
        loadMessages()
        MessageCenter.updateMessageCount(oppositeId, 0)
    }

    override fun onDestroy() {
        // Callbacks are removed before unbinding, so the service stops calling into this destroyed
        // activity.
        imService?.apply {
            removeChatSendPacketCallback()
            removeMessageStatusChangeCallback()
        }
        IMService.unbind(this, serviceConnection)
        super.onDestroy()
    }

    private fun describe(message: ChatMessage): String {
        // Own messages show as "me", single-chat messages show the title, and group messages show
        // the participant.
        val sender = if (message.isFromMe) getString(R.string.chat_me) else if (message.isChatMessage) titleOf() else message.participant
        // Any own message not in SUCCESS is marked unsent.
        val unsent = message.isFromMe && message.status != ChatMessage.Status.SUCCESS
        return sender + "  " + message.msgTime + if (unsent) "  " + getString(R.string.chat_unsent) else ""
    }

    private fun titleOf() = if (oppositeName.isEmpty()) oppositeId else oppositeName

    /** 转发（登录后、即时通讯服务绑定后，只一次）：把所给的消息（或库里该行号的消息）发到本会话 */
    private fun forward() {
        // Runs at most once per activity instance.
        if (!forwardPending) return
        forwardPending = false
        // A ForwardMessageData extra takes precedence over the row id.
        val data = intent.getParcelableExtra<ForwardMessageData>(EXTRA_FORWARD_MESSAGE)
        if (data != null) {
            send(data.content, data.contentType)
            return
        }
        val rowId = intent.getLongExtra(EXTRA_FORWARD_MSG_ID, -1L)
        // -1 means nothing to forward. A row id no longer in the database is skipped.
        if (rowId != -1L) {
            ChatDataUtil.findMessageByRowId(rowId)?.let { send(it.content, it.contentType) }
        }
    }

    private fun loadMessages() {
        // -1 means no conversation yet, so the list shows empty.
        val conversationId = ChatDataUtil.findConversationId(oppositeId)
        adapter.clear()
        if (conversationId != -1L) {
            adapter.addAll(ChatDataUtil.findMessages(conversationId))
        }
    }

    /** 交给即时通讯服务存入会话并发出；服务未绑定时存入本会话，状态 CREATE 待发送；发送者为即时通讯的用户名（登录名） */
    private fun send(content: String, contentType: String) {
        val message = createTxtMsg("", UserSession.CurrentUser.getEmpCode(), oppositeId, content, contentType, chatType)
        // When bound, the service stores and sends the message. The list is reloaded right away to
        // show it.
        imService?.let {
            it.imSendMessage(message)
            loadMessages()
            return
        }
        var conversationId = ChatDataUtil.findConversationId(oppositeId)
        // The first message to this id creates its conversation.
        if (conversationId == -1L) {
            conversationId = ChatDataUtil.createConversationId(oppositeId, chatType)
        }
        // The database row id is kept on the message.
        message._id = ChatDataUtil.addMessage(message.msgId, conversationId, message.direct,
                message.participant, message.groupId, message.chatType,
                message.content, message.msgTime, message.contentType,
                message.flag, ChatMessage.Status.CREATE.des, message.index)
        loadMessages()
    }

    /**
     * These keys must match those used by every intent that opens this screen.
     */
    companion object {
        // the extras IMBaseService's notification puts into its chat intent
        private const val EXTRA_OPPOSITE_UID = "oppositeUid"
        private const val EXTRA_OPPOSITE_NAME = "oppositeName"
        private const val EXTRA_CHAT_TYPE = "chatType"
        private const val EXTRA_FORWARD_MSG_ID = "forward_msg_id"
        private const val EXTRA_FORWARD_MESSAGE = "forwardedMessage"

        private fun intentOf(activity: Activity, oppositeId: String, oppositeName: String, chatType: ChatMessage.ChatType): Intent =
                Intent(activity, ChatActivity::class.java)
                        .putExtra(EXTRA_OPPOSITE_UID, oppositeId)
                        .putExtra(EXTRA_OPPOSITE_NAME, oppositeName)
                        .putExtra(EXTRA_CHAT_TYPE, chatType.des)

        /** 打开与该对象的会话；forwardMsgId 为要转发到会话里的消息行号，-1 不转发 */
        @JvmStatic
        fun start(activity: Activity?, oppositeId: String, oppositeName: String, chatType: ChatMessage.ChatType, forwardMsgId: Long) {
            // A null activity starts nothing.
            activity?.startActivity(intentOf(activity, oppositeId, oppositeName, chatType).putExtra(EXTRA_FORWARD_MSG_ID, forwardMsgId))
        }

        /** 打开与该对象的会话，并把 forwardMessage（不为 null 时）转发到会话里 */
        @JvmStatic
        fun start(activity: Activity?, oppositeId: String, oppositeName: String, chatType: ChatMessage.ChatType, forwardMessage: ForwardMessageData?) {
            // With a null forwardMessage, forward finds no row id either (-1), so nothing is
            // forwarded.
            activity?.startActivity(intentOf(activity, oppositeId, oppositeName, chatType).putExtra(EXTRA_FORWARD_MESSAGE, forwardMessage))
        }
    }
}
