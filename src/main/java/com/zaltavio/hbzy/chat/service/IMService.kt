/*
 * Runs the chat connection as a bound service. It owns a SmackClient, brings the connection back
 * when activities bind or start it, and passes server results to whichever screens have registered
 * listeners. Outgoing requests all go through runWhenConnected, which waits for ensureConnected
 * and then hands the SmackClient to a small request object. Incoming data comes in through the
 * arrive and change methods, each of which forwards to one callback field. Most of them deliver
 * only when the callback's name matches the chat, club or participant id. onCreate initialises
 * every lateinit field these paths use, and onDestroy schedules a delayed disconnect through the
 * shared DelayedRunner.
 */
package com.zaltavio.hbzy.chat.service

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.zaltavio.hbzy.AppEvents
import com.ixmelor.android.util.HttpUtil
import com.ixmelor.android.util.TimeUtils2
import com.zaltavio.hbzy.Notifications
import com.zaltavio.hbzy.chat.ChatConnectionManager
import com.zaltavio.hbzy.chat.ContactFinder
import com.zaltavio.hbzy.chat.activity.ChatActivity
import com.zaltavio.hbzy.chat.packet.LoginPacket
import com.zaltavio.hbzy.chat.smack.ActionListener
import com.zaltavio.hbzy.chat.smack.ChatMarker
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.ClickListener
import com.zaltavio.hbzy.chat.smack.ClubSettingStore
import com.zaltavio.hbzy.chat.smack.ClubUser
import com.zaltavio.hbzy.chat.smack.MessageRecord
import com.zaltavio.hbzy.chat.smack.MessageTypes
import com.zaltavio.hbzy.chat.smack.MyChatException
import com.zaltavio.hbzy.chat.smack.PendingMessage
import com.zaltavio.hbzy.chat.smack.SmackClient
import com.zaltavio.hbzy.chat.util.ChatUtils
import com.zaltavio.hbzy.chat.util.IMSessionManager
import com.zaltavio.hbzy.chat.util.MessageBeepManager
import com.zaltavio.hbzy.mqtt.MqttPushSource
import com.zaltavio.hbzy.mqtt.MyMqttService
import com.zaltavio.hbzy.mqtt.PushMessageProcessor
import com.zaltavio.hbzy.newcontact.Employee
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast
import timber.log.Timber

class IMService : IMBaseService() {

    companion object {
        /**
         * A null or finishing activity is skipped. BIND_AUTO_CREATE creates the service when it is
         * not running, so onCreate runs before onBind.
         */
        fun bind(activity: Activity?, serviceConnection: ServiceConnection) {
            if (activity == null || activity.isFinishing) return
            val intent = Intent(activity, IMService::class.java)
            val context: Context = activity
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }

        /**
         * Must receive the same ServiceConnection that was passed to bind, because Android's
         * unbindService throws IllegalArgumentException for a connection that is not registered.
         */
        fun unbind(activity: Activity?, serviceConnection: ServiceConnection) {
            activity?.unbindService(serviceConnection)
        }
    }

    private lateinit var mSmackable: SmackClient
    private lateinit var mActivityManager: ActivityManager
    private var mPackageName: String? = null
    /**
     * Each read returns the session id stored by IMSessionManager rather than a value cached on
     * the service.
     */
    var serviceId: String? = null
        get() = IMSessionManager.getSessionId(this)
    /**
     * Set once in onCreate to the current date-time string, so it marks when this service instance
     * started, not the server session held by IMSessionManager.
     */
    var sessionId: String? = null
        private set
    /**
     * Holds one chat listener at a time, and registering a new one replaces the previous one. The
     * arrival methods compare its name with the message's ids before they deliver anything.
     */
    var chatCallback: ChatListener? = null
        private set
    var messageStatusChangeCallback: ChatListener? = null
    var recnetCallback: ChatListener? = null
        private set
    var clubCallback: ChatListener? = null
    var clubFilesCallback: ChatListener? = null
    var diskFilesCallback: ChatListener? = null
    var connectListener: ActionListener? = null

    /**
     * 10 * 3000 = 30000. onDestroy hands this delay to the DelayedRunner, so the disconnect does
     * not happen right away.
     */
    private val DISCONNECT_DELAYED_TIME: Long = 10 * 3000
    private lateinit var mDisconnectRunnable: DelayedRunner
    private lateinit var messageBeepManager: MessageBeepManager
    private lateinit var pushMessageProcessor: PushMessageProcessor

    private val killservice: Runnable = java.lang.Runnable {
        mSmackable.disConnect()
    }

    fun setChatSendPacketCallback(mCallback: ChatListener) {
        chatCallback = mCallback
    }

    fun removeChatSendPacketCallback() {
        chatCallback = null
    }

    fun setRecentCallback(callback: ChatListener) {
        recnetCallback = callback
    }

    fun removeRencentCallback() {
        recnetCallback = null
    }

    /** 会话列表离开：放下它设的回调与连接监听 */
    fun release() {
        recnetCallback = null
        connectListener = null
    }

    fun removeClubCallback() {
        clubCallback = null
    }

    fun removeMessageStatusChangeCallback() {
        messageStatusChangeCallback = null
    }

    fun isConnect(): Boolean {
        return mSmackable.isAuthenticated
    }

    fun isAuthenticated(): Boolean {
        return mSmackable.isConnected
    }

    private fun isAppOnForeground(): Boolean {
        return AppUtils.isAppForeground()
    }

    private fun checkNetworkConnected(): Boolean {
        return HttpUtil.isNetworkAvailable(this)
    }

    override fun onCreate() {
        Timber.d("onCreate")
        super.onCreate()
        // Every lateinit field that the binder methods use is assigned here. Android runs onCreate
        // before onBind and onStartCommand, so those methods see the fields initialised.
        mSmackable = SmackClient(this)
        mActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        mPackageName = packageName
        // The runner comes from getInstance, so it is shared. Each new service instance replaces
        // its callback with one that disconnects that instance's own SmackClient.
        mDisconnectRunnable = DelayedRunner.getInstance()
        mDisconnectRunnable.setCallback(object : DelayedRunner.Callback2 {
            override fun call() {
                mSmackable.disConnect()
            }
        })
        sessionId = TimeUtils2.nowDateTime()
        messageBeepManager = MessageBeepManager(applicationContext)
        pushMessageProcessor = PushMessageProcessor(MqttPushSource())
        MessageDispatcher.instance.setPushProcessor(pushMessageProcessor)
        pushMessageProcessor.start()
        // Lets ChatConnectionManager send delivery receipts through this service. The lambda
        // captures this instance, so each receipt goes through runWhenConnected here.
        ChatConnectionManager.receiptSender = { commId, msgType, msgId -> sendRequestToTellServerMessageArrived(commId, msgType, msgId) }
    }

    private val mBinder = IMBinder()
    private val mMainHandler = Handler()

    /**
     * Gives in-process clients a direct reference to the service, so they call its methods on
     * their own thread.
     */
    inner class IMBinder : Binder() {
        fun getService(): IMService {
            return this@IMService
        }
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.d("IMService.java onBind")
        // The intent's data string names a chat partner. Intents built by the companion bind
        // helper carry no data, so only intents that set data change isBoundTo.
        val chatPartner = intent.dataString
        if (chatPartner != null) {
            isBoundTo.add(chatPartner)
            Timber.d("IMService.java onBind chatPartner = $chatPartner")
        }
        // Each bind tries to restore the connection. When the client is disconnected, that path
        // also cancels a pending delayed disconnect.
        reconnectAfterDisconnect()
        return mBinder
    }

    /**
     * Repeats onBind's partner tracking but does not try to reconnect.
     */
    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        Timber.d("onReBind")
        val chatPartner = intent.dataString
        if (chatPartner != null) {
            Timber.d("onReBind: $chatPartner")
            isBoundTo.add(chatPartner)
        }
    }

    /**
     * Drops the partner so that isBoundTo lists only partners that are still bound.
     */
    override fun onUnbind(intent: Intent): Boolean {
        val chatPartner = intent.dataString
        Timber.d("onUnbind")
        if (chatPartner != null) {
            Timber.d("onUnbind: $chatPartner")
            isBoundTo.remove(chatPartner)
        }
        return super.onUnbind(intent)
    }

    fun modifyTopError(errorInfo: String) {
        recnetCallback?.onTextEvent(errorInfo)
    }

    /**
     * Users are delivered only when the club listener's name equals clubId, so a reply for a
     * different club is dropped.
     */
    fun clubUsersArrive(users: List<ClubUser>, clubId: String) {
        //传递clubId
        clubCallback?.apply {
            if (name == clubId) {
                onUsersLoaded(users)
            }
        }
    }

    fun historyMessageArrive(messages: List<ChatMessage>, position: Int, commId: String) {
        //传递commId
        chatCallback?.apply {
            if (name == commId) {
                onHistoryLoaded(messages, position)
            }
        }
    }

    /**
     * Matching on either the participant or the group id lets one check serve both single and
     * group chats.
     */
    fun newMessageArrive(message: ChatMessage) {
        chatCallback?.apply {
            if (name == message.participant || name == message.groupId) {
                onMessage(message)
            }
        }
    }

    fun messageStatusChange(message: ChatMessage) {
        messageStatusChangeCallback?.apply {
            if (name == message.participant || name == message.groupId) {
                onMessageChanged(message)
            }
        }
    }

    fun chatFilesArrive(chatFiles: List<PendingMessage>, clubId: String) {
        clubFilesCallback?.apply {
            if (name == clubId) {
                onPendingList(chatFiles)
            }
        }
    }

    /**
     * Unlike chatFilesArrive, there is no id check here: the registered club-files listener
     * receives every single file update.
     */
    fun chatFileArrive(chatFile: PendingMessage) {
        clubFilesCallback?.onPendingMessage(chatFile)
    }

    fun chatFileSendStatusChange(chatFile: PendingMessage, isSuccess: Boolean, resultInfo: String) {
        clubFilesCallback?.onMessageSent(chatFile, isSuccess, resultInfo)
    }

    fun diskFilesArrived(diskFiles: List<MessageRecord>?) {
        diskFilesCallback?.onRecordsLoaded(diskFiles)
    }

    fun diskFileSendStatusChanged(diskFile: MessageRecord) {
        diskFilesCallback?.onRecordUpdate(diskFile)
    }

    //kick监听执行
    fun addKickListener(listener: ChatMarker) {
        kicklisteners.add(listener)
    }

    fun removeKicklistener(listener: ChatMarker) {
        if (kicklisteners.contains(listener)) kicklisteners.remove(listener)
    }

    /**
     * Being an ArrayList, a listener added twice is stored twice, and one removal drops only one
     * copy.
     */
    private val kicklisteners = ArrayList<ChatMarker>()

    /**
     * A set of partner ids, so binding twice for the same partner keeps a single entry and one
     * unbind removes it.
     */
    private val isBoundTo = HashSet<String>()

    //连接im
    fun connectIMServer(isdoLogin: Boolean) {
        mSmackable.connectToServer(true)
    }

    //登录到im
    fun imLogin(uid: String, password: String) {
        try {
            // Device details are serialised to JSON with fastjson and sent along with the
            // credentials as the login payload.
            val logoinfo = JSON.toJSONString(LoginPacket.DeviceInfo(this))
            Timber.d("IMService.java imLogin logoinfo = $logoinfo")
            // A fresh LoginListener is registered before login so that a successful login triggers
            // the follow-up requests. A MyChatException is only logged, and the caller gets no
            // failure signal.
            mSmackable.setLoginListener(LoginListener())
            mSmackable.login(uid, password, logoinfo)
        } catch (e: MyChatException) {
            Timber.e(e)
        }
    }

    private inner class LoginListener : ClickListener {
        /**
         * After login, the heartbeat starts first and user info is requested at once, while the
         * club list follows 5000 ms later on the main handler. Both ids are read from
         * IMSessionManager at this moment.
         */
        override fun onClick() {
            val commid = IMSessionManager.getUserId(this@IMService)
            val sessionid = IMSessionManager.getSessionId(this@IMService)
            sendHeartPackage()//心跳包
            mMainHandler.postDelayed({ sendRequestForClubList(commid, sessionid) }, 5000)
            sendRequestForUserInfo(commid, sessionid)
            connectListener?.onAction()
        }
    }

    fun showNewMessageNotification(message: ChatMessage, soundType: Int) {
        val messagetext = message.content
        // The message object itself is changed, so content like {"a":1} becomes [{"a":1}] before
        // its status is updated.
        if (messagetext.startsWith("{")) message.content = "[$messagetext]"
        mSmackable.updateMessageStatus(message)
        val chattype = message.chatType
        // Only group and single chats ring or notify. Messages of other chat types only get their
        // status updated.
        if (chattype == ChatMessage.ChatType.GroupChat.des || chattype == ChatMessage.ChatType.Chat.des) {
            playSoundOrVibrate(soundType == 1)
            val id = getChatTargetId(message)
            // 单聊总是提醒，群聊看该群的提醒设置
            val usembsg = if (chattype == ChatMessage.ChatType.Chat.des) true else when {
                ClubSettingStore.instance == null -> true
                else -> "default" == ClubSettingStore.instance?.getSetting(id)
            }
            val outcoming = message.direct != ChatMessage.Direct.SEND.des
            // Suppressed only when the app is in the foreground and MyMqttService is not running,
            // so a foreground app with MQTT running still notifies. The message must also be
            // incoming and pass usembsg.
            val needNotify = !(isAppOnForeground() && !MyMqttService.isRunning) && outcoming && usembsg
            if (needNotify) {
                val sentByName = getSenderName(message)
                val prefix = getMessageTypePrefix(message)
                // Posted to the main handler so the notification is built on the main thread.
                mMainHandler.post { showNotification(id, sentByName, prefix, chattype, needNotify) }
            }
        }
    }

    /**
     * Returns the group id for group chats. Single chats and any other type use the participant
     * id.
     */
    private fun getChatTargetId(message: ChatMessage): String {
        val chattype = message.chatType
        return if (chattype == ChatMessage.ChatType.GroupChat.des) message.groupId
        else if (chattype == ChatMessage.ChatType.Chat.des) message.participant
        else message.participant
    }

    /**
     * Uses the contact's name when ContactFinder finds the employee and the name is non-null,
     * otherwise the raw participant id.
     */
    private fun getSenderName(message: ChatMessage): String {
        val employee: Employee? = ContactFinder.findEmployee(message.participant)

        employee?.name?.let {
            return it
        }
        return message.participant
    }

    /**
     * File, image, voice, location and video-call messages get fixed labels. Other messages use
     * getSingleContent's title when present, otherwise the raw content, passed through the
     * ChatUtils helpers.
     */
    private fun getMessageTypePrefix(message: ChatMessage): String {
        var hacktext = message.content
        Timber.d("IMService.java imNewMessage hacktext1 = $hacktext")
        val chatcontent = message.getSingleContent()
        if (chatcontent != null) {
            hacktext = chatcontent.title
            Timber.d("IMService.java imNewMessage hacktext2 = $hacktext")
        }
        val type = message.contentType
        return if (type == MessageTypes.FILE) "[文件]"
        else if (type == MessageTypes.IMAGE) "[图片]"
        else if (type == MessageTypes.VOICE) "[语音]"
        else if (type == MessageTypes.LOCATION) "[位置]"
        else if (type == MessageTypes.VIDEO_CALL) "[视频通话]"
        else ChatUtils.convertConverPicStr(ChatUtils.subFrontSet(hacktext))
    }

    /**
     * The default ringtone is skipped while ChatActivity is the top activity.
     */
    private fun playSoundOrVibrate(playSound: Boolean) {
        val activity = ActivityUtils.getTopActivity()
        //过滤掉聊天界面
        if (activity !is ChatActivity)
            Notifications.playDefaultRingtone()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Timber.d("IMService.java onStartCommand")
        reconnectAfterDisconnect()
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed until something starts or binds it again.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        // The disconnect is deferred by DISCONNECT_DELAYED_TIME instead of happening at once. The
        // push processor stops right away.
        mDisconnectRunnable.postDelayed(DISCONNECT_DELAYED_TIME)
        super.onDestroy()
        pushMessageProcessor.stop()
    }

    fun reconnectAfterDisconnect() {
        Timber.d("断开连接后重新链接im")
        // When SmackClient reports a live connection, nothing happens here, and a pending delayed
        // disconnect is not cancelled.
        if (!mSmackable.isConnected) {
            mDisconnectRunnable.cancel()
            if (!isAuthenticated()) {
                connectIMServer(true)
            } else {//连接成功以后必须判断登陆是否顺利
                Timber.d("登陆状态：" + isConnect())
                if (!isConnect()) {
                    imLogin(IMSessionManager.getUserId(this), IMSessionManager.getPassword(this))
                }
            }
        }
    }
    fun disConnectToServer() {
        Timber.d("断开连接后主动去断开im")
        mSmackable.disConnect()
    }

    /**
     * When connected, onDone runs immediately on the caller's thread. Otherwise a coroutine on the
     * UI dispatcher hands onDone to RunInBackground.
     */
    fun ensureConnected(onDone: () -> Unit) {
        if (isAuthenticated()) {
            onDone.invoke()
            return
        }
        launch(UI) { RunInBackground(this@IMService, onDone).invoke(this) }
    }

    /**
     * After the action runs, and only while ChatActivity is on top, a toast warns first about a
     * missing network and otherwise about a missing connection.
     */
    private fun runWhenConnected(action: (SmackClient) -> Unit) {
        this@IMService.ensureConnected {
            action.invoke(mSmackable)
            val activity = ActivityUtils.getTopActivity()
            if (activity is ChatActivity)
                if (!checkNetworkConnected()) this@IMService.toast("当前网络不可用")
                else if (!isAuthenticated()) this@IMService.toast("即时通讯服务发生异常")
        }

    }

    fun imSendMessage(message: ChatMessage) {
        // Each request method wraps its arguments in a request object that is invoked with the
        // SmackClient once a connection exists.
        runWhenConnected(SendChat(message))
    }

    //发送文件消息
    fun imSendFileMessage(clientPacketId: String?, chatPartner: String?, chatMessage: ChatMessage, chatType: String) {
        // A null packet id or partner drops the request silently, with no error to the caller.
        if (clientPacketId == null || chatPartner == null) return
        runWhenConnected(SendChatMessageTo(clientPacketId, chatPartner, chatMessage, chatType))
    }

    fun imSendPicMessage(userid: String?, message2: String?, chatMessage: ChatMessage, groupChat: String) {
        if (userid == null || message2 == null) return
        runWhenConnected(SendChatMessageDefault(userid, message2, chatMessage, groupChat))
    }

    //发送返回
    fun sendRequestToTellServerMessageArrived(commId: String, msgType: String, msgId: String) {
        // The request object takes msgId first, then commId and msgType, which differs from this
        // method's parameter order.
        runWhenConnected(SendMessageAction(msgId, commId, msgType))
    }

    //发送获取未读消息
    fun sendRequestForUnreadMsgCount(uid: String, sessionId: String) {
        runWhenConnected(SubmitPair(uid, sessionId))
    }

    //发送获取用户信息
    fun sendRequestForUserInfo(uid: String, sessionId: String) {
        runWhenConnected(SendPair(uid, sessionId))
    }

    //发送请求历史聊天记录
    fun sendRequestForGetHistoryMsg(uid: String?, session: String?, cid: String?, beginTime: String?, endTime: String?, pageCount: Int, currentPage: Int) {
        // Null uid, session or cid drops the request, while beginTime and endTime may be null and
        // are passed on as they are.
        if (uid == null || session == null || cid == null) return
        runWhenConnected(SendExtended(uid, session, cid, beginTime, endTime, pageCount, currentPage))
    }

    //发送请求club聊天用户信息
    fun sendRequestForClubUserInfo(uid: String, sessionId: String, clubId: String) {
        runWhenConnected(ForwardThreeFields(uid, sessionId, clubId))
    }

    //发送请求聊天人列表
    fun sendRequestForUsersInfoList(uid: String, sessionId: String) {
        runWhenConnected(CancelPair(uid, sessionId))
    }

    //发送请求club成员列表
    fun sendRequestForClubMemberList(uid: String?, sessionId: String?, oppositeId: String?) {
        if (uid == null || sessionId == null || oppositeId == null) return
        runWhenConnected(RemoveTriple(uid, sessionId, oppositeId))
    }

    //发送请求顶号请求
    fun sendRequestOtherLoginCity(uid: String, sessionId: String) {
        runWhenConnected(DeleteRecord(uid, sessionId))
    }

    //发送获取俱乐部列表
    fun sendRequestForClubList(uid: String, sessionId: String) {
        runWhenConnected(UpdateRecord(uid, sessionId))
    }

    /**
     * Stops any earlier heartbeat before sending again, so each call restarts it with the user and
     * session ids currently stored.
     */
    fun sendHeartPackage() {
        mSmackable.stopHeartPackage()
        mSmackable.sendHeartPackage(IMSessionManager.getUserId(this), IMSessionManager.getSessionId(this))
    }

    fun queryChatFile(clubId: String, uid: String, sesstionId: String) {
        runWhenConnected(EditRecord(uid, sesstionId, clubId))
    }

    fun uploadChatFile(clubId: String, uid: String, sessionId: String, chatFile: PendingMessage) {
        runWhenConnected(SendMessageWithEntityAction(uid, sessionId, clubId, chatFile))
    }

    fun getClubFile(clubId: String, uid: String, sessionId: String, fileId: String) {
        runWhenConnected(SendMessage(uid, sessionId, clubId, fileId))
    }

    //删除俱乐部的文件
    fun deleteClubFile(uid: String, sessionId: String, clubId: String, chatFile: PendingMessage) {
        runWhenConnected(PublishWithOptions(uid, sessionId, clubId, chatFile))
    }

    /**
     * Only posts an AccountLoggedOtherDeviceEvent on the default EventBus. The service itself does
     * not disconnect here.
     */
    fun notifyHasLoggedAtOtherDevice(mesagge: String) {
        EventBus.getDefault().post(AppEvents.AccountLoggedOtherDeviceEvent())
    }
}
