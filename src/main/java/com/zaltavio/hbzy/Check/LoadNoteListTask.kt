/*
 * Fetches the string list CheckManager.queryUserCustomer returns for UserSession's current user
 * and hands it back unchanged.
 */
package com.zaltavio.hbzy.Check

import com.zaltavio.hbzy.UserSession
import kotlinx.coroutines.experimental.CoroutineScope

class LoadNoteListTask {
    suspend fun invoke(scope: CoroutineScope): List<String> {
        val strings = CheckManager.queryUserCustomer(UserSession.getCurrentUser())
        return strings
    }
}
