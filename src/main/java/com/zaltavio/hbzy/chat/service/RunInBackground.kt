package com.zaltavio.hbzy.chat.service

import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.attempt
import org.jetbrains.anko.coroutines.experimental.bg

internal class RunInBackground(
    private val service: IMService,
    private val callback: () -> Unit
) {
    // Disconnects and reconnects off the caller's thread, ignoring any failure, then runs the callback.
    suspend fun invoke(scope: CoroutineScope) {
        bg {
            attempt {
                service.disConnectToServer()
                service.reconnectAfterDisconnect()
            }
        }.await()
        // Runs only after await returns, so the disconnect and reconnect have finished, whether or
        // not they threw.
        callback()
    }
}
