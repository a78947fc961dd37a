// Stand-in for Anko 0.10 (org.jetbrains.anko.sdk25.coroutines, anko-sdk25-coroutines): click listeners
// whose handlers are suspend lambdas, each event launched as a coroutine on the UI context.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import android.widget.Adapter
import android.widget.AdapterView
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlin.coroutines.experimental.CoroutineContext

fun View.onClick(context: CoroutineContext = UI, handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> GlobalScope.launch(context) { handler(v) } }
}

fun AdapterView<out Adapter>.onItemClick(
        context: CoroutineContext = UI,
        handler: suspend CoroutineScope.(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) -> Unit
) {
    setOnItemClickListener { p0, p1, p2, p3 -> GlobalScope.launch(context) { handler(p0, p1, p2, p3) } }
}
