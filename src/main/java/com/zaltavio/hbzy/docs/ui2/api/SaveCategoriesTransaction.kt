/*
 * Realm transaction body that converts each tag bean to a category object, gives every one the
 * same selected value, and inserts or replaces it.
 */
package com.zaltavio.hbzy.docs.ui2.api

import io.realm.Realm
import timber.log.Timber

/**
 * 保存公文分类
 */
class SaveCategoriesTransaction(val data: List<DocumentTagBean>, selected: Boolean)
    : (Realm) -> Unit {

    private var selected: Boolean = selected


    override fun invoke(realm: Realm) {
        val tags = data.map { it.toDocumentCategoryObject() }

        tags.forEach {
            it.setSelected(selected)
            Timber.d("save $it")
            realm.copyToRealmOrUpdate(it)
        }
    }
}
