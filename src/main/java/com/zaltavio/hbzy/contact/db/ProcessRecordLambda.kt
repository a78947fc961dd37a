/*
 * Feeds each line of a file, with the database, to a per-line insert function. It counts every
 * line and each success in caller-owned AtomicReferences, and collects the rejected lines into
 * failLines for the caller to inspect.
 */
package com.zaltavio.hbzy.contact.db

import java.io.File
import java.util.concurrent.atomic.AtomicReference

import net.sqlcipher.database.SQLiteDatabase

class ProcessRecordLambda(
        private val file: File,
        private val lineCount: AtomicReference<Int?>,
        private val insert: (SQLiteDatabase, String) -> Boolean,
        private val okCount: AtomicReference<Int?>,
        private val failLines : MutableList<String>
) : (SQLiteDatabase) -> Unit {

    override fun invoke(db: SQLiteDatabase) {
        file.forEachLine {line ->
            lineCount.set((lineCount.get() ?: 0) + 1)
            if (insert(db, line)) {
                okCount.set((okCount.get() ?: 0) + 1)
            } else {
                // Lines rejected by insert are kept here, and okCount does not grow for them.
                failLines.add(line)
            }
        }
    }

}
