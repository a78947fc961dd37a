package com.zaltavio.hbzy.group

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.blankj.utilcode.util.FileUtils
import com.zaltavio.base.mime.MimeTypes
import java.io.File

/**
 * 用系统中能查看该类型的应用打开本地文件
 */
object FileOpener {
    fun open(activity: Activity, file: File) {
        // The mime type comes from the file extension, so a file without a known extension may
        // find no viewer.
        val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), MimeTypes.getMimeType(FileUtils.getFileExtension(file)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Thrown when no installed app handles this type; the user gets a toast instead of a
            // crash.
            Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show()
        }
    }
}
