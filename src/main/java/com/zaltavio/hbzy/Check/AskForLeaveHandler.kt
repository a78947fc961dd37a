/*
 * Handles the ask-for-leave action. It builds the ASK_FOR_LEAVE record, stops with a toast when
 * there is no network or the record is invalid, and otherwise asks for confirmation before the
 * fragment commits the leave record.
 */
package com.zaltavio.hbzy.Check

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.ixmelor.android.DeviceUtils
import com.zaltavio.hbzy.R
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.support.v4.toast

class AskForLeaveHandler(private val builder: CheckViewBuilder, private val ankoContext: AnkoContext<CheckFragment>) {
    suspend fun invoke(scope: CoroutineScope, view: View?) {

        // This record is only used for the validity test; the commit below asks the fragment again
        // by type instead of passing this object.
        val record = builder.fragment.getCheckRecordOf(CheckType.ASK_FOR_LEAVE, null)
        val rootChecker = DeviceUtils.getInstance()
        if (!rootChecker.isNetworkAvailable) {
            builder.fragment.toast("当前无网络连接，请检查网络!")

        } else if (!record.isValid()) {
            builder.fragment.toast(R.string.prompt_get_location_failed)

        } else {
            val DialogAskForLeave = AlertDialog.Builder(builder.fragment.activity).create()

            DialogAskForLeave.setMessage("您确定请假吗？")

            // Because the dialog is not cancelable, back and outside taps do not close it, so it
            // closes only through a button.
            DialogAskForLeave.setCancelable(false)

            // The commit is wired to the BUTTON_NEGATIVE slot, which carries the confirm label,
            // while the positive slot is the empty cancel.
            DialogAskForLeave.setButton(DialogInterface.BUTTON_NEGATIVE, "确定") { _, _ ->
                builder.fragment.commitCheckRecordOf(CheckType.ASK_FOR_LEAVE, null)
            }

            DialogAskForLeave.setButton(DialogInterface.BUTTON_POSITIVE, "取消") { _, _ -> }

            DialogAskForLeave.show()
        }

    }

}
