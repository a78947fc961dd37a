/*
 * Shows details of a chat club, either a group or a discussion group, and lets the user open its
 * member list and shared files, rename it, add members or leave it. onViewCreated reads the
 * arguments built by newInstance, binds the views and sets visibility by club type. It then fills
 * the header from the locally cached session and loads the member list in the background, binding
 * again when that list arrives. The member usernames gathered while binding are kept in crewList,
 * which both the member-list screen and the add-member merge read. Results from the rename and
 * contact-picker screens come back through onActivityResult, matched by the companion's request
 * codes.
 */
package com.zaltavio.hbzy.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ixmelor.android.AsyncTasks
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.chat.ChatHelper
import com.zaltavio.hbzy.chat.ContactFinder
import com.zaltavio.hbzy.chat.activity.ChatClubMemberListActivity
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.group.entities.ClubMemberEntity
import com.zaltavio.hbzy.group.entities.ClubMemberListEntity
import com.zaltavio.hbzy.group.misc.BooleanHolder
import com.zaltavio.hbzy.home.config.HomeConfigNavigator
import com.zaltavio.hbzy.newcontact.SelectContactActivity
import com.zaltavio.hbzy.utils.OperationResult
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.cancelButton
import org.jetbrains.anko.okButton
import org.jetbrains.anko.support.v4.alert
import timber.log.Timber

class ClubDetailFragment : BasicFragment(), View.OnClickListener {

    private var clubName: String? = null
    /**
     * Set from the arguments in readParams before anything else runs; reading it earlier throws
     * because it is lateinit.
     */
    internal lateinit var clubId: String
    /**
     * Chooses between group and discussion-group wording, icons and controls; true only when the
     * argument type matches the GroupChat description.
     */
    private var isGroup = true
    /**
     * Stays null until bindData receives a non-empty member list, then holds every member's
     * username, not just the four shown.
     */
    private var crewList: ArrayList<String>? = null
    private var newName: String? = null
    /**
     * Assigned only after a successful member fetch; reading it before then throws.
     */
    private lateinit var clubs: List<ClubMemberEntity>

    private var groupAvatar: ImageView? = null
    private var groupName: TextView? = null
    private var groupDesc: TextView? = null

    private var clubMember: ViewGroup? = null
    private var clubMemberCount: TextView? = null
    private var clubMemberLabel: TextView? = null

    private var person1: ViewGroup? = null
    private var avatar1: ImageView? = null
    private var name1: TextView? = null

    private var person2: ViewGroup? = null
    private var avatar2: ImageView? = null
    private var name2: TextView? = null

    private var person3: ViewGroup? = null
    private var avatar3: ImageView? = null
    private var name3: TextView? = null

    private var person4: ViewGroup? = null
    private var addPerson: ViewGroup? = null
    private var avatar4: ImageView? = null
    private var name4: TextView? = null

    private var clubShareFile: ViewGroup? = null

    private var actionDelete: View? = null

    private var bottomDivider: View? = null
    private var bottomBar: ViewGroup? = null

    private var teamUpdateName: ViewGroup? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_club_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: readParams sets clubId and isGroup, which the later steps read, and
        // bindView must fill the view fields before any of them is dereferenced with !!.
        readParams(arguments!!)
        bindView(view)
        setViewsVisibility()
        // The first pass with null shows the cached header and hides every member slot until the
        // network result arrives.
        bindData(null)
        fetchClubMemberInfo(clubId)
    }

    private fun setViewsVisibility(){
        if (isGroup) {
            // Groups hide the bottom bar and the rename row; only discussion groups can be renamed
            // or left from here.
            bottomDivider!!.visibility = View.GONE
            bottomBar!!.visibility = View.GONE
            teamUpdateName!!.visibility = View.GONE
        } else {
            bottomDivider!!.visibility = View.VISIBLE
            bottomBar!!.visibility = View.VISIBLE
            teamUpdateName!!.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_UPDATE_CLUB_NAME) {
                //更换姓名
                newName = data.getStringExtra("newName")
                groupName?.text = newName
            } else if (requestCode == REQUEST_CODE_ADD_MEMBER) {
                //增加一个人
                val userIds = SelectContactActivity.getUserIds(data)
                // The picked ids are merged with the current members before the add runs.
                addClubMember(userIds)
            }
        }
    }

    private fun bindData(members: List<ClubMemberEntity>?) {
        // The locally cached session, if there is one, supplies the display name and creation
        // time; otherwise the name falls back to the fragment argument.
        val session = ChatHelper.getGroup(clubId)
        groupName?.text = if (session != null) session.clubname else clubName
        clubMemberLabel!!.setText(if (isGroup) R.string.group_member_label else R.string.mass_member_label)
        groupAvatar!!.setImageResource(if (isGroup) R.drawable.login_defalt_club_avatar else R.drawable.taolunzutubiao_icon1)
        val lastMessage = session?.creattime
        if (lastMessage != null) {
            // The creation time is appended after a type-specific prefix; without a cached
            // session, a type-specific "unknown" text is shown instead.
            groupDesc?.text = (if (isGroup) "本群创建于 " else "本讨论组创建于 ") + lastMessage
        } else {
            groupDesc?.text = (if (isGroup) "本群创建时间未知" else "本讨论组创建时间未知")
        }
        if (members != null && members.isNotEmpty()) {
            val memberCount = members.size
            clubMemberCount!!.text = String.format(getString(R.string.club_member_count), memberCount)
            //根据成员的数量，设置成员放置的位置的Visibility
            setPersonViewsVisibility(memberCount)

            // Rebuilt on every bind, so it always matches the latest member list.
            crewList = ArrayList()
            for (i in 0 until memberCount) {
                val entity = members[i]
                crewList!!.add(entity.USERNAME)
                // Members not found in the contacts are still added to crewList, but their slot
                // text, tag and avatar are left unchanged.
                val user = ContactFinder.findEmployee(entity.USERNAME)
                if (user != null) {
                    // Only indexes 0 to 3 fill a slot; later members are recorded in crewList
                    // only. The entity stored as the tag is what onClick uses to open a chat.
                    when (i) {
                        0 -> {
                            name1?.text = user.name
                            person1?.tag = entity
                            ImageLoader.with(this).load(user.avatarPath)
                                    .placeholder(user.defaultAvatar)
                                    .into(avatar1!!)
                        }
                        1 -> {
                            name2?.text = user.name
                            person2?.tag = entity
                            ImageLoader.with(this).load(user.avatarPath)
                                    .placeholder(user.defaultAvatar)
                                    .into(avatar2!!)
                        }
                        2 -> {
                            name3?.text = user.name
                            person3?.tag = entity
                            ImageLoader.with(this).load(user.avatarPath)
                                    .placeholder(user.defaultAvatar)
                                    .into(avatar3!!)
                        }
                        3 -> {
                            // For discussion groups, person4 is GONE, so a fourth member is bound
                            // here but not shown.
                            name4?.text = user.name
                            person4?.tag = entity
                            ImageLoader.with(this).load(user.avatarPath)
                                    .placeholder(user.defaultAvatar)
                                    .into(avatar4!!)
                        }
                    }
                }
            }
        } else {
            setPersonViewsVisibility(0)
        }
    }

    internal fun fetchClubMemberInfo(clubId: String) {
        // An empty id logs and returns without loading, so the member slots stay hidden.
        if (TextUtils.isEmpty(clubId)) {
            Timber.d("fetchClubMemberInfo: clubId is empty")
            return
        }
        // The loader runs off the main thread with clubId, and the callback then runs on the UI
        // thread, where touching views is allowed.
        AsyncTasks.runInBackgroundThenUi(clubId, ClubMemberListLoader, object : AsyncTasks.UiCallback<ClubMemberListEntity?> {
            override fun runOnUiThread(arg: ClubMemberListEntity?) = onMemberListResult(arg)

            fun onMemberListResult(memberList: ClubMemberListEntity?) {
                // A null or failed result is only logged, so the screen keeps whatever the
                // previous bind showed.
                if (memberList != null && memberList.isSuccessful) {
                    clubs = memberList.clubs
                    bindData(memberList.clubs)
                } else {
                    Timber.d("fetch club member information failed.")
                }
            }
        })
    }

    private fun readParams(arguments: Bundle) {
        clubName = arguments.getString(KEY_CLUB_NAME)
        // A missing club id throws here, so newInstance or an equivalent argument set is required.
        clubId = arguments.getString(KEY_CLUB_ID)!!
        val type = arguments.getString(KEY_CLUB_TYPE)
        isGroup = ChatMessage.ChatType.GroupChat.des.toString() == type
    }

    private fun bindView(view: View) {
        groupAvatar = view.findViewById<View>(R.id.avatar) as ImageView
        groupName = view.findViewById<View>(R.id.name) as TextView
        groupDesc = view.findViewById<View>(R.id.desc) as TextView

        clubMember = view.findViewById<View>(R.id.club_member) as ViewGroup
        clubMemberCount = view.findViewById<View>(R.id.club_member_count) as TextView
        clubMemberLabel = view.findViewById<View>(R.id.club_member_label) as TextView

        person1 = view.findViewById<View>(R.id.person1) as ViewGroup
        avatar1 = view.findViewById<View>(R.id.avatar1) as ImageView
        name1 = view.findViewById<View>(R.id.name1) as TextView

        person2 = view.findViewById<View>(R.id.person2) as ViewGroup
        avatar2 = view.findViewById<View>(R.id.avatar2) as ImageView
        name2 = view.findViewById<View>(R.id.name2) as TextView

        person3 = view.findViewById<View>(R.id.person3) as ViewGroup
        avatar3 = view.findViewById<View>(R.id.avatar3) as ImageView
        name3 = view.findViewById<View>(R.id.name3) as TextView

        person4 = view.findViewById<View>(R.id.person4) as ViewGroup
        addPerson = view.findViewById<View>(R.id.add_person) as ViewGroup
        // The picker is started from the host activity rather than the fragment, using
        // REQUEST_CODE_ADD_MEMBER.
        addPerson!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.apply {
                    startActivityForResult(
                            SelectContactActivity.createPickContactIntent(this, null, "选择联系人"),
                            REQUEST_CODE_ADD_MEMBER)
                }
            }

        })
        avatar4 = view.findViewById<View>(R.id.avatar4) as ImageView
        name4 = view.findViewById<View>(R.id.name4) as TextView

        clubShareFile = view.findViewById<View>(R.id.club_share_file_section) as ViewGroup

        actionDelete = view.findViewById(R.id.action1)

        bottomDivider = view.findViewById(R.id.bottom_divider)
        bottomBar = view.findViewById<View>(R.id.bottom_bar) as ViewGroup

        teamUpdateName = view.findViewById<View>(R.id.rv_update_name) as ViewGroup

        clubMember!!.setOnClickListener(this)

        person1!!.setOnClickListener(this)
        person2!!.setOnClickListener(this)
        person3!!.setOnClickListener(this)
        person4!!.setOnClickListener(this)
        clubShareFile!!.setOnClickListener(this)
        actionDelete!!.setOnClickListener(this)

        teamUpdateName!!.setOnClickListener(this)

    }

    override fun onClick(v: View) {
        // Fixed ids are matched first; any other click comes from a member slot and is handled by
        // its tag.
        when(v.id) {
            R.id.club_share_file_section -> {
                GroupTeamActivity.openSharedFiles(activity!!, clubId)
            }
            R.id.rv_update_name -> {
                //启动修改名字Activity
                val name = clubName ?: ""
                val intent = UpdateNameActivity.createIntent(activity!!, clubId, name)
                startActivityForResult(intent, REQUEST_CODE_UPDATE_CLUB_NAME)
            }
            R.id.action1 -> {
                deleteClub(clubId)
            }
            R.id.club_member -> {
                // Passes every member's username, or null if no members have been bound yet.
                ChatClubMemberListActivity.start(activity!!, crewList)
            }
            else -> {
                val tag = v.tag
                // A slot that was never bound has no ClubMemberEntity tag, so clicking it does
                // nothing.
                if (tag is ClubMemberEntity) {
                    HomeConfigNavigator.openChat(activity, tag.USERNAME, "")
                }
            }
        }
    }

    private fun deleteClub(clubId: String) {
        val title = StringBuilder("确定退出").append(if (isGroup) "群组" else "讨论组").append("吗?").toString()
        // A confirmation dialog whose wording depends on the club type; only its OK button starts
        // the leave request, and cancel just closes it.
        alert(title, null) {
            okButton {
                doDeleteClub(clubId)
            }
            cancelButton { }
        }.show()
    }

    private fun doDeleteClub(clubId: String) {
        AsyncTasks.runInBackgroundThenUi(clubId, ClubResultLoader, object : AsyncTasks.UiCallback<OperationResult> {
            override fun runOnUiThread(arg: OperationResult) = onDeleteResult(arg)

            fun onDeleteResult(result: OperationResult) {
                val hostActivity = activity
                // On success, DeleteGroupEvent(true) is posted on the default EventBus so
                // subscribers can react, then the host activity is closed if the fragment is still
                // attached.
                if (result.isSuccessful) {
                    Timber.d("deleteClub: successfully")
                    Toast.makeText(hostActivity, R.string.mass_delete_and_exit_success, Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(com.zaltavio.hbzy.group.eventbusbean.DeleteGroupEvent(true))
                    hostActivity?.finish()
                } else {
                    Toast.makeText(hostActivity, R.string.mass_delete_and_exit_failed, Toast.LENGTH_SHORT).show()
                    Timber.d("delete club failed.")
                }
            }
        })
    }

    private fun setPersonViewsVisibility(memberCount: Int) {
        // INVISIBLE keeps the empty slots' space so the layout does not shift; each slot shows
        // once the count passes its index.
        person1!!.visibility = if (memberCount > 0) View.VISIBLE else View.INVISIBLE
        person2!!.visibility = if (memberCount > 1) View.VISIBLE else View.INVISIBLE
        person3!!.visibility = if (memberCount > 2) View.VISIBLE else View.INVISIBLE
        // Groups treat person4 as a fourth member slot. Discussion groups replace it with the
        // add-member button.
        if (isGroup) {
            person4!!.visibility = if (memberCount > 3) View.VISIBLE else View.INVISIBLE
        } else {
            person4!!.visibility = View.GONE
            addPerson!!.visibility = View.VISIBLE
        }
    }

    private fun addClubMember(userIds: List<String>) {
        // Nothing happens when no contacts were picked or the club id is empty.
        if (!userIds.isEmpty() && clubId.isNotEmpty()) {
            // Picked ids come first and existing members follow, as a set, so duplicates collapse:
            // members [a, b] plus picks [b, c] give {b, c, a}. With no crewList, the picked list
            // is used as it is.
            var newMemberIds: Collection<String> = crewList?.run { userIds.toSet() + this } ?: userIds
            // The add runs in a coroutine on the UI dispatcher, with this fragment and the merged
            // ids.
            launch(UI) { AddMemberCoroutine(this@ClubDetailFragment, newMemberIds).invoke(this) }
        }
    }

    companion object {
        private val MAX_PERSONS = 4
        private val TAG = "ClubDetailFragment"
        private const val REQUEST_CODE_ADD_MEMBER = 12
        /**
         * Not private, so other classes can match rename results by this code.
         */
        const val REQUEST_CODE_UPDATE_CLUB_NAME = 13

        private val KEY_CLUB_NAME = "CLUB_NAME"
        private val KEY_CLUB_ID = "CLUB_ID"
        private val KEY_CLUB_TYPE = "CLUB_TYPE"
        /**
         * Stores the three values under the keys that readParams reads back; clubType should be
         * the GroupChat description for a group, and any other value gives discussion-group
         * behaviour.
         */
        fun newInstance(clubId: String, clubName: String, clubType: String): ClubDetailFragment {
            val args = Bundle()
            args.putString(KEY_CLUB_NAME, clubName)
            args.putString(KEY_CLUB_ID, clubId)
            args.putString(KEY_CLUB_TYPE, clubType)
            val fragment = ClubDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
