/*
 * Refreshes by having the check fragment redisplay its address, with no record built and no
 * network check made.
 */
package com.zaltavio.hbzy.Check

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext

class RefreshHandler(private val builder: CheckViewBuilder, private val ankoContext: AnkoContext<CheckFragment>) {
    suspend fun invoke(scope: CoroutineScope, view: View?) {

        builder.fragment.displayAddress()
    }
}
