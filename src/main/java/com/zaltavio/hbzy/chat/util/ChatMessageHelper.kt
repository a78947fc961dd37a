/*
 * Reads a conversation's image file paths from the message table of the conversation store, and
 * turns path lists into file URI strings.
 */
package com.zaltavio.hbzy.chat.util

import android.net.Uri
import com.blankj.utilcode.util.FileUtils
import com.zaltavio.base.mime.MimeTypes
import com.zaltavio.db.SqliteQueryBuilder
import net.sqlcipher.database.SQLiteDatabase
import org.jetbrains.anko.db.StringParser
import org.jetbrains.anko.db.parseList
import java.io.File

object ChatMessageHelper {

    const val TABLE_NAME_MESSAGE = "T_IM_MESSAGE"

    /**
     * Read through the getter on every access, so each query uses whatever database the
     * conversation store holds at that moment.
     */
    private val chatDatabase: SQLiteDatabase
        get() = ChatDataUtil.ConversationStore.database

    fun mapPath2Uri(paths: List<String>): List<String> = paths.map { Uri.fromFile(File(it)).toString() }

    // Image files stored in the REMARK column of a conversation's messages that still exist on disk
    fun queryPathOfImagesOf(conversationId: Long): List<String> {
        return SqliteQueryBuilder
                .select(chatDatabase, TABLE_NAME_MESSAGE, "REMARK")
                .where("CONVERSATIONID = {conversationId} AND NOT REMARK ISNULL", "conversationId" to conversationId)
                .mapRows { parseList(StringParser) }
                .filter { it.isNotEmpty() && FileUtils.isFileExists(it) && MimeTypes.isImage(FileUtils.getFileExtension(it)) }
    }
}
