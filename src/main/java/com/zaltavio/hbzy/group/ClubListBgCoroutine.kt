package com.zaltavio.hbzy.group

import com.zaltavio.hbzy.group.entities.ClubListEntity
import kotlinx.coroutines.experimental.CoroutineScope

class ClubListBgCoroutine {
    suspend fun invoke(scope: CoroutineScope): ClubListEntity? {
        return ClubPresenter.fetchClubList()
    }
}
