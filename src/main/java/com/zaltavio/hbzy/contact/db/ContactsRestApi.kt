/*
 * Downloads four gzip-compressed contact data sets from the server and stores them, decompressed,
 * in the cache directory. Each public getter passes its endpoint to downloadContactData. That
 * method takes the file name from a response header, derives a numeric data version from the name,
 * deletes any earlier copy and streams the decompressed body into the file. The caller gets the
 * version paired with the file, or null when the request fails or no usable file name is found.
 */
package com.zaltavio.hbzy.contact.db

import com.blankj.utilcode.util.FileUtils
import com.ixmelor.android.AppConfig
import com.ixmelor.android.CacheDirProvider
import com.ixmelor.android.HttpUtils
import de.greenrobot.common.io.IoUtils
import timber.log.Timber
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.GZIPInputStream
import okhttp3.Headers

object ContactsRestApi {
    private val CACHE_ROOT: String = CacheDirProvider()!!

    private val HTTP_ROOT = AppConfig.getServerUrl()

    private val URL_EMPLOYEE_DEPARTMENT = "${HTTP_ROOT}contacts/baseemployeedeptment.action"
    private val URL_DEPARTMENT = "${HTTP_ROOT}contacts/basedeptment.action"
    private val URL_TEL = "${HTTP_ROOT}contacts/basetel.action"
    private val URL_EMPLOYEE = "${HTTP_ROOT}contacts/baseemployee.action"

    fun getTelFile(): Pair<Int, File>? {
        return downloadContactData(URL_TEL)
    }

    fun getEmployeeFile(): Pair<Int, File>? {
        return downloadContactData(URL_EMPLOYEE)
    }

    fun getDepartmentFile(): Pair<Int, File>? {
        return downloadContactData(URL_DEPARTMENT)
    }

    fun getEmployeeDepartmentFile(): Pair<Int, File>? {
        return downloadContactData(URL_EMPLOYEE_DEPARTMENT)
    }

    /**
     * Returns null for an unsuccessful request, a missing response or a missing file name.
     * Exceptions from decompressing or writing are not caught here and reach the caller.
     */
    private fun downloadContactData(url: String): Pair<Int, File>? {
        val res = HttpUtils.get(url, null, false)
        val resp = res.response
        if (res.isSuccessful && resp != null) {
            val filename: String? = parseFilename(resp.headers())
                    ?.let { File(it).name }
                    ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            if (filename != null) {
                val version = parseDataVersion(filename)
                val file = File("$CACHE_ROOT/$filename")
                FileUtils.delete(file)
                val inputStream: InputStream = resp.body()!!.byteStream()
                val success = saveGZipStreamToFile(inputStream, file)
                Timber.d("success ? $success. version=$version downloadContactData to ${file.absolutePath} from $url")


                // saveGZipStreamToFile either returns true or throws, so this branch is taken
                // whenever no exception occurred.
                if (success)
                    return version to file
            }

        }
        return null
    }


    private fun saveGZipStreamToFile(inputStream: InputStream, dest: File): Boolean {
        val unGZipStream = GZIPInputStream(inputStream)
        return saveStreamToFile(unGZipStream, dest)
    }

    @Throws(IOException::class)
    private fun saveStreamToFile(stream: InputStream, file: File): Boolean {
        if (!file.exists()) {
            file.createNewFile()
        }
        var out: BufferedOutputStream? = null
        try {
            out = BufferedOutputStream(FileOutputStream(file))
            IoUtils.copyAllBytes(stream, out)
            out.flush()
        } finally {
            IoUtils.safeClose(out)
        }
        return true
    }

    /**
     * Example: the value attachment; filename="tel_12.gz" yields the part filename="tel_12.gz".
     * After the first "=" comes "tel_12.gz"; quotes become spaces, gz becomes txt, and trimming
     * gives tel_12.txt.
     */
    private fun parseFilename(headers: Headers): String? {
        var result: String? = null
        // The loop keeps going across header names, so a later header that carries a filename
        // overwrites an earlier result.
        headers.names().forEach { name ->
            val v = headers.get(name)
            if (v != null && v.isNotEmpty()) {
                if (v.contains("filename=")) {
                    // the first part carrying a filename wins
                    for (part in v.split(";".toRegex()).dropLastWhile { it.isEmpty() }) {
                        if (part.contains("filename")) {
                            val last = part.split("=".toRegex()).dropLastWhile { it.isEmpty() }[1]
                            result = last.replace('"', ' ')
                                    .replace("gz", "txt")
                                    .trim { it <= ' ' }
                            break
                        }
                    }

                }
            }

        }
        return result
    }

    /**
     * Takes the digits between the first underscore and the first dot, so tel_12.txt gives 12. A
     * name without an underscore, one that starts with a dot, a non-numeric middle or a dot before
     * the underscore (caught exception) all give 0.
     */
    private fun parseDataVersion(filename: String): Int {
        val a = filename.indexOf("_")
        val b = filename.indexOf(".")
        if (a >= 0 && b > 0) {
            return try {
                val str: String = filename.substring(a + 1, b)
                str.toInt()
            } catch (e: Throwable) {
                0
            }

        }
        return 0
    }

}
