// Stand-in for Anko 0.10 (org.jetbrains.anko.coroutines.experimental, anko-coroutines): bg on the
// background pool POOL, and Ref/asReference, a weak reference that cancels the coroutine once collected.
package org.jetbrains.anko.coroutines.experimental

import kotlinx.coroutines.experimental.CancellationException
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.newFixedThreadPoolContext
import java.lang.ref.WeakReference

val POOL = newFixedThreadPoolContext(2 * Runtime.getRuntime().availableProcessors(), "bg")

fun <T> bg(block: () -> T): Deferred<T> = GlobalScope.async(POOL) { block() }

class Ref<out T : Any> internal constructor(obj: T) {
    private val weakRef = WeakReference(obj)

    suspend operator fun invoke(): T = weakRef.get() ?: throw CancellationException("Referenced object was collected")
}

fun <T : Any> T.asReference(): Ref<T> = Ref(this)
