package com.zaltavio.hbzy.chat.smack

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.widget.Toast
import com.ixmelor.android.AppConfig
import com.ixmelor.android.HttpUtils.TransferCallback
import com.ixmelor.android.util.TimeUtils2
import com.zaltavio.hbzy.chat.packet.ChatPacket
import com.zaltavio.hbzy.chat.packet.ChatRetPacket
import com.zaltavio.hbzy.chat.packet.ClubFilePacket
import com.zaltavio.hbzy.chat.packet.DelClubFilePacket
import com.zaltavio.hbzy.chat.packet.GetClubListPacket
import com.zaltavio.hbzy.chat.packet.GetClubUserPacket
import com.zaltavio.hbzy.chat.packet.GetMsgHistoryPacket
import com.zaltavio.hbzy.chat.packet.GetOfflineMsgPacket
import com.zaltavio.hbzy.chat.packet.GetOfflineReplyPacket
import com.zaltavio.hbzy.chat.packet.HeartbeatPacket
import com.zaltavio.hbzy.chat.packet.LoginPacket
import com.zaltavio.hbzy.chat.packet.ModifyTopPacket
import com.zaltavio.hbzy.chat.packet.Packet
import com.zaltavio.hbzy.chat.packet.QueryClubFilePacket
import com.zaltavio.hbzy.chat.packet.TransClubFilePacket
import com.zaltavio.hbzy.chat.packet.UnreadMsgCountRequest
import com.zaltavio.hbzy.chat.packet.UserConfigPacket
import com.zaltavio.hbzy.chat.service.IMService
import com.zaltavio.hbzy.chat.service.IMSystemMessageReceiver
import com.zaltavio.hbzy.chat.connection.IMConnection
import com.zaltavio.hbzy.chat.util.ChatDataUtil
import com.zaltavio.hbzy.chat.util.FileCallback
import com.zaltavio.hbzy.chat.util.FileManager
import com.zaltavio.hbzy.chat.util.IMPreferencesUtil
import com.zaltavio.hbzy.chat.util.IMSessionManager
import com.zaltavio.hbzy.chat.util.creatHistoryMsg
import com.zaltavio.hbzy.chat.util.creatReceiveClubMsg
import com.zaltavio.hbzy.chat.util.creatReceiveMsg
import com.zaltavio.hbzy.group.ClubPresenter
import okhttp3.Call
import org.apache.commons.lang.math.RandomUtils
import timber.log.Timber
import java.util.Collections
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask

/**
 * Chat client on top of the IM socket connection.
 */
class SmackClient(mService: IMService) {
    private val context: Context
    companion object ClientCompanion {
        private val TAG = "SmackImpl"
        val sessionIdKey = "chat_sessionId"
        //Response message is successful
        private val RESULT_SUCCESS = 0
        //No logon or illegal session_id
        private val RESULT_INVALID_SESSION_ID = -3
        private val RESULT_RELOGIN = 1000
        //Server error information to display
        private val RESULT_ERROR_INFO = 116
        //No data
        private val RESULT_QUERY_PFILE = 103
        //Login response result is OK
        private val RESULT_OK = 0
        //Show a toast
        private val TELL_SHOWTOAST = 1
        /**
         * Shared by every SmackClient instance, keyed by the file's tempId as a string. An entry
         * leaves the map when a response with the same index arrives, on upload error, or when its
         * timeout fires. Whichever comes first wins.
         */
        var deleteClubFileQunee: MutableMap<String, PendingMessage> = HashMap()
        var diskFileQunee: MutableMap<String, PendingMessage> = HashMap()
        var uploadFileQunee: MutableMap<String, MessageRecord> = HashMap()

    }
    /**
     * Wait before an unacknowledged send is marked failed: 6000 ms, that is 6 s. Also used for the
     * club file and disk file timeouts.
     */
    private val timeoutMillis:Long = 6000
    /**
     * Daemon timer, so pending timeouts never keep the process alive. All timeout tasks share this
     * single background thread and run one after another.
     */
    internal val timer = Timer(true)
    private val imService:IMService
    private val indexMap = HashMap<String, String>()
    private val modifyTopRequests = HashMap<String, Packet>()
    private val localBroadcastManager:LocalBroadcastManager
    //Socket connection to the chat server
    private val connection: IMConnection?
    //Whether logged in
    private var loggedIn = false
    //Notified after a successful login
    private var loginListener:ClickListener?=null
    //Heartbeat thread
    private var heartThread:HeartbeatThread?=null
    private lateinit var heartbeatRequest:HeartbeatPacket


    /**
     * Handler() binds to the looper of the thread that builds this client, so that thread must
     * have one.
     */
    @SuppressLint("HandlerLeak")
    private val uiHandler = object : Handler() {
        override fun handleMessage(msg:Message) {
            if(msg.what==TELL_SHOWTOAST){
                showToast(msg.obj as String)
            }
        }
    }

    init {
        this.context = mService
        this.imService = mService
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context)
        // Every packet from the server arrives in ReceiveListener.onReceive.
        connection = IMConnection.getInstance(context, ReceiveListener())
    }

    val isConnected:Boolean
        get() = connection?.isConnected ?: false

    val isAuthenticated:Boolean
        get() = loggedIn

    fun setLoginListener(listener: ClickListener){
        this.loginListener = listener
    }
    /**
     * Sign in
     * @param account
     * @param password
     * @return
     */
    @Throws(MyChatException::class)
    fun login(account:String,password:String,logoinfo:String) : Boolean{
        Timber.d("SmackImpl.java login account = $account, logoinfo = $logoinfo")
        val isSuccess:Boolean = false
        //Send login request
        val loginPacket = LoginPacket(account, password,logoinfo)
        // When not connected, this connects first and the ConnectionListener logs in afterwards
        // with the stored user id and password, not these arguments. The outcome arrives later in
        // MLoginRet, so the returned value is always false.
        if(connection!!.isConnected){
            Timber.d("发送登陆请求")
            connection.sendMessage(loginPacket)
        }else{
            connectToServer(true)
        }
        return isSuccess
    }
    //Connect to server
    fun connectToServer(isDoLogin:Boolean){
        // The listener is replaced only when a login should follow. Otherwise the one set earlier
        // stays in place.
        if(isDoLogin){
            val account = IMSessionManager.getUserId(context)
            val password = IMSessionManager.getPassword(context)
            connection!!.setConnectListener(ConnectionListener(account,password))
        }
        // connect() runs on its own thread, so the caller is not held up.
        Thread {
            connection!!.connect()
        }.start()

    }

    //Disconnect
    fun disConnect() {
        //Signing status reset
        loggedIn = false
        connection!!.disconnect()
    }

    /**
     * Confirm sign-on
     */
    @Throws(MyChatException::class)
    fun confirmLogin(entity:IMRecEntity){
        //Response text confirms login success
        if (entity.resultCode != RESULT_OK) {
            val errorInfo = entity.resultInfo
            throw  MyChatException(errorInfo)
        }
        //Get session ID
        val sessionId = entity.sessionId
        // The session id is saved to preferences and handed to the service before loggedIn is set.
        saveSessionId(sessionId)
        Timber.d("确认登陆状态：写入sessionId")
        imService.serviceId = sessionId
        //Successful registration
        loggedIn = true
        Timber.d("确认登陆状态: 登陆成功")
    }

    private fun showToast(text:String){
        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Stores an outgoing message and sends it with a send timeout
     * @param message
     */
    fun receiveNewMessage(message:ChatMessage){
        if (AppConfig.isDebug()) {
            Timber.d(message.toString())
        }
        val rowAllId = message.oppositeId
        val isSystemMsg = (MessageTypes.SYSTEM == message.contentType || MessageTypes.SYSTEM_TIP == message.contentType)
        if (isSystemMsg) {
            // System messages are not stored or added to a conversation. They are sent with rowId
            // -1.
            scheduleMessageTimeout(message, message.index, message.msgId, -1L)
            return
        }
        var c_id = ChatDataUtil.findConversationId(rowAllId)
        // -1 means no conversation record exists for this id.
        if (c_id == -1L) {//No conversation record yet
            c_id = ChatDataUtil.createConversationId(rowAllId, message.chatType)
        }
        val m_id = ChatDataUtil.addMessage(message.msgId, c_id, message.direct,
                message.participant, message.groupId, message.chatType,
                message.content, message.msgTime, message.contentType,
                0, ChatMessage.Status.CREATE.des,message.index)
        message._id = m_id
        this@SmackClient.saveMessageToConversation(rowAllId, c_id, message)
        imService.newMessageArrive(message)
        // Sent after the row exists, so the timeout task can look it up by m_id.
        scheduleMessageTimeout(message, message.index, message.msgId, m_id)
    }

    fun sendFileMessage(uid:String, sessionId:String, message:ChatMessage, uuid:String){
        // Same as sendFileMessageWithType, but with save type "03" instead of the default "04".
        sendFileMessageWithType(uid, sessionId, message, uuid, "03")
    }
    /**
     * Uploading Files and Voices and Resending Files
     * @param message
     * @param uuid
     */
    fun sendFileMessageWithType(uid:String, sessionId:String, message:ChatMessage, uuid:String, saveType:String="04"){
        val rowAllId = message.oppositeId
        var c_id= ChatDataUtil.findConversationId(rowAllId)
        if (c_id == -1L) {//No conversation record yet
            c_id = ChatDataUtil.createConversationId(rowAllId, message.chatType)
        }
        val m_id = ChatDataUtil.addLocalMessage(message,ChatMessage.Status.CREATE.des,false)
        message._id = m_id
        this@SmackClient.saveMessageToConversation(rowAllId, c_id, message)
        imService.newMessageArrive(message)
        // The chat packet is sent only after the upload succeeds. On failure the stored row is
        // marked FAIL at once and no packet is sent.
        ClubPresenter.uploadFile(message.remark, uuid, saveType, object: TransferCallback {
            override fun onSuccess(requestCode:Int, resultJson:String) {
                Timber.d("sendFileMessage success $resultJson")
                scheduleMessageTimeout(message, message.index, message.msgId, m_id)
            }

            override fun onFailure(requestCode:Int, call: Call, e:Exception) {
                Timber.d("sendFileMessage success $e")
                ChatDataUtil.updateSendStatus(message.msgId, ChatMessage.Status.FAIL.des,m_id)
                message.status=ChatMessage.Status.FAIL
                imService.messageStatusChange(message)
            }

            override fun onProgress(requestCode:Int, total:Long, progress:Int) {
                Timber.d("sendFileMessage total=$total progress=$progress%")
            }
        })
    }

    /**
     * Sends the chat packet, then checks the stored row again after timeoutMillis. If that row is
     * not SUCCESS by then, it is marked FAIL and the service is told. The check runs on the
     * timer's thread, not the main thread. It reloads the row by rowId, so the message it reports
     * is the stored copy, not the argument.
     */
    private fun scheduleMessageTimeout(message:ChatMessage, index:Int, msgId:String, rowId:Long) {
        val session_id = IMSessionManager.getSessionId(context)
        connection!!.sendMessage(ChatPacket(message, index, session_id))
        val timeoutTask = object:TimerTask(){
            override fun run() {
                val message = ChatDataUtil.findMessageByRowId(rowId)
                if(message!=null&&message.status!=ChatMessage.Status.SUCCESS){
                    ChatDataUtil.updateSendStatus(msgId,ChatMessage.Status.FAIL.des,rowId)
                    message.status=ChatMessage.Status.FAIL
                    imService.messageStatusChange(message)
                }
            }
        }
        timer.schedule(timeoutTask,timeoutMillis)
    }

    /**
     * Send/receive response message
     * @param message
     */
    fun updateMessageStatus(message:ChatMessage){
        // Group chats are keyed by groupId; every other chat type by participant.
        val oppId = if(message.chatType!=ChatMessage.ChatType.GroupChat.des) message.participant else message.groupId
        message.status=ChatMessage.Status.SUCCESS
        message.flag=0
        // FRIENDS messages get their own conversation key. For example, opposite id "u1" becomes
        // "u1FRIENDS".
        val chatterId = if("FRIENDS" == message.contentType) oppId+"FRIENDS" else oppId
        val c_id = ChatDataUtil.findConversationId(chatterId)
        val chatType = message.chatType
        var isSave = true
        val setting = ClubSettingStore.instance
        //Remind settings only apply to group and app chats
        if(chatType!=ChatMessage.ChatType.Chat.des&&setting!=null){
            val settingKey = if(chatType==ChatMessage.ChatType.GroupChat.des) message.groupId
            else message.participant
            val userSetting = setting.getSetting(settingKey)

            //Reminders are off: only save while this conversation is open
            if("noRemind"==userSetting){
                val callback = imService.chatCallback
                if(callback!=null){
                    val commid =callback.getmCommid()
                    if(!commid.contains(oppId)){
                        isSave=false
                    }
                }else{
                    isSave=false
                }
            }
        }
        // addToConversation returns the conversation id used for the message row.
        val id = if(isSave) {
            this@SmackClient.saveMessageToConversation( chatterId, c_id, message)
        }else{
            c_id
        }
        // The message row is stored whether or not it joined the conversation.
        ChatDataUtil.addMessage(message.msgId, id, message.direct,
            message.participant, message.groupId, message.chatType,
            message.content, message.msgTime, message.contentType,
            message.flag,message.status.des,message.index)
        //Update Session List
        updateConversationList(message)
        val callback = imService.chatCallback
        if(callback!=null){
            val commid =callback.getmCommid()
            if(commid.contains(oppId)){
                imService.newMessageArrive(message)
            }
        }
    }
    /**
     * Adds the message to its conversation
     */
    private fun saveMessageToConversation(s:String,conversationId:Long, message:ChatMessage) : Long {
        return ChatDataUtil.addToConversation(conversationId, s, message)
    }

    /**
     * @param chatMessage
     */
    fun updateConversationList(chatMessage:ChatMessage){
        val comId:String
        val ctype:String
        if(chatMessage.chatType==ChatMessage.ChatType.GroupChat.des){
            comId = ChatRetPacket.SEND_GROUP_MSG_RET_NAME
            ctype = chatMessage.groupId
        }else if(chatMessage.chatType==ChatMessage.ChatType.Chat.des){
            comId = ChatRetPacket.SEND_MSG_RET_NAME
            ctype = chatMessage.participant
        }else{//APP groups
            comId = ChatRetPacket.SEND_TEMP_MSG_RET_NAME
            ctype = chatMessage.participant
        }
        val s = IMSessionManager.getSessionId(context)
        val uid = IMSessionManager.getUserId(context)
        val updateConversationlist = ChatRetPacket(comId, chatMessage.msgId,ctype, s,uid)
        if(connection!!.isConnected){
            connection.sendMessage(updateConversationlist)
        }
    }

    private fun saveSessionId(sessionId: String) {
        val preferences = IMPreferencesUtil.getInstance(context).preferences
        val edit = preferences.edit()
        edit.putString(sessionIdKey, sessionId)
        Timber.d("sessionId saved")
        // commit() writes synchronously, so the session id is on disk before login is marked
        // successful.
        edit.commit()
    }
    //Get a list of club s
    fun sendClubListRequest(uid: String, sessionId: String) {
        // Like the other request senders, this drops the request when not connected; nothing is
        // queued.
        val p = UnreadMsgCountRequest(uid, sessionId)
        if(connection!!.isConnected){
            connection.sendMessage(p)
        }
    }

    /**
     * Request offline messages (request == 0) or the chat history
     * @param uid
     * @param sessionId
     * @param oppsiteId  Deal with the ID of private or group chat
     * @param businessType
     * @param commId
     * @param mid
     * @param request
     */
    fun sendMessage(uid: String, sessionId: String, oppsiteId: String, businessType: String?,
                                 commId: String?, mid: Int, request: Int) {
        // RandomUtils.nextInt(99999) gives 0 to 99998. This index ties the response back to the
        // request. Two pending requests that draw the same index share one indexMap entry.
        val index = RandomUtils.nextInt(99999).toString()
        val p = if(request==0) GetOfflineMsgPacket(uid, sessionId, mid, oppsiteId, businessType, commId, index,request)
            else GetMsgHistoryPacket(uid, sessionId, mid, oppsiteId, businessType, commId, index,request)
        if(connection!!.isConnected){
            // Recorded before sending so a quick response already finds its request type. Nothing
            // is recorded when the connection is down.
            indexMap[index]=request.toString()
            connection.sendMessage(p)
        }
    }

    //Respond to what messages have been read
    fun sendMsgRet(msgId:String, commid:String, msgType:String) {
        val sessionId = IMSessionManager.getSessionId(context)
        val uid = IMSessionManager.getUserId(context)
        val getOfflineReply = GetOfflineReplyPacket(msgId, commid, sessionId, uid,msgType)
        if(connection!!.isConnected){
            connection.sendMessage(getOfflineReply)
        }
    }


    /**
     * Pull and save group members
     * @param uid
     * @param sessionId
     */
    fun sendClubMemberListRequest(uid: String, sessionId: String) {
        val p = GetClubListPacket(uid, sessionId)
        if(connection!!.isConnected){
            connection.sendMessage(p)
        }
    }
    //Get all unread messages for a user
    fun sendUserUnreadMsgCountRequest(uid: String, sessionId: String, clubId: String) {
        val p = GetClubUserPacket(uid, sessionId, clubId)
        if(connection!!.isConnected){
            connection.sendMessage(p)
        }
    }

    //Get user name and headportrait
    fun sendUsersInfoRequest(uid: String, sessionId: String) {
        //Collect the user ids of all conversations plus the own id
        val conversationList = ChatDataUtil.loadConversations()
        // With no conversations nothing is collected. Otherwise the array has one slot per
        // conversation plus the own id in the last slot, so 3 conversations give size 4 with the
        // own id at index 3.
        if(conversationList.isNotEmpty()){
            val uids = arrayOfNulls<String>(conversationList.size+1)
            for(i in 0..conversationList.size - 1){
                uids[i] = conversationList[i].opposite.uid
            }
            uids[conversationList.size] = IMSessionManager.getUserId(context)
        }
    }

    //Request the user configuration
    fun getUserConfig(uid: String, sessionId: String) {
        val p = UserConfigPacket(uid, sessionId)
        if(connection!!.isConnected){
            connection.sendMessage(p)
        }
    }

    fun getOtherLoginCity(uid: String, sessionId: String, oppositeId: String) {
    }

    /**
     * The thread sees the flag only after its current sleep ends, which can take up to 3 minutes.
     */
    fun stopHeartPackage() {
        if(heartThread!=null){
            heartThread!!.setStopSendHeartThread(true)
            heartThread= null
        }
    }

    //Heartbeat package
    fun sendHeartPackage(uid: String, sessionId: String) {
        Timber.d("SmackImpl.java sendHeartPackage uid = $uid")
        // One packet is built per start and reused for every beat, so the uid and session id stay
        // fixed until the next start.
        heartbeatRequest = HeartbeatPacket(uid, sessionId)
        heartThread = HeartbeatThread()
        heartThread!!.start()
    }
    //Loop heartbeat
    inner class HeartbeatThread : Thread() {
        private var stopSendHeartThread: Boolean = false

        fun setStopSendHeartThread(stopSendHeartThread:Boolean){
            this.stopSendHeartThread = stopSendHeartThread
        }

        override fun run() {
            super.run()
            while(!stopSendHeartThread){
                try {
                    if(connection!!.isConnected){
                        Timber.d("SmackImpl.java HeartParket send")
                        connection.sendMessage(heartbeatRequest)
                    }
                    // 3 × 60 × 1000 = 180000 ms, so one heartbeat every 3 minutes while connected.
                    Thread.sleep(3*60*1000L)
                } catch (e:Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    //获取群文件列表
    fun sendClubFileListRequest(uid: String, sessionId: String, clubId: String) {
        val p = QueryClubFilePacket(clubId,sessionId,uid)
        if(connection!!.isConnected){
            connection.sendMessage(p)
        }
    }

    //上传群文件，成功后通知服务器
    fun deleteClubFile(uid: String, sessionId: String, clubId: String, chatFile: PendingMessage) {
        // Uploads the attachment with save type "04". On success it sends a TransClubFilePacket
        // and waits for MTransClubFileRet under the tempId key. If the entry is still present 6 s
        // later, the file is reported as FAIL.
        val qId:String = chatFile.tempId.toString()
        deleteClubFileQunee[qId]=chatFile
        val listener = object: FileCallback {
            override fun onStart() {
            }

            override fun onProgress(progress:Int) {
            }

            override fun onSuccess(resultMsg:String) {
                val delClubFilePacket = TransClubFilePacket(uid,sessionId,clubId,chatFile)
                if(connection!!.isConnected){
                    connection.sendMessage(delClubFilePacket)
                }
                val timeoutTask = object : TimerTask(){
                    override fun run() {
                        if(deleteClubFileQunee.containsKey(qId)){
                            chatFile.status = ChatMessage.Status.FAIL
                            imService.chatFileArrive(chatFile)
                            deleteClubFileQunee.remove(qId)
                        }
                    }
                }
                timer.schedule(timeoutTask,timeoutMillis)
            }


            override fun onError(errMsg:String) {
                // Removed first so neither a late response nor a timeout reports this file a
                // second time.
                deleteClubFileQunee.remove(qId)
                chatFile.status = ChatMessage.Status.FAIL
                imService.chatFileArrive(chatFile)
            }
        }
        Timber.d("文件开始上传时间: "+ TimeUtils2.nowDateTime())
        FileManager.getInstance(context).uploadFile(context, chatFile.commId, chatFile.attachment, "04", listener)
    }

    /**
     * 请求群文件
     * @param uid
     * @param sessionId
     */
    fun getClubFile(uid: String, sessionId: String, clubId: String, fileId: String) {
        val p = ClubFilePacket(uid,sessionId,clubId,fileId)
        if(connection!!.isConnected){
            connection.sendMessage(p)
        }
    }

    /**
     * Tracks the file in diskFileQunee under its tempId and sends a DelClubFilePacket. If no
     * response has removed the entry within timeoutMillis, the service gets a failure with a
     * timeout text.
     */
    fun getClunFiles(uid: String, sessionId: String, clubId: String, chatFile: PendingMessage) {
        val qId:String = chatFile.tempId.toString()
        diskFileQunee[qId] = chatFile
        val p = DelClubFilePacket(uid,sessionId,clubId,chatFile)
        if(connection!!.isConnected){
            connection.sendMessage(p)
        }
        val timeoutTask = object: TimerTask(){
            override fun run() {
                if(diskFileQunee.containsKey(qId)) {
                    imService.chatFileSendStatusChange(chatFile, false, "连接超时")
                    diskFileQunee.remove(qId)
                }
            }
        }
        timer.schedule(timeoutTask,timeoutMillis)
    }

    private inner class ConnectionListener(private val account:String, private val password:String):ActionListener{
        override fun onAction() {
            // After a reconnect while logged in, only the service's own connect listener is
            // notified. Otherwise it logs in with the credentials captured when the listener was
            // created.
            if(loggedIn){//再次连接
                IMSessionManager.getUserId(imService)
                IMSessionManager.getSessionId(imService)
                if(imService.connectListener!=null){
                    val tConnectAction = imService.connectListener
                    tConnectAction?.onAction()
                }
            }else{
                imService.imLogin(account,password)
            }
        }

    }
    //处理服务器返回的数据包
    private inner class ReceiveListener:IMRecListener{
        //群集合
        private var totalClubs = Collections.synchronizedSet(HashSet<Any>())
        //已收到的群数据包数
        private var curClubsParkNum:Int = 0
        //当前群请求标识
        private var clubIndex: String? = null

        private val TELL_RESETQUERYCLUBHANDLE = 1
        private val TELL_RESETQUERYCLUBUSERHANDLE = 2
        private val TELL_RESETSINGLECHATHANDLE = 3
        private val TELL_RESETQUERYCLUBFILEHANDLE = 4
        private val TELL_RESETQUERYPFILEHANDLE = 5
        private  val TELL_RESETUSERINFOHANDLE=6
        //分次下载超时时间
        private val MULTI_TIMEOUT:Long = 6000
        //分批次执行请求
        private val reqReListContainer = HashMap<String, MutableList<MutableList<Any>>>()

        @SuppressLint("HandlerLeak")
        private val mutiParksHandler = object:Handler(){
            override fun handleMessage(msg:Message) {
                // Runs on the looper this handler was created on. removeMessages(what) cancels
                // every pending message with that code, whatever key it carries.
                when (msg.what) {
                    TELL_RESETQUERYCLUBHANDLE -> resetUserInfoHandle()
                    TELL_RESETQUERYCLUBUSERHANDLE -> resetMutiParkListHandle(msg.obj as String)
                    TELL_RESETSINGLECHATHANDLE -> resetMutiParkListHandle(msg.obj as String)
                    TELL_RESETQUERYCLUBFILEHANDLE -> resetClubHandle(msg.obj as String)
                    TELL_RESETQUERYPFILEHANDLE -> resetMutiParkListHandle(msg.obj as String)
                }
                super.handleMessage(msg)
            }
        }

        //收到消息
        override fun onReceive(entity: IMRecEntity) {
            val business = entity.business
            val resultCode = entity.resultCode
            val index = entity.index
            var content = entity.content
            // A single JSON object is wrapped so downstream parsing always sees an array. For
            // example {"a":1} becomes [{"a":1}]. Content that already starts with "[" is left as
            // is.
            if (!TextUtils.isEmpty(content)) {
                if (content!!.startsWith("{")) {
                    content = "[$content]" // Wrap a single JSON object in an array
                    entity.content = content
                }
            }
            // Only result code 0 is dispatched by business name. Other codes are handled by the
            // branches below.
            if (resultCode == RESULT_SUCCESS) {
                //登陆回执
                if (business == "MLoginRet") {
                    Timber.d("SmackImpl.java onReceivePacket 1")
                    handleLoginReceive(entity)
                    //自己发的消息同步回复 ---> update msg state
                } else if (business == "MSendMsgRet" ||
                        business == "MSendGMsgRet" ||
                        business == "MSendTMsgRet") {
                    Timber.d("SmackImpl.java onReceivePacket 2")
                    // The "sendmsg" broadcast goes out before the stored status is updated.
                    val intent = Intent("sendmsg")
                    intent.putExtra("index",entity.index)
                    intent.putExtra("content",entity.content)
                    intent.putExtra("contenttype",entity.logType)
                    intent.putExtra("touser",entity.toUser)
                    localBroadcastManager.sendBroadcast(intent)
                    handleSingleMsgReceive(entity)
                } else if (business == "SendMsg"||business == "SendTMsg") {

                    Timber.d("SmackImpl.java onReceivePacket 3")
                    //新消息处理
                    val intent = Intent("sendmsg")
                    intent.putExtra("index",entity.index)
                    intent.putExtra("content",entity.content)
                    intent.putExtra("contenttype",entity.logType)
                    intent.putExtra("touser",entity.toUser)
                    localBroadcastManager.sendBroadcast(intent)
                    handleGroupMsgReceive(entity)
                } else if (business == "SendGMsg") {
                    Timber.d("SmackImpl.java onReceivePacket 4")
                    handleSendGroupMsgReceive(entity)
                } else if (business == "MGetClubInfoRet") {
                    Timber.d("SmackImpl.java onReceivePacket 5")
                    //全部的群列表
                    handleClubsListReceive(entity)
                } else if (business == "MGetMsgCountRet" || business == "MGetMsgCountARet") {
                    Timber.d("SmackImpl.java onReceivePacket 6")
                    //未读消息数
                    handleUnreadMsgCountReceive(entity)
                } else if (business == "MGetMsgARet" || business == "MGetMsgHistoryRet") {
                    Timber.d("SmackImpl.java onReceivePacket 7")
                    //根据index判断是获取离线消息还是获取聊天记录
                    handleHistoryMsgReceive(entity, business)
                } else if (business == "MGetClubUserRet") {
                    Timber.d("SmackImpl.java onReceivePacket 8")
                    //群成员信息
                    handleClubMemberReceive(entity, business)
                } else if (business == "MGetUserInfoRet") {
                    Timber.d("SmackImpl.java onReceivePacket 9")
                    //用户信息
                    handleUserInfoListReceive(entity, business)
                } else if (business == "MModifyTopRet") {
                    Timber.d("SmackImpl.java onReceivePacket 10")
                    //修改置顶结果
                    handleModifyTopReceive(entity)
                } else if (business == "SendMsgRet"||business == "SendGMsgRet"||business == "SendTMsgRet") {
                    Timber.d("SmackImpl.java onReceivePacket 11")
                    //消息已读回复
                    handleOtherClientReadedRetReceive(entity)
                } else if ("MGetUserConfigRet" == business) {
                    Timber.d("SmackImpl.java onReceivePacket 12")
                    //全部提醒配置
                    handleUserConfigReceive(entity)
                } else if ("SetUserConfig" == business) {
                    Timber.d("SmackImpl.java onReceivePacket 13")
                    //单个提醒配置
                    handleSingleUserConfig(entity)
                } else if ("MQueryClubFileRet" == business) {
                    Timber.d("SmackImpl.java onReceivePacket 14")
                    //群文件列表
                    handleChatFileReceive(entity, business)
                } else if ("MTransClubFileRet" == business) {
                    Timber.d("SmackImpl.java onReceivePacket 15")
                    //群文件上传
                    handleTransClubFileRet(entity)
                } else if ("MDelClubFileRet" == business) {
                    Timber.d("SmackImpl.java onReceivePacket 16")
                    //群文件删除
                    handleDeleteClubFileRet(entity)
                } else if ("MMgrPFileRet" == business) {
                    Timber.d("SmackImpl.java onReceivePacket 17")
                    //我的文件操作回执
                    handleTransDiskFileRet(entity)
                } else if ("MQueryPFileRet" == business) {
                    Timber.d("SmackImpl.java onReceivePacket 18")
                    //我的文件列表
                    handleDiskFileReceive(entity, business)
                } else if ("ForceLogout" == business) {
                    // A forced logout clears the login state and disconnects before the service
                    // shows the other-device notice.
                    Timber.d("用户已在其他")
                    loggedIn = false
                    disConnect()
                    imService.notifyHasLoggedAtOtherDevice("用户已在其他设备上登录！")
                }
            }else if(resultCode== RESULT_INVALID_SESSION_ID) {//sessionId不对
                IMSessionManager.getUserId(context)
                IMSessionManager.getPassword(context)
                Timber.d("sessionId不对")
                loggedIn=false
                disConnect()
            }else if(resultCode== RESULT_RELOGIN) {
                disConnect()
                loggedIn=false
            }else if(resultCode== RESULT_ERROR_INFO) {
                val err_msg = entity.resultInfo
                imService.modifyTopError(err_msg)
            }else if(resultCode== RESULT_QUERY_PFILE) {
                if ("MQueryPFileRet" == business) {
                    imService.diskFilesArrived(null)
                }
            }else if ("MDelClubFileRet" == business) {//群文件删除
                handleDeleteClubFileRet(entity)
            }
            // Runs after every packet, whatever its result code. Entries keyed by the packet's
            // index are dropped from the three pending maps, so a timeout task that fires later
            // finds nothing and reports no failure. Handlers above must read these maps before
            // this point.
            modifyTopRequests.remove(index)
            deleteClubFileQunee.remove(index)
            diskFileQunee.remove(index)
        }
        //登陆回执处理
        private fun handleLoginReceive(entity:IMRecEntity){
            Timber.d("回执结果 "+entity.resultInfo)
            try {
                confirmLogin(entity)
                // setLoginListener must be called before the login response arrives. A null
                // listener throws here, and only MyChatException is caught.
                loginListener!!.onClick()
            } catch (e:MyChatException) {
                val result = e.message
                Timber.d(result)
                Toast.makeText(imService, "登陆通讯服务器失败:" + result, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * 自己发送的消息的回执：更新发送状态并通知
         * @param entity
         */
        private fun handleSingleMsgReceive(entity:IMRecEntity) {
            // Marks the sent message SUCCESS with the server's send time, matched by msgId and
            // index.
            ChatDataUtil.updateSendResult(entity.msgId,entity.sendDate,
                ChatMessage.Status.SUCCESS.des,entity.index)
            val chatMessage = ChatDataUtil.findMessageById(entity.msgId)
            if(chatMessage!=null)imService.messageStatusChange(chatMessage)
        }

        /**
         * 处理单聊和APP消息
         * @param entity
         */
        private fun handleGroupMsgReceive(entity:IMRecEntity) {
            // 消息发送者
            val oppositeId = entity.userId
            // 消息接收者
            val userId = entity.toUser
            // 消息内容
            var content= entity.content
            // Content from onReceive has already been wrapped, so this only changes content that
            // still starts with "{".
            if(content.startsWith("{")){
                content="[$content]"//单个JSON对象包成数组
                entity.content=content
            }
            // 发送时间
            val sendDate = entity.sendDate
            val msgId = entity.msgId
            val contentType = entity.logType
            val single = entity.singleArg
            // 当前用户id
            val account = IMSessionManager.getUserId(context)
            // SendTMsg arrives as an app chat; SendMsg arrives as a single chat.
            val type =  if("SendTMsg" == entity.business) ChatMessage.ChatType.AppChat.des
            else ChatMessage.ChatType.Chat.des
            val chatMessage = creatReceiveClubMsg(account,msgId,oppositeId,userId,content,sendDate,contentType,type,single)
            imService.showNewMessageNotification(chatMessage,1)
        }

        private fun handleSendGroupMsgReceive(entity:IMRecEntity) {
            // 消息发送者
            val oppositeId = entity.userId
            // 消息内容
            val content= entity.content
            // 发送时间
            val sendDate = entity.sendDate
            val msgId = entity.msgId
            val contentType = entity.logType
            // 当前用户id
            val account = IMSessionManager.getUserId(context)
            val chatMessage = creatReceiveMsg(account,msgId,oppositeId,content,sendDate,contentType)
            chatMessage.chatType=ChatMessage.ChatType.GroupChat.des
            chatMessage.sessionId =  entity.sessionId
            chatMessage.groupId = entity.toClub
            // Group messages notify with type 2; single and app messages with type 1.
            imService.showNewMessageNotification(chatMessage, 2)
        }

        //未读消息数
        private fun handleUnreadMsgCountReceive(entity:IMRecEntity) {
            val parks = entity.mulArg
            IMSystemMessageReceiver.onReceiveUnreadPackets(parks.orEmpty())

        }

        //获取到群聊天记录或者是离线消息
        private fun handleHistoryMsgReceive( entity:IMRecEntity, business:String) {
            val tatParks = entity.tatParks
            entity.nowParks
            val container = entity.index
            val reqKey = "${business}_$container"
            val tempList = entity.mulArg
            val contain = reqReListContainer.containsKey(reqKey)
            if (contain) {
                val pairs = reqReListContainer[reqKey]
                pairs?.add(tempList)
                mutiParksHandler.removeMessages(TELL_RESETQUERYCLUBUSERHANDLE)
            } else {
                reqReListContainer[reqKey]= mutableListOf<MutableList<Any>>(tempList)
            }
            mutiParksHandler.sendMessageDelayed(
                mutiParksHandler.obtainMessage(TELL_RESETQUERYCLUBUSERHANDLE,reqKey),
                MULTI_TIMEOUT)
            val list = reqReListContainer[reqKey]
            if (list!=null&&list.size == tatParks) {
                //请求类型：0为离线消息
                val requestType = if (indexMap.containsKey(container)) {
                    val value = Integer.valueOf(indexMap[container])
                    indexMap.remove(container)
                    value
                } else {
                    0
                }
                mutiParksHandler.removeMessages(TELL_RESETQUERYCLUBUSERHANDLE)

                //处理请求结果
                val mergeResultList = ArrayList<Any>()
                for(j in 0..list.size - 1){
                    mergeResultList.addAll(list[j])
                }
                val historyList = ArrayList<ChatHistoryMsg>()
                for (it in mergeResultList) {
                    historyList.add(it as ChatHistoryMsg)
                }
                //为空就返回

                if(historyList.size==0){
                    // An empty merged result posts the reset at once, so the buffer for this key
                    // is dropped without waiting for the timeout.
                    mutiParksHandler.sendMessage(mutiParksHandler.obtainMessage(TELL_RESETQUERYCLUBUSERHANDLE,reqKey))
                    return
                }
                // Sorts by ChatHistoryMsg's own ordering. The last element after sorting supplies
                // the message id acknowledged below.
                historyList.sort()

                val account = IMSessionManager.getUserId(context)
                val oppositeId = entity.commId
                val type = entity.msgType
                // PMSG maps to Chat, CMSG to GroupChat, anything else to AppChat.
                val chatMessageType = if("PMSG"==type) ChatMessage.ChatType.Chat.des
                else if("CMSG"==type) ChatMessage.ChatType.GroupChat.des
                else ChatMessage.ChatType.AppChat.des
                //获得会话表的记录
                var c_id = ChatDataUtil.findConversationId(oppositeId)
                if (c_id == -1L) {
                    c_id = ChatDataUtil.createConversationId(oppositeId, chatMessageType)
                }
                val messageList = ArrayList<ChatMessage>()
                for(i in historyList.indices) {//逐条存储
                    val contentType = historyList[i].contentType
                    val msgId = historyList[i].msgId//消息标识
                    val senderId = historyList[i].senderId//消息发送人ID
                    val commId = historyList[i].commId//群ID/发送者ID
                    val currChatType = historyList[i].chatType
                    val content= historyList[i].content
                    val msgtime = historyList[i].msgTime//服务器时间戳
                    val flag = historyList[i].flag
                    val msgType = historyList[i].logType
                    val message = creatHistoryMsg(account, c_id, msgId, senderId, commId,
                        currChatType, content, msgtime, flag, contentType, msgType)
                    messageList.add(message)
                    ChatDataUtil.saveMessage(message)//保存消息
                }
                imService.historyMessageArrive(messageList,requestType,oppositeId)
                // Only an offline pull (request type 0) is acknowledged to the server, using the
                // msgId of the last sorted message. History pulls send nothing back.
                if (requestType==0) {
                    //最后一条信息
                    val historyMsg = historyList[historyList.size - 1]
                    val serverMaxMsgId = historyMsg.msgId
                    //通知消息已读
                    sendMsgRet(serverMaxMsgId, oppositeId,type)
                }
                resetMutiParkListHandle(reqKey)
            }
        }


        //获取到群成员信息
        private fun handleClubMemberReceive( entity:IMRecEntity, business:String) {
            val tatParks= entity.tatParks
            val container = entity.index
            val reqKey= "${business}_$container"
            val arr_req = entity.mulArg
            val contain = reqReListContainer.containsKey(reqKey)
            if (contain) {
                val pairs = reqReListContainer[reqKey]
                pairs?.add(arr_req)
                mutiParksHandler.removeMessages(TELL_RESETSINGLECHATHANDLE)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETSINGLECHATHANDLE,reqKey), MULTI_TIMEOUT)
            } else {
                reqReListContainer[reqKey]= mutableListOf<MutableList<Any>>(arr_req)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETSINGLECHATHANDLE,reqKey), MULTI_TIMEOUT)
            }
            val list = reqReListContainer[reqKey]
            if (list!=null&&list.size == tatParks) {
                mutiParksHandler.removeMessages(TELL_RESETSINGLECHATHANDLE)
                //处理请求结果
                val mergeResultList = ArrayList<Any>()
                for(j in 0..list.size - 1){
                    mergeResultList.addAll(list[j])
                }
                val clubUsers = mergeResultList.map { it as ClubUser}.toMutableList()
                //为空就返回
                if(clubUsers.size==0){
                    mutiParksHandler.sendMessage(mutiParksHandler.obtainMessage(TELL_RESETSINGLECHATHANDLE,reqKey))
                    return
                }
                imService.clubUsersArrive(clubUsers,entity.clubId)
                resetMutiParkListHandle(reqKey)//清除请求缓存
            }
        }

        //获取到全部的群列表
        @Synchronized
        private fun handleClubsListReceive(entity:IMRecEntity) {
            val tatParks = entity.tatParks
            val container = entity.index
            val reqKey = "${entity.business}_$container"
            val tempList = entity.mulArg
            val contain = reqReListContainer.containsKey(reqKey)
            if (contain) {
                val pairs = reqReListContainer[reqKey]
                pairs?.add(tempList)
                mutiParksHandler.removeMessages(TELL_RESETQUERYCLUBHANDLE)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETQUERYCLUBHANDLE,reqKey), MULTI_TIMEOUT)
            } else {
                reqReListContainer[reqKey]= mutableListOf<MutableList<Any>>(tempList)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETQUERYCLUBHANDLE,reqKey), MULTI_TIMEOUT)
            }
            val list = reqReListContainer[reqKey]
            if (list!=null&&list.size == tatParks) {
                //处理请求结果
                val mergeResultList = ArrayList<Any>()
                for(j in 0..list.size - 1){
                    mergeResultList.addAll(list[j])
                }
                val clubs = mergeResultList.map { it as ChatRoomInfo}.toMutableList()
                val size = clubs.size
                if(size==0){
                    resetUserInfoHandle()
                    return
                }
                //清空后重新保存，最后一个群单独保存
                ChatDataUtil.clearClubs()
                for(i in 0..size - 1){
                    val club = clubs[i]
                    if(i == size - 1){
                        ChatDataUtil.saveLastClub(club)
                    }else{
                        ChatDataUtil.saveClub(club)
                    }
                }
            }
        }

        @Synchronized
        private fun handleUserInfoListReceive( entity:IMRecEntity, business:String) {
            val tatParks= entity.tatParks
            val container = entity.index
            val reqKey= "${business}_$container"
            val arr_req = entity.mulArg
            val contain = reqReListContainer.containsKey(reqKey)
            if (contain) {
                val pairs = reqReListContainer[reqKey]
                pairs?.add(arr_req)
                mutiParksHandler.removeMessages(TELL_RESETQUERYCLUBFILEHANDLE)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETQUERYCLUBFILEHANDLE,reqKey), MULTI_TIMEOUT)
            } else {
                reqReListContainer[reqKey]= mutableListOf<MutableList<Any>>(arr_req)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETQUERYCLUBFILEHANDLE,reqKey), MULTI_TIMEOUT)
            }
            val list = reqReListContainer[reqKey]
            if (list!=null&&list.size == tatParks) {
                //处理请求结果
                val mergeResultList = ArrayList<Any>()
                for(j in 0..list.size - 1){
                    mergeResultList.addAll(list[j])
                }
                val chatFiles = mergeResultList.map { it as ChatConstants}.toMutableList()
                //为空就返回
                if(chatFiles.size==0){
                    mutiParksHandler.sendMessage(mutiParksHandler.obtainMessage(TELL_RESETQUERYCLUBFILEHANDLE,reqKey))
                    return
                }
                for(i in 0..chatFiles.size - 1){
                    val chatUserInfo = chatFiles[i]
                    // Kind 1 marks the current user's own entry, 0 every other user.
                    if(chatUserInfo.title==(IMSessionManager.getUserId(context))){
                        chatUserInfo.setKindC(1)
                    }else{
                        chatUserInfo.setKindC(0)
                    }
                    ChatDataUtil.saveUserInfo(chatUserInfo)
                }
                resetMutiParkListHandle(reqKey)
            }
        }


        //其他客户端的已读回执
        private fun handleOtherClientReadedRetReceive( entity:IMRecEntity) {
            //会话comId
            val commId = entity.commId
            val sessionIdIndex = ChatDataUtil.findConversationId(commId)
            if (sessionIdIndex != -1L) {//存在当前会话
                ChatDataUtil.removeMessage(commId)
            }
        }

        //置顶接口回执
        private fun handleModifyTopReceive( entity:IMRecEntity) {
            val index = entity.index
            // Ignored unless a ModifyTopPacket was recorded under this index. onReceive removes
            // that record after this handler returns.
            val modifyTopPacket = modifyTopRequests[index] as? ModifyTopPacket ?: return
            //置顶会话id
            val topId = modifyTopPacket.topId
            //是否置顶
            val setFlag = modifyTopPacket.setFlag
            //置顶时间
            val res_date = entity.sendDate
            ChatDataUtil.updateTopFlag(topId,setFlag,res_date)

        }

        //获取所有提醒配置
        private fun handleUserConfigReceive( entity:IMRecEntity) {
            // A fresh settings store is filled from all configs. Each conversation's remind flag
            // is then set to true unless its value is "noRemind".
            val setting = ClubSettingStore()
            val configList = entity.mulArg
            if(configList!=null){
                for(i in 0..configList.size - 1){
                    val meta = configList[i] as ImRecMeta
                    setting.parseSettings(meta.title,meta.detail)
                }
            }
            val settings = setting.settings
            for(entry in settings.entries){
                val key = entry.key
                val value = entry.value
                ChatDataUtil.updateRemind(key,"noRemind" != value)
            }

        }
        //获取单个提醒配置
        private fun handleSingleUserConfig( entity:IMRecEntity) {
            val config = entity.singleArg as ImRecMeta
            val setting = ClubSettingStore.instance
            setting?.parseSettings(config.title,config.detail)
            // With no existing store, a new one parses this single config.
            if(setting==null) ClubSettingStore().parseSettings(config.title,config.detail)


        }

        //获取群文件列表

        private fun handleChatFileReceive( entity:IMRecEntity, business:String) {
            val tatParks = entity.tatParks
            val container = entity.index
            val reqKey:String = "${business}_$container"
            val tempList = entity.mulArg
            val contain = reqReListContainer.containsKey(reqKey)
            if (contain) {
                val pairs = reqReListContainer[reqKey]
                pairs?.add(tempList)
                mutiParksHandler.removeMessages(TELL_RESETQUERYPFILEHANDLE)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETQUERYPFILEHANDLE,reqKey), MULTI_TIMEOUT)
            } else {
                reqReListContainer[reqKey]= mutableListOf<MutableList<Any>>(tempList)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETQUERYPFILEHANDLE,reqKey), MULTI_TIMEOUT)
            }
            val list = reqReListContainer[reqKey]
            if (list!=null&&list.size == tatParks) {
                mutiParksHandler.removeMessages(TELL_RESETQUERYPFILEHANDLE)
                //处理请求结果
                val mergeResultList = ArrayList<Any>()
                for(j in 0..list.size - 1){
                    mergeResultList.addAll(list[j])
                }
                val chatFiles = mergeResultList.map { it as PendingMessage}.toMutableList()


                //为空就返回
                if(chatFiles.size==0){
                    mutiParksHandler.sendMessage(mutiParksHandler.obtainMessage(TELL_RESETQUERYPFILEHANDLE,reqKey))
                    return
                }
                val clubId = entity.clubId
                imService.chatFilesArrive(chatFiles,clubId)
                resetMutiParkListHandle(reqKey)//清除请求缓存
            }
        }


        //上传群文件完成回执
        private fun handleTransClubFileRet( entity:IMRecEntity) {
            val  index = entity.index
            // Removing the entry here keeps the 6 s timeout in deleteClubFile from also reporting
            // a failure.
            val chatFile = deleteClubFileQunee.remove(index)
            if(chatFile!=null){
                chatFile.setStatus(ChatMessage.Status.SUCCESS)
                chatFile.localId = entity.fileId
                imService.chatFileArrive(chatFile)
                ChatDataUtil.savePendingMessage(chatFile)
            }
        }

        //删除群文件回执
        private fun handleDeleteClubFileRet( entity: IMRecEntity) {
            // Reads without removing. onReceive removes the entry right after this handler
            // returns, which also stops the timeout from reporting.
            val diskFile = diskFileQunee[entity.index]
            val errcode = entity.resultCode
            if(diskFile!=null){
                if(errcode== RESULT_SUCCESS){
                    imService.chatFileSendStatusChange(diskFile,true,"删除成功")

                }else{
                    val errorInfo = entity.resultInfo
                    imService.chatFileSendStatusChange(diskFile,false,errorInfo)
                }
            }
        }


        //我的文件操作回执
        private fun handleTransDiskFileRet( entity: IMRecEntity) {
            val  index = entity.index
            // Removing the entry means a later response with the same index finds nothing to
            // update.
            val messageRecord = uploadFileQunee.remove(index)
            if(messageRecord!=null){
                messageRecord.setStatus(ChatMessage.Status.SUCCESS)
                messageRecord.msgId=entity.fileId
                imService.diskFileSendStatusChanged(messageRecord)
                ChatDataUtil.saveMessageRecord(messageRecord)
            }
        }

        //我的文件
        private fun handleDiskFileReceive( entity:IMRecEntity,business:String) {
            val tatParks= entity.tatParks
            val index= entity.index
            val reqKey= "${business}_$index"
            val tempList = entity.mulArg
            val contain = reqReListContainer.containsKey(reqKey)
            if (contain) {
                val pairs = reqReListContainer[reqKey]
                pairs?.add(tempList)
                mutiParksHandler.removeMessages(TELL_RESETUSERINFOHANDLE)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETUSERINFOHANDLE,reqKey), MULTI_TIMEOUT)
            } else {
                reqReListContainer[reqKey]= mutableListOf<MutableList<Any>>(tempList)
                mutiParksHandler.sendMessageDelayed(mutiParksHandler.obtainMessage(TELL_RESETUSERINFOHANDLE,reqKey),  MULTI_TIMEOUT)
            }
            val list = reqReListContainer[reqKey]
            if (list!=null&&list.size == tatParks) {
                mutiParksHandler.removeMessages(TELL_RESETUSERINFOHANDLE)
                //处理请求结果
                val mergeResultList = ArrayList<Any>()
                for(j in 0..list.size - 1){
                    mergeResultList.addAll(list[j])
                }
                val chatFiles = mergeResultList.map { it as MessageRecord}.toMutableList()
                //为空就返回
                if(chatFiles.size==0){
                    mutiParksHandler.sendMessage(mutiParksHandler.obtainMessage(TELL_RESETUSERINFOHANDLE,reqKey))
                    return
                }
                imService.diskFilesArrived(chatFiles)
                resetMutiParkListHandle(reqKey)
            }
        }


        private fun resetUserInfoHandle(){
            if (clubIndex!=null) {
                curClubsParkNum = 0
                totalClubs.clear()
                clubIndex = null
            }
        }

        /**
         * Drops the reassembly buffer for this key. Parts that arrive later start a new buffer.
         */
        private fun resetMutiParkListHandle(key:String){
            if (reqReListContainer.containsKey(key)) {
                reqReListContainer.remove(key)
            }
        }

        private fun resetClubHandle(key:String){
            if (reqReListContainer.containsKey(key)) {
                reqReListContainer.remove(key)
            }
        }

        override fun onError(showcontent:String) {

            // Connection errors are shown to the user through the service's other-device notice
            // with this text.
            imService.notifyHasLoggedAtOtherDevice(showcontent)
        }
    }
}
