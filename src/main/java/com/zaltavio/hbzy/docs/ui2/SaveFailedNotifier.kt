package com.zaltavio.hbzy.docs.ui2

import android.support.v4.app.Fragment
import com.zaltavio.hbzy.R
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.toast

// Tells the user that saving the documents to the server failed.
class SaveFailedNotifier(private val closure: EClosure) {

    suspend fun invoke(scope: CoroutineScope) {
        val fragment: Fragment = closure.fragment
        val message: CharSequence = fragment.getString(R.string.doc_save_document_to_server_failed)
        // When the fragment is detached, activity is null and no toast is shown.
        fragment.activity?.toast(message)
    }
}
