/*
 * Handles the check-in action through ordered gates. No network or an invalid CHECK record each
 * end with a toast. Users whose home config cache holds the face-recognition key are sent to the
 * camera through CaputerTest with the fragment's request code, and a note is asked for first when
 * the fragment reports a wrong location. All other users get a confirm dialog that commits the
 * CHECK record.
 */
package com.zaltavio.hbzy.Check

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.ixmelor.android.DeviceUtils
import com.zaltavio.hbzy.NoteInputDialog
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.home.config.HomeConfigManager
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.support.v4.toast

class CheckInHandler(private val builder: CheckViewBuilder, private val ankoContext: AnkoContext<CheckFragment>) {

    suspend fun invoke(scope: CoroutineScope, view: View?) {

        val record = builder.fragment.getCheckRecordOf(CheckType.CHECK, null)
        val rootChecker = DeviceUtils.getInstance()
        if (!rootChecker.isNetworkAvailable) {
            builder.fragment.toast("当前无网络连接，请检查网络!")

        } else if (!record.isValid()) {
            builder.fragment.toast(R.string.prompt_get_location_failed)

        } else if (HomeConfigManager.getManager().containsCache("人脸识别考勤用户")) {
            // Face recognition users: ask for a note when outside the allowed location, then open the camera
            if (!builder.fragment.isInrightLocationOf()) {

                val dialog = NoteInputDialog(builder.fragment.activity)
                dialog.show()
                dialog.setCanceledOnTouchOutside(false)
                dialog.setListener(object : NoteInputDialog.NoteListener {
                    override fun onConfirm(noteString: String) {
                        dialog.dismiss()
                        // The note is stored on the fragment before the camera starts, and only on
                        // confirm.
                        builder.fragment.setNote(noteString)
                        CaputerTest.start(builder.fragment.activity, builder.fragment.getRequestCodeOpenCamare())
                    }

                    // Cancelling just closes the dialog, so no note is stored and no camera is
                    // opened.
                    override fun onCancel() {
                        dialog.dismiss()
                    }

                })

            } else {

                // Users in the right location skip the note and go straight to the camera.
                CaputerTest.start(builder.fragment.activity, builder.fragment.getRequestCodeOpenCamare())

            }
        } else {

            val dialog = AlertDialog.Builder(builder.fragment.activity).create()

            dialog.setMessage("您确定打卡吗？")

            dialog.setCancelable(false)

            // As in the leave flow, the commit hangs off the BUTTON_NEGATIVE slot labelled
            // confirm, and the positive slot is the no-op cancel.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定") { _, _ ->
                builder.fragment.commitCheckRecordOf(CheckType.CHECK, null)
            }

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消") { _, _ -> }

            dialog.show()
        }

    }
}
