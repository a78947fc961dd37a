/*
 * Builds the app's dialogs with Anko's alert builders: an exit notice and a generic alert that are
 * built but not shown, a waiting dialog with a custom message layout, a no-network prompt, and a
 * logout prompt. The logout prompt shares one flag that is set when it is shown and cleared only
 * by its confirm button.
 */
package com.zaltavio.hbzy.main

import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.ixmelor.android.HttpUtils
import com.ixmelor.android.util.HttpUtil
import com.zaltavio.hbzy.R
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.include

object Dialogs {
    // Keeps the "logged in on another device" prompt from being shown more than once at a time
    private var promptingUserHasLoggedAtOtherDevices = false

    fun exitingAppDialog(context: Context) = context.alert("正在退出...").build().apply { setCancelable(false) }

    fun alert(context: Context, message: String, cancelable: Boolean) =
            context.alert(message).build().apply { setCancelable(cancelable) }

    fun promptUserHasLoggedAtOtherDevices() {
        if (!promptingUserHasLoggedAtOtherDevices) {
            // With no top activity, nothing is shown and the flag stays false, so a later call can
            // try again.
            ActivityUtils.getTopActivity()?.let { topActivity ->
                promptingUserHasLoggedAtOtherDevices = true
                topActivity.alert("该用户在其他设备登陆，确定退出？") {
                    positiveButton(android.R.string.yes) {
                        // The dialog cannot be cancelled, so this button is its only way out and
                        // the only place the flag is reset.
                        promptingUserHasLoggedAtOtherDevices = false
                        HttpUtils.debugEnabled = false
                        MainActivity.logout(topActivity)
                    }
                }.show().setCancelable(false)
            }
        }
    }

    fun showWaitingDialog(context: Context, msg: String): DialogInterface {
        return context.alert {
            customView {
                include<ViewGroup>(R.layout.waitting_dialog) {
                    // The !! throws if the waiting layout lacks a view with this id.
                    val text_view: TextView = findViewById(R.id.message)!!
                    text_view.text = msg
                }
            }
        }.show()
    }

    fun showNoNetworkDialog(context: Context) = context.alert("当前无网络连接，是否进行网络设置") {
        positiveButton(android.R.string.yes) { HttpUtil.openWirelessSettings(context) }
        negativeButton(android.R.string.no) {}
    }.show()
}
