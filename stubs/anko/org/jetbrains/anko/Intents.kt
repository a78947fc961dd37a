// Stand-in for Anko 0.10 (org.jetbrains.anko, commons and sdk services): intentFor, startActivity and
// bundleOf with extras from Pairs, and the clipboardManager service property.
package org.jetbrains.anko

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Arrays and Bundle values throw here, while Anko's bundleOf stores them.
 */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle = Bundle(params.size).apply {
    for ((key, value) in params) {
        when (value) {
            null -> putSerializable(key, null)
            is String -> putString(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            is Short -> putShort(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Parcelable -> putParcelable(key, value)
            is Serializable -> putSerializable(key, value)
            else -> throw IllegalArgumentException("Extra \"$key\" has an unsupported type ${value.javaClass.name}")
        }
    }
}

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        Intent(this, T::class.java).apply { if (params.isNotEmpty()) putExtras(bundleOf(*params)) }

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(intentFor<T>(*params))

val Context.clipboardManager: ClipboardManager
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
