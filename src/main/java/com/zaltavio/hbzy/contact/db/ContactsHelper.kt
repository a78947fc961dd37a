/*
 * Splits the parenthesised values of a contacts SQL statement into strings, which the row classes
 * then map by position.
 */
package com.zaltavio.hbzy.contact.db

import timber.log.Timber

object ContactsHelper {

    /**
     * 解析通信录Sql语句括号中的值，"null" 视为空字符串
     */
    fun parseValues(values: String): List<String> {
        // A missing parenthesis makes substring throw, so an empty list is returned.
        return try {
            val start = values.indexOf("(")
            val end = values.lastIndexOf(")")
            values.substring(start + 1, end).split(",").map { it.trim('\'').let { s -> if (s == "null") "" else s } }
        } catch (e: Throwable) {
            Timber.e("parseValues failed: " + values)
            emptyList()
        }
    }

}
