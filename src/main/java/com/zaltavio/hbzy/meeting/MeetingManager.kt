/*
 * Hands a home config item off to an external meeting app by sending an ACTION_VIEW intent built
 * from one formatted URI template. startMeetingApp first checks whether any activity can resolve
 * that URI. If none can, it offers MeetingApi.prepareMeetingApp; otherwise it shows a room list,
 * and tapping a room launches the app with a URI filled from UserSession values. The check and the
 * launch both build their URI through getEntranceUri, so they share the template and its argument
 * order.
 */
package com.zaltavio.hbzy.meeting

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean
import org.jetbrains.anko.alert
import org.jetbrains.anko.cancelButton
import org.jetbrains.anko.customView
import org.jetbrains.anko.include
import org.jetbrains.anko.sdk25.coroutines.onItemClick
import org.jetbrains.anko.yesButton
import timber.log.Timber

/**
 * 会议管理者
 * 校验会议APP是否安装，如果没安装则弹框提示安装。
 * 如果已安装则弹框选择会议室，然后跳往APP加入会议
 */
object MeetingManager {

    /**
     * Placeholders are filled positionally by getEntranceUri: one %d (bandwidth) and six %s.
     */
    private const val MEETING_APP_ENTRANCE_URI = "conf://net.viazijing.cloud/join?loginid=%s&bandwidth=%d" +
            "&phoneno=%s&nickname=%s&loginPwd=%s&mrnum=%s&mrpin=%s"

    fun startMeetingApp(context: Context, config: HomeConfigBean.ConfigItem) {
        if (!isMeetingAppInstalled(context)) {    //未安装会议app的弹窗提示
            context.alert("您还没有安装【会议通】，请先下载安装") {
                yesButton {//点击“是”后执行的动作
                    MeetingApi.prepareMeetingApp(context, config)
                }
                cancelButton { Timber.d("canceled.") }
            }.show()
        } else {
            attendMeeting(context, config)
        }
    }

    @SuppressLint("InflateParams")
    private fun attendMeeting(context: Context, config: HomeConfigBean.ConfigItem) {
        // Declared before the alert so the click handler can capture it; the alert has been shown
        // and assigned by the time a click happens.
        var dlg: DialogInterface? = null
        fun dismissDialog() {
            dlg?.dismiss()
        }
        dlg = context.alert {
            customView {
                include<View>(R.layout.dialog_select_meeting_root) {
                    val listView = findViewById<ListView>(R.id.roomList)!!
                    // Labels show the number each row sends: for example, row position 0 reads
                    // 会议室1(8000000), and clicking it passes "8000000".
                    listView.adapter = ArrayAdapter<String>(this@alert.ctx, R.layout.meeting_item_meeting_room, R.id.room, (1..10).map { "会议室$it" + "(800000${it - 1})" })
                    listView.onItemClick { _, _, i, _ ->
                        gotoMeetingApp(context, "800000$i", "")
                        dismissDialog()
                    }
                }
            }
        }.show()
    }

    //查看是否已安装会议APP
    private fun isMeetingAppInstalled(context: Context): Boolean {
        // Only whether the URI resolves matters here, so fixed nickname and meeting values are
        // enough.
        val cloudEntranceUri = getEntranceUri(UserSession.loginId(), nickname = "xxx", meetingNumber = "800000", meetingPassword = "")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(cloudEntranceUri)
        // MATCH_DEFAULT_ONLY limits the check to activities that startActivity would accept.
        val info = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return info != null
    }

    //进入会议APP，根据会议id  加入会议
    private fun gotoMeetingApp(context: Context, meetingNumber: String, meetingPassword: String) {
        var name = UserSession.nickname()
        // Falls back to the user name when the nickname is null or empty; a null result becomes
        // "".
        if (name.isNullOrEmpty()) {
            name = UserSession.userName()
        }

        val cloudEntranceUri = getEntranceUri(UserSession.loginId(), nickname = name ?: "", meetingNumber = meetingNumber, meetingPassword = meetingPassword)
        Timber.d("gotoMeetingApp uri: $cloudEntranceUri")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(cloudEntranceUri)
        context.startActivity(intent)
    }

    private fun getEntranceUri(
            loginId: String, loginPassword: String = "", nickname: String = "", bindWith: Int = 1024,
            phoneNumber: String = "", meetingNumber: String = "", meetingPassword: String = ""
    ): Uri {
        // Arguments must follow the template order, and bindWith must be an Int for %d.
        val url = String.format(MEETING_APP_ENTRANCE_URI, loginId, bindWith, phoneNumber, nickname,
                loginPassword, meetingNumber, meetingPassword)
        return Uri.parse(url)
    }

}
