/*
 * Resolves a working directory path, preferring the app's external cache location and falling back
 * to internal storage.
 */
package com.ixmelor.android

import android.annotation.SuppressLint
import com.blankj.utilcode.util.FileUtils
import java.io.File

object CacheDirProvider : () -> String? {

    @SuppressLint("SdCardPath")
    override fun invoke(): String? {
        val app = MobDits.app
        val externalCacheDir = app.externalCacheDir
        val cacheDir = app.cacheDir
        val workDir: String?
        if (externalCacheDir != null && FileUtils.createOrExistsDir(externalCacheDir)) {
            // Uses the external cache's parent directory, not the cache directory itself.
            workDir = externalCacheDir.parent
        } else {
            workDir = cacheDir.parent + File.separator + "zaltavio"
            // The creation result is ignored, so this path is returned either way.
            FileUtils.createOrExistsDir(workDir)
        }
        return workDir
    }


}
