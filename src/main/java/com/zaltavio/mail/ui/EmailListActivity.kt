package com.zaltavio.mail.ui

import android.view.View
import android.widget.TextView
import com.zaltavio.hbzy.app.PersonalInfo
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg

internal class EmailListActivity {

    // Click handler that does nothing
    private val noOpClickHandler: suspend CoroutineScope.(View?) -> Unit = { }

    private inner class LoadAccountTextTask(private val view: TextView, val account: PersonalInfo) {

        suspend operator fun invoke() {
            val org = bg { queryOrgName(account) }.await()
            view.text = org
        }
    }
}
