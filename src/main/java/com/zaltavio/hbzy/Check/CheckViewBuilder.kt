package com.zaltavio.hbzy.Check

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.zaltavio.hbzy.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.sdk25.coroutines.onClick

/** Builds the attendance screen of [fragment] and hands its buttons to the check-in, leave and address refresh handlers. */
class CheckViewBuilder(val fragment: CheckFragment) : AnkoComponent<CheckFragment> {

    override fun createView(ui: AnkoContext<CheckFragment>): View {
        // find throws if fragment_check lacks one of these ids.
        val root = ui.include<View>(R.layout.fragment_check) {}
        // A new handler is made for each click, so no handler state carries from one click to the
        // next. The handler runs as a coroutine.
        root.find<Button>(R.id.checkInButton).onClick { v -> CheckInHandler(this@CheckViewBuilder, ui).invoke(this, v) }
        root.find<Button>(R.id.askForLeaveButton).onClick { v -> AskForLeaveHandler(this@CheckViewBuilder, ui).invoke(this, v) }
        root.find<ImageView>(R.id.refreshAddressButton).onClick { v -> RefreshHandler(this@CheckViewBuilder, ui).invoke(this, v) }
        return root
    }
}
