/*
 * Hosts three group screens, chosen by the ENTRANCE extra: 1 for the club list, 2 for club detail
 * and 3 for shared files. The companion helpers build the intents, using PARAM1 to PARAM3 for the
 * club id, name and chat type. readParams stores these extras and sets the title. initViews and
 * getSupportContentFragment depend on those stored values, so readParams has to run first. The
 * header buttons do nothing themselves and only call refresh on a content fragment that implements
 * Refreshable.
 */
package com.zaltavio.hbzy.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.chat.smack.ChatMessage
import org.jetbrains.anko.sdk25.coroutines.onClick

class GroupTeamActivity : BasicActivity() {

    companion object {
        fun openClubList(context: Context) {
            context.startActivity(Intent(context, GroupTeamActivity::class.java).apply {
                putExtra("ENTRANCE", 1)
            })
        }

        fun openSharedFiles(context: Context, clubId: String) {
            context.startActivity(Intent(context, GroupTeamActivity::class.java).apply {
                putExtra("ENTRANCE", 3)
                putExtra("PARAM1", clubId)
            })
        }

        /**
         * The chat type is sent as a string because it is read back with getStringExtra and
         * parsed. Entrance 2 needs all three params.
         */
        fun openClubDetail(context: Context, clubId: String, clubName: String, chatType: Int) {
            context.startActivity(Intent(context, GroupTeamActivity::class.java).apply {
                putExtra("ENTRANCE", 2)
                putExtra("PARAM1", clubId)
                putExtra("PARAM2", clubName)
                putExtra("PARAM3", chatType.toString())
            })
        }
    }

    private var forward: String? = null
    /**
     * A missing ENTRANCE falls back to 1. An unknown value such as 5 gets no title or buttons but
     * still shows GroupTeamFragment.
     */
    private var entranceType = 1

    private var clubId: String? = null
    private var clubName: String? = null
    private var chatType: String? = null

    override fun readParams() {
        super.readParams()

        // No helper sets forward; when it equals "yes", the add button on the list screen stays
        // hidden.
        forward = intent.getStringExtra("forward")
        entranceType = intent.getIntExtra("ENTRANCE", 1)

        clubId = intent.getStringExtra("PARAM1")
        clubName = intent.getStringExtra("PARAM2")
        chatType = intent.getStringExtra("PARAM3")

        setTitleString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
    }

    private fun setTitleString() {
        when (entranceType) {
            1 -> titleString = getString(R.string.group)
            // parseInt throws if chatType is null or not numeric. A value equal to TeamChat.des
            // gives the mass-information title; any other number gives the group-information
            // title.
            2 -> titleString = getString(if (Integer.parseInt(chatType) == ChatMessage.ChatType.TeamChat.des) R.string.mass_information else R.string.group_information)
            3 -> titleString = getString(R.string.club_share_file)
        }
    }

    private fun initViews() {
        when (entranceType) {
            1 -> {
                if ("yes" != forward) {
                    rightButton.apply {
                        visibility = View.VISIBLE
                        setBackgroundResource(R.drawable.tianjiazhankai_icon1)
                        // The tap is passed to the current content fragment, and nothing happens
                        // unless that fragment implements Refreshable.
                        onClick {
                            val f = contentFragment
                            if (f is Refreshable) {
                                f.refresh()
                            }
                        }
                    }
                }
            }
            2 -> {
            }
            3 -> {
                rightTextView.text = getString(R.string.file_upload)
                rightTextView.visibility = View.VISIBLE
                // The upload label uses the same dispatch, written as a safe cast.
                rightTextView.onClick { (contentFragment as? Refreshable)?.refresh() }
            }
        }
    }

    override fun getSupportContentFragment(): Fragment? {
        return when (entranceType) {
            // The !! checks throw if entrance 2 arrives without the three params; openClubDetail
            // always supplies them. For entrance 3, clubId may be null.
            2 -> ClubDetailFragment.newInstance(clubId!!, clubName!!, chatType!!)
            3 -> GroupMassFragment.newInstance(clubId)
            else -> GroupTeamFragment.newInstance()
        }
    }
}
