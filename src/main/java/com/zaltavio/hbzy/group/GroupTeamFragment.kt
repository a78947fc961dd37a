/*
 * Shows the user's clubs in a list. Tapping a club either opens its chat or, when the host
 * activity's intent carries a forwarded message, asks for confirmation and forwards the message
 * there. New clubs start from refresh, which opens a contact picker; its result is turned into
 * employees, and buildTeam adds the current user with role "2". CreateClubTask then sends the club
 * in the background and the list is reloaded. EventBus registration spans onCreate to onDestroy,
 * and delete or rename events also reload the list; the adapter must exist before any load result
 * arrives.
 */
package com.zaltavio.hbzy.group

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.ixmelor.android.AsyncTasks
import com.ixmelor.android.util.StringUtils
import com.zaltavio.hbzy.AppEvents as Events
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.chat.ContactFinder
import com.zaltavio.hbzy.chat.activity.ChatActivity
import com.zaltavio.hbzy.chat.activity.ForwardMessageData
import com.zaltavio.hbzy.chat.smack.MessageTypes
import com.zaltavio.hbzy.chat.util.ChatUtils
import com.zaltavio.hbzy.chat.util.XmlMessageParser
import com.zaltavio.hbzy.group.entities.ClubEntity
import com.zaltavio.hbzy.group.entities.ClubListEntity
import com.zaltavio.hbzy.group.entities.CreateClubEntity
import com.zaltavio.hbzy.group.entities.CreateClubMemberEntity
import com.zaltavio.hbzy.group.entities.ResultEntity
import com.zaltavio.hbzy.group.eventbusbean.DeleteGroupEvent
import com.zaltavio.hbzy.newcontact.Employee
import com.zaltavio.hbzy.newcontact.SelectContactActivity
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class GroupTeamFragment : BasicFragment(), Refreshable {

    private lateinit var listView: ListView
    private lateinit var adapter: ClubListAdapter
    /**
     * Set only when the intent has a "forwardedMessage" extra; while set, item taps open the
     * forwarding dialog and team headers are hidden.
     */
    private var forwardMessageData: ForwardMessageData? = null

    private var presenter = ClubPresenter
    override fun getLayoutResId(): Int = R.layout.fragment_group_mass

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThreadss(event: DeleteGroupEvent?) {
        // A null event or one whose flag is false leaves the list unchanged.
        if (event != null && event.flag) {
            fetchClubData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: Events.UpdClubNameMsEvent) {
        fetchClubData()
    }

    private fun bindViews(view: View) {
        listView = view.findViewById<View>(android.R.id.list) as ListView
        // onItemClickListener is initialized when the fragment is constructed, so it already
        // exists by the time this runs in onViewCreated.
        listView.setOnItemClickListener(onItemClickListener)
    }

    // Loads the club list on Anko's background pool, then updates the list on the UI thread.
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    private fun fetchClubData() {
        launch(UI) {
            val entity = async(org.jetbrains.anko.coroutines.experimental.POOL) { ClubListBgCoroutine().invoke(this) }.await()
            // A null result is dropped, and so is any result that arrives after the fragment lost
            // its activity or became hidden; the list then keeps its previous rows until the next
            // load.
            if (entity != null && null != activity && isVisible) {
                updateClubList(entity)
            }
        }
    }

    private fun updateClubList(clubListEntity: ClubListEntity?) {
        adapter.setItems(buildDataList(clubListEntity))
    }

    private fun buildDataList(clubListEntity: ClubListEntity?): ArrayList<ClubEntity>? {
        // A null input gives a null list, which onViewCreated passes to build the adapter before
        // any data has loaded.
        return clubListEntity?.let { ClubListEntity.getClubsWithTitle(it) }
    }

    private fun createClub(createClubEntity: CreateClubEntity) {
        AsyncTasks.runInBackgroundThenUi(createClubEntity, CreateClubTask, object : AsyncTasks.UiCallback<ResultEntity?> {

            override fun runOnUiThread(result: ResultEntity?) {
                handleResult(result)
            }

            fun handleResult(result: ResultEntity?) {
                // Only a non-null, successful result reloads the list; any other outcome is only
                // logged.
                if (result != null && result.isSuccessful) {
                    Timber.d("create club successfully")
                    fetchClubData()
                } else {
                    Timber.d("create club failed.")
                }
            }
        })
    }

    private fun buildTeam(users: List<Employee>): CreateClubEntity {
        // The name is derived from the picked users alone; the owner appended below does not
        // contribute to it.
        val clubName = ClubPresenter.createTeamName(users)
        val entity = CreateClubEntity(clubName)
        val clubs = ArrayList<CreateClubMemberEntity>()

        for (employee in users) {
            val member = CreateClubMemberEntity(employee.userId)
            clubs.add(member)
        }
        // The current user is added after the picked members with role "2"; if they were also
        // picked, they appear twice in the member list.
        val owner = CreateClubMemberEntity(UserSession.currentUsername())
        owner.clubrole = "2"
        clubs.add(owner)
        entity.users = clubs
        return entity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        forwardMessageData = activity!!.intent.getParcelableExtra<ForwardMessageData>("forwardedMessage")

        // The adapter starts from buildDataList(null), and real rows arrive later through
        // fetchClubData.
        adapter = ClubListAdapter(buildDataList(null))
        adapter.setHideTeamHeaders(forwardMessageData != null)
        listView.adapter = adapter
        fetchClubData()
    }

    private val onItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            // In forwarding mode, every tap goes to the confirmation dialog for the row at that
            // position.
            if (forwardMessageData != null) {
                val entity = adapter.getItem(pos)
                showDialog(entity as ClubEntity, forwardMessageData?.content, forwardMessageData?.contentType)
                return
            }
            val data = parent.getItemAtPosition(pos)
            if (data is ClubEntity) {
                // Header rows open nothing.
                if (data.isHeader) {
                    return
                }
                ChatActivity.start(activity, data.clubid, data.clubname, data.chatType,
                        -1L)
            }
        }
    }

    private fun showDialog(destination: ClubEntity, text: String?, type: String?) {

        val oppositeId = destination.clubid
        val teamName = destination.clubname

        var messageBody = text
        // For file messages, the body is wrapped in an XML document so the parser can read it. If
        // a receiver with text is found, the preview is the label plus that receiver; otherwise it
        // is the label plus the raw body.
        if (MessageTypes.fileType() == type) {
            val fileInfo = XmlMessageParser.parseFileInfo("<?xml version=\"1.0\" encoding=\"UTF-8\"?><body>$messageBody</body>")
            if (fileInfo != null && StringUtils.hasText(fileInfo.receiver)) {
                messageBody = "[文件] " + fileInfo.receiver
            } else {
                messageBody = "[文件]" + messageBody!!
            }
        } else if (MessageTypes.imageType() == type) {
            // Image previews show only the label and not the content.
            messageBody = "[图片]"
        }

        val dialog = AlertDialog.Builder(getActivity())
        dialog.setTitle("发送到 $teamName")
        val content = ChatUtils.convertConverPicStr(messageBody)
        dialog.setMessage(content)
        dialog.setPositiveButton("发送",
                DialogInterface.OnClickListener { dialog, which ->
                    getActivity()?.setResult(Activity.RESULT_OK)
                    getActivity()?.finish()
                    ChatActivity.start(activity, oppositeId, teamName, destination.chatType,
                            forwardMessageData)
                })
        dialog.setNegativeButton("取消", null)
        dialog.show()
    }

    /**
     * Instead of reloading, this opens the contact picker from the host activity under
     * REQUEST_CODE_CONTACTS; club creation continues in onActivityResult.
     */
    override fun refresh() {
        getActivity()?.let {
            it.startActivityForResult(SelectContactActivity.createPickContactIntent(it, null, "选择联系人"),
                    REQUEST_CODE_CONTACTS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A club is created only when this request returns OK with data and at least one user ID.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CONTACTS && data != null) {
            val userIDs = SelectContactActivity.getUserIds(data)
            if (userIDs != null && userIDs.isNotEmpty()) {
                val userNames = SelectContactActivity.getUsernames(data)
                afterSelectContacts(userIDs, userNames)
            }
        }
    }

    private fun afterSelectContacts(userIds: List<String>, username: List<String>) {
        Timber.d(username.joinToString())
        // zip stops at the shorter list, and IDs with no matching employee are dropped. For
        // example, 3 IDs with 1 unknown give 2 members plus the owner. Usernames are only logged.
        val pairs = userIds.zip(username)
        val employees = pairs.mapNotNull { ContactFinder.findEmployee(it.first) }
        createClub(buildTeam(employees))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {

        /**
         * Matches the request started in refresh against the result checked in onActivityResult.
         */
        private val REQUEST_CODE_CONTACTS = 1

        fun newInstance(): GroupTeamFragment {
            val args = Bundle()

            val fragment = GroupTeamFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private object CreateClubTask : AsyncTasks.BackgroundTask<CreateClubEntity, ResultEntity?> {
        override fun runInBackground(inputData: CreateClubEntity): ResultEntity? {
            // Runs off the UI thread; null or failed results reach handleResult on the UI thread.
            return ClubPresenter.createTeam(inputData)
        }
    }

}
