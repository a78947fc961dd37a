/*
 * Realm transaction body: invoke writes each id's new sort number into the matching AppObject.
 */
package com.zaltavio.hbzy.database.app

import io.realm.Realm

/**
 *  将新的排序号 同步到数据库中
 *
 *  @param sortNums id（第一值）与新的排序号（第二值）
 */
internal class UpdateSortNumTransaction(private val sortNums: List<Pair<String, Int>>) : (Realm) -> Unit {

    override fun invoke(realm: Realm) {
        updateSortNums(realm)
    }


    fun updateSortNums(realm: Realm) {
        for (pairItem in sortNums) {
            // An id with no stored AppObject is skipped, and a repeated id keeps its last value.
            realm.where(AppObject::class.java)
                .equalTo("id", pairItem.first)
                .findFirst()?.sortNum = pairItem.second
        }
    }
}
