package com.zaltavio.hbzy.Check

import android.widget.EditText
import com.zaltavio.hbzy.R
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.support.v4.toast

// Commits the check record in the background, then reports the result and clears the note on success.
class CheckSubmitter(private val fragment: CheckFragment, private val record: CheckRecord2) {

    suspend fun invoke(scope: CoroutineScope) {
        // The commit runs off the main thread; await suspends until it ends, so the UI steps run
        // only after it.
        val result = bg {
            CheckManager.commitCheckRecord(record)
        }.await()

        fragment.hideProgressDialog()
        fragment.toast(result.message as CharSequence)

        // The progress dialog closes and the message shows whatever the outcome; the note is
        // cleared only on success.
        if (result.isSuccessful) {
            fragment.requireView().findViewById<EditText>(R.id.noteInputBox)!!.setText(null as CharSequence?)
        }
    }
}
