package com.zaltavio.hbzy.chat.activity

import android.content.ComponentName
import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.ixmelor.android.util.MathUtil
import com.ixmelor.android.util.HttpUtil
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.chat.adapter.ConversationListAdapter
import com.zaltavio.hbzy.chat.ContactFinder
import com.zaltavio.hbzy.chat.service.IMService
import com.zaltavio.hbzy.chat.smack.ChatContact
import com.zaltavio.hbzy.chat.smack.ChatConversation
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.ChoiceListener
import com.zaltavio.hbzy.chat.smack.IMEventReceiver
import com.zaltavio.hbzy.chat.util.ChatProvider
import com.zaltavio.hbzy.chat.util.ChatDataUtil
import com.zaltavio.hbzy.chat.util.IMSessionManager
import com.zaltavio.hbzy.chat.view.ChatPopupDialog
import com.zaltavio.hbzy.group.ApiUrls
import com.zaltavio.hbzy.group.eventbusbean.ReConnectEvent
import com.zaltavio.hbzy.main.bean.RequestAddFriendBean
import com.zaltavio.hbzy.main.bean.RequestFriendStatus
import com.zaltavio.hbzy.newcontact.Employee
import com.zaltavio.hbzy.newcontact.EmployeeManager
import com.zaltavio.hbzy.utils.ErrorHandler
import com.zaltavio.hbzy.view.pullrefreshview.PullRefreshHeaderSwipeListView
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase.OnRefreshListener
import com.zaltavio.hbzy.view.swipelistview.HeaderSwipeListView
import com.zaltavio.hbzy.view.swipelistview.SwipeMenu
import com.zaltavio.hbzy.view.swipelistview.SwipeMenuCreator
import com.zaltavio.hbzy.view.swipelistview.SwipeMenuItem
import com.zaltavio.hbzy.view.swipelistview.SwipeMenuListView.OnMenuItemClickListener
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast
import timber.log.Timber

class ConversationListFragment : Fragment() {


    private lateinit var adapter: ConversationListAdapter
    private lateinit var listView: HeaderSwipeListView
    private var imEventReceiver: IMEventReceiver? = null
    private lateinit var chatObserver: ContentObserver
    private lateinit var chatClubObserver: ContentObserver
    private lateinit var contentResolver: ContentResolver
    private lateinit var mainHandler: Handler
    private var warnLayout: LinearLayout? = null
    private var warnText: TextView? = null
    private var noRecentView: TextView? = null
    private lateinit var pullRefreshHeaderSwipeListView: PullRefreshHeaderSwipeListView
    private var service: IMService? = null

    /**
     * Holds the bound service only while connected; every use checks for null, because the binding
     * is asynchronous and may not have completed yet.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.d("RecentChatFragment.java onServiceConnected")
            this@ConversationListFragment.service = (service as IMService.IMBinder).getService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Timber.d("RecentChatFragment.java onServiceDisconnected()")
            this@ConversationListFragment.service = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_recent_chat, container, false)
        contentResolver = context!!.contentResolver
        mainHandler = Handler()
        // mainHandler must be assigned first, because ChatConverObserver passes it to its
        // ContentObserver constructor when it is created.
        chatObserver = ChatConverObserver()
        chatClubObserver = ChatClubObserver()
        // Both observers are registered here and unregistered in onDestroyView, so each view
        // lifetime has exactly one registration of each.
        contentResolver.registerContentObserver(ChatProvider.CONVERSATION_CONTENT_URI, true, chatObserver)
        contentResolver.registerContentObserver(ChatProvider.GROUP_CONTENT_URI, true, chatClubObserver)
        // findViews must run before the list setup, because initPullRefreshHeaderSwipeListView and
        // initListView read the lateinit view fields it assigns.
        findViews(rootView)
        initPullRefreshHeaderSwipeListView()
        initListView()
        // The adapter is assigned in initListView, so the first refresh can only happen after that
        // call.
        adapter.refresh()
        warnLayout!!.setOnClickListener { HttpUtil.openWirelessSettings(activity) }
        return rootView
    }

    private fun findViews(rootView: View) {
        warnLayout = rootView.findViewById<View>(R.id.ll_warn) as LinearLayout
        warnText = rootView.findViewById<View>(R.id.tv_warn) as TextView
        noRecentView = rootView.findViewById<View>(R.id.recent_empty) as TextView
        pullRefreshHeaderSwipeListView = rootView.findViewById<View>(R.id.list_conversation) as PullRefreshHeaderSwipeListView

    }

    private fun initListView() {
        adapter = ConversationListAdapter(activity!!)
        listView = pullRefreshHeaderSwipeListView.refreshableView as HeaderSwipeListView
        listView.adapter = adapter
        listView.isScrollingCacheEnabled = false
        listView.overScrollMode = View.OVER_SCROLL_NEVER

        listView.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val conversation = adapter.getConversation(position)
                Timber.d(conversation.toString())
                if (conversation.isHeader()) {
                    return
                }
                onItemClicked(conversation, position)
            }
        }

        val creator = this.createSwipeMenu()
        listView.setMenuChangeable(true)
        listView.setMenuCreator(creator)
        listView.setOnMenuItemClickListener(object: OnMenuItemClickListener {
            override fun onMenuItemClick(position: Int, menu: SwipeMenu?, index: Int) {
                val conversation = adapter.getConversation(position)
                Timber.d(conversation.toString())
                onConversationMenuItemClicked(index, conversation)
            }
        })

        listView.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                return onConversationItemLongClicked(position, view!!)
            }
        })
    }

    private fun initPullRefreshHeaderSwipeListView() {
        pullRefreshHeaderSwipeListView.setPullRefreshEnabled(true)
        pullRefreshHeaderSwipeListView.setLastUpdatedLabel("")
        pullRefreshHeaderSwipeListView.setOnRefreshListener(object : OnRefreshListener<HeaderSwipeListView> {
            override fun onRefresh(refreshView: PullToRefreshBase<HeaderSwipeListView>) {
                // The refresh indicator is completed on both paths; without a bound service
                // nothing else would end it.
                if (service != null) {
                    service?.ensureConnected {
                        pullRefreshHeaderSwipeListView.onRefreshComplete()
                    }

                }else{
                    pullRefreshHeaderSwipeListView.onRefreshComplete()
                }

            }

            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<HeaderSwipeListView>) {
            }
        })
    }

    private fun onConversationMenuItemClicked(index: Int, conversation: ChatConversation) {
        // The index follows the order in which createSwipeMenu adds items: 0 is the stick toggle
        // and 1 is delete.
        when (index) {
            0 -> {
                val opposite = conversation.opposite
                val uid = opposite!!.uid
                // Flips the current stick state and passes the current time in milliseconds as a
                // string.
                ChatDataUtil.ConversationStore.updateTopFlag(uid,
                        !conversation.isStick,
                        System.currentTimeMillis().toString())
            }
            1 -> {

                val userId = conversation.opposite?.uid
                userId?.let {
                    ChatDataUtil.ConversationStore.deleteConversation(it, false)
                }

            }
        }
    }

    private fun onConversationItemLongClicked(index: Int, view: View): Boolean {
        val conversation = adapter.getConversation(index)
        Timber.d(conversation.toString())
        // The label shows the opposite of the current stick state.
        val title = if (conversation.isStick) "取消置顶" else "置顶"
        val chatPopupDialog = ChatPopupDialog(activity, R.style.XmDialogStyle)
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val outMetrics = DisplayMetrics()
        val display = activity!!.windowManager.defaultDisplay
        display.getMetrics(outMetrics)
        val lp = chatPopupDialog.window!!.attributes
        lp.gravity = Gravity.BOTTOM
        // With bottom gravity, y is measured up from the screen bottom, so the dialog's bottom
        // edge sits at the row's top. For example, a display height of 1920 and a row top of 800
        // give y = 1120.
        val diff = display.height - location[1]
        lp.y = diff
        chatPopupDialog.window!!.attributes = lp
        chatPopupDialog.setCanceledOnTouchOutside(true)
        chatPopupDialog.show()
        chatPopupDialog.setStickLabel(title)
        chatPopupDialog.setOnCancelListener(DialogInterface.OnCancelListener { })
        chatPopupDialog.setActionListener(object : ChatPopupDialog.PopupActionListener {
            override fun onStickClicked() {
                chatPopupDialog.cancel()
                // The conversation is read again at click time from the same index, so whatever
                // row occupies that index when the dialog is used is the one acted on.
                val conversation1 = adapter.getConversation(index)
                val opposite1 = conversation1.opposite
                val uid = opposite1!!.uid
                ChatDataUtil.ConversationStore.updateTopFlag(uid,
                        !conversation1.isStick,
                        System.currentTimeMillis().toString())
            }

            override fun onDeleteClicked() {
                chatPopupDialog.cancel()
                val conversation1 = adapter.getConversation(index)
                val opposite = conversation1.opposite
                val uid = opposite!!.uid
                ChatDataUtil.ConversationStore.deleteConversation(uid, false)
            }
        })
        return true
    }

    private fun onItemClicked(conversation: ChatConversation, index: Int) {
        Timber.d("RecentChatFragment.java onItemClick begin")
        val chatContact = conversation.opposite
        val chatType = chatContact.chatType
        val opposite = conversation.opposite
        var uid = opposite!!.uid

        // Everything from the first "FRIENDS" onward is dropped, so "abcFRIENDS" becomes "abc".
        // The same stripping is repeated in confirmFriendRequest.
        if (uid.contains("FRIENDS")) {
            uid = uid.substring(0, uid.indexOf("FRIENDS"))
        }
        handleConversation(chatType, uid, opposite, conversation, index)
    }

    private fun createSwipeMenu(): SwipeMenuCreator {
        return object : SwipeMenuCreator {
            override fun create(menu: SwipeMenu?) {
                val conversation = adapter.getConversation(menu!!.position)
                val isHeader = conversation.isHeader();
                var item: SwipeMenuItem
                // set item background
                item = SwipeMenuItem(activity)
                item.setBackground(ColorDrawable(Color.rgb(0xDD, 0xDD, 0xDD)))
                item.setWidth(MathUtil.dpToPx(activity, 90f))

                // The title depends on each row's stick state, so it is built separately for every
                // row.
                val title = if (conversation.isStick) "取消置顶" else "置顶"
                item.setTitle(title)
                item.setTitleColor(Color.WHITE)
                item.setTitleSize(16)
                item.setId(0x10001)
                menu.addMenuItem(item)

                item = SwipeMenuItem(activity)
                item.setBackground(ColorDrawable(Color.rgb(33, 170, 131)))
                item.setWidth(MathUtil.dpToPx(activity, 70f))
                item.setTitleColor(Color.WHITE)
                item.setTitleSize(16)
                item.setTitle("删除")
                menu.addMenuItem(item)
            }
        }
    }

    private fun handleConversation(chatType: Int, opposideId: String, opposite: ChatContact,
                                   conversation: ChatConversation, conversasePostion: Int) {

        // Single chats and app accounts have their own handlers; every other chat type is treated
        // as a group chat.
        if (chatType == ChatMessage.ChatType.Chat.des) {
            handleSingleChatConversation(opposideId, opposite, conversation, conversasePostion, chatType)
        } else if (chatType == ChatMessage.ChatType.AppChat.des) {

            handleSpecialConversation(opposideId)
        } else {
            handleGroupChatConversation(chatType, opposideId, opposite, conversation, conversasePostion)
        }


    }

    private fun handleGroupChatConversation(chatType: Int, opposideId: String, opposite: ChatContact,
                                            conversation: ChatConversation, conversasePostion: Int) {

        openChatWindow(opposite, conversation, opposideId, conversasePostion,
                chatType)
    }

    private fun handleSpecialConversation(opposideId: String) {
        // only these app accounts are supported; any other shows a notice
        when (opposideId) {
            "DPGL", "KQGL", "RWGL", "TYDB" -> {
            }
            else -> activity!!.toast("暂无此功能！")
        }
        HandlerOaNumberTask().execute(opposideId)
    }

    private fun handleSingleChatConversation(opposideId: String, opposite: ChatContact,
                                             conversation: ChatConversation, conversasePostion: Int, chatType: Int) {
        // A single chat opens only when the other person is found in the employee directory.
        if (EmployeeManager.ContactUtil.getEmployee(opposideId) != null) {
            openChatWindow(opposite, conversation, opposideId, conversasePostion, chatType)
        } else {
            activity!!.toast("此人不在通讯录中")
        }
    }

    /**
     * Called on the main thread. Registration happens in onCreate and unregistration in onDestroy,
     * so events are received even while the view is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThreadx(event: ReConnectEvent?) {
        Timber.d("onEventMainThreadx")
        if (event != null) {
            service?.ensureConnected {

            }

        }
    }

    private fun openChatWindow(opposite: ChatContact, conversation: ChatConversation?,
                               opposideId: String, conversasePostion: Int, chatType: Int) {
        val employee = ContactFinder.findEmployee(opposideId)
        // A null conversation is rejected at once rather than failing later.
        if (conversation == null) {
            throw NullPointerException()
        }
        if ("FRIENDS" == conversation.contentType) {
            val gson = Gson()
            val jsonParser = JsonParser()
            // A lone JSON object is wrapped in brackets so that one object and an array both parse
            // as an array. The wrapped text is written back into the conversation. Content that is
            // not valid JSON makes parse throw.
            if (conversation.newestMsgContent.startsWith("{")) {
                conversation.newestMsgContent = "[" + conversation.newestMsgContent + "]"
            }
            val jsonElement = jsonParser.parse(conversation.newestMsgContent)
            var jsonArray: JsonArray? = null
            if (jsonElement.isJsonArray) {
                jsonArray = jsonElement.asJsonArray
            }
            var bean: RequestAddFriendBean? = null
            // The bean stays null when the content is not an array or is an empty one; only the
            // first element is used.
            if (jsonArray != null && jsonArray.size() != 0) {
                val jsonElement1 = jsonArray.get(0)
                bean = gson.fromJson(jsonElement1, RequestAddFriendBean::class.java)
            }
            // If no employee is found, a friend-request conversation does nothing and still
            // returns here.
            if(employee != null){
                confirmFriendRequest(opposite.uid, employee!!, bean, conversasePostion)
            }

            return
        }
        // The name falls back to an empty string when the contact is not found.
        ChatActivity.start(activity!!,
                opposite.uid,
                employee?.name ?: "",
                ChatMessage.getChatType(chatType), -1L)
    }

    override fun onResume() {
        super.onResume()
        // The warning is reset on each resume and shown again only if the receiver reports a
        // disconnect.
        warnLayout!!.visibility = View.GONE
        //设置连接监听

        registerBroadcastReceiver()
        Timber.d("onResume")

    }

    override fun onPause() {
        super.onPause()
        // The reference is cleared after unregistering, so a second pause does not unregister the
        // same receiver twice.
        if (imEventReceiver != null) {
            context?.unregisterReceiver(imEventReceiver)
            imEventReceiver = null
        }
        Timber.d("RecentChatFragment.java onPause() unBindIMService()")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding happens in onCreate and unbinding in onDestroy, so the service outlives view
        // recreation.
        IMService.bind(activity, serviceConnection)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
        IMService.unbind(activity, serviceConnection)
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        contentResolver.unregisterContentObserver(chatObserver)
        contentResolver.unregisterContentObserver(chatClubObserver)
        super.onDestroyView()
    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction("IM_onconnect")
        filter.addAction("IM_disconnect")
        imEventReceiver = IMEventReceiver(ConnectingListener())
        context!!.registerReceiver(imEventReceiver, filter)
    }

    private inner class ConnectingListener : ChoiceListener {
        /**
         * Triggered by the "IM_onconnect" action, this hides the warning.
         */
        override fun onConfirm() {
            Timber.d("连接上服务器")
            if (warnLayout!!.visibility == View.VISIBLE) {
                warnLayout!!.visibility = View.GONE
            }
        }

        /**
         * Triggered by the "IM_disconnect" action, this shows the warning only if it is currently
         * hidden.
         */
        override fun onCancel() {
            Timber.d("断开服务器")
            if (warnLayout!!.visibility == View.GONE) {
                warnLayout!!.visibility = View.VISIBLE
                warnText!!.text = "服务器距离太远，无法连接"
            }
        }
    }


    /**
     * Callbacks are delivered through mainHandler, so adapter.refresh runs on the main thread.
     */
    private inner class ChatConverObserver : ContentObserver(mainHandler) {

        override fun onChange(selfChange: Boolean) {
            adapter.refresh()
        }
    }

    /**
     * Listen group changes
     */
    private inner class ChatClubObserver : ContentObserver(Handler()) {

        override fun onChange(selfChange: Boolean) {
            adapter.refresh()
        }
    }


    override fun toString(): String {
        return "RecentChatFragment"
    }

    /**
     * 好友邀请的请求
     */
    private fun confirmFriendRequest(uid: String, employee: Employee, bean: RequestAddFriendBean?, position: Int) {
        // The loading indicator is dismissed on both the success path and the error path.
        ErrorHandler.showLoading(activity, "", true)
        val url = ApiUrls.apiBase + "friends/sure/status"
        var uid2 = uid
        if (uid2.contains("FRIENDS")) {
            uid2 = uid2.substring(0, uid2.indexOf("FRIENDS"))
        }
        OkHttpUtils.post().url(url)
                .addParams("frienduser", IMSessionManager.getUserId(context!!))
                .addParams("requestuser", uid2)
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String, id: Int) {
                        ErrorHandler.dismissLoading()
                        Timber.d("friendcode() onResponse response = $response")
                        val gson = Gson()
                        // The row type is updated before the attachment check, so it changes even
                        // if the fragment is no longer added.
                        adapter.updateItemType(position, "FRIENDS")
                        val status = gson.fromJson(response, RequestFriendStatus::class.java)
                        // After the response arrives the fragment may have been detached, and
                        // starting an activity then would fail.
                        if (!isAdded) return

                        val chatActivityIntent = Intent(activity, VerificationChatActivity::class.java)

                        chatActivityIntent.putExtra("name", employee.name)
                        chatActivityIntent.putExtra("sex", employee.gender.toString())
                        chatActivityIntent.putExtra("username", employee.userId)
                        chatActivityIntent.putExtra("status", status.status)
                        chatActivityIntent.putExtra("headurl", employee.photoUrl)

                        if (bean != null) {
                            // The random code is sent only when a request bean was parsed from the
                            // newest message.
                            chatActivityIntent.putExtra("randomcode", bean.randomcode)
                        }

                        startActivity(chatActivityIntent)
                    }

                    override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                        ErrorHandler.dismissLoading()
                        // Shows the exception message as is; it may be null.
                        Toast.makeText(getContext(), e.message, Toast.LENGTH_SHORT).show()
                        Timber.d("friendcode() onError e = " + e.message)
                    }
                })
    }


    inner class HandlerOaNumberTask : AsyncTask<String, Void, String>() {

        /**
         * params[0] is the app account id. The method marks that account as newest sender, then
         * asks the service for as many history messages as are unread. Nothing is requested when
         * the service is not bound.
         */
        override fun doInBackground(vararg params: String): String? {
            ChatDataUtil.ConversationStore.setNewestSenderId(params[0])
            val unreadCount = ChatDataUtil.ConversationStore.getUnreadCount(params[0], ChatMessage.ChatType.AppChat.des)
            if (service != null) {
                service!!.sendRequestForGetHistoryMsg(IMSessionManager.getUserId(context!!),
                        service!!.serviceId, params[0], null, unreadCount.toString(),
                        ChatMessage.ChatType.AppChat.des, 0)
            }
            return null
        }
    }


}
