/*
 * Kotlin extension helpers for highlighting keyword matches, sending HTTP posts, copying text to
 * the clipboard, sharing files and formatting byte counts, plus one shared Gson instance.
 */
package com.zaltavio.hbzy

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.google.gson.Gson
import com.ixmelor.android.HttpResponse2
import com.ixmelor.android.HttpUtils
import org.jetbrains.anko.clipboardManager
import java.io.File

val gson: Gson = Gson()

fun String.highlight(keywords: String): SpannableString {
    val spannable = SpannableString(this)

    // Empty keywords are skipped, so indexesOf is only searched with a non-empty keyword.
    if (keywords.isNotEmpty()) {
        this.indexesOf(keywords).forEach { start ->
            spannable.setSpan(ForegroundColorSpan(Color.RED), start, start + keywords.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    return spannable
}

/**
 * Returns the start positions of non-overlapping matches, resuming each search right after the
 * previous match; for example "aaaa".indexesOf("aa") gives [0, 2].
 */
fun String.indexesOf(keyword: String): List<Int> {
    val indexes = mutableListOf<Int>()

    var index = 0
    while (index < length) {
        val pos = indexOf(keyword, index)
        if (pos >= 0) {
            indexes.add(pos)
        } else {
            break
        }

        index = pos + keyword.length
    }

    return indexes
}

/**
 * The params map is copied into a new mutable map before the call; a null map is passed through as
 * null.
 */
fun String.post(params: Map<String, String>? = null): HttpResponse2 = HttpUtils.post3(this, params?.toMutableMap())

fun String.saveTextToClipboard() {
    // An empty string leaves the clipboard unchanged; the clip is stored with an empty label.
    if (isNotEmpty()) {
        val cmb = SmartFront.app.clipboardManager as android.content.ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("", this))
    }
}

fun File.share(context: Context) {
    val share = Intent(Intent.ACTION_SEND)
    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this))
    share.type = "*/*" //任意类型
    context.startActivity(Intent.createChooser(share, "发送"))
}

/** 字节数的可读形式（KB、MB、GB） */
fun Long.formatSize(): String = DataCleanManager.getFormatSize(this.toDouble())
