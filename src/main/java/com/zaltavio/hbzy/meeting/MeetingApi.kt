/*
 * Downloads an APK from the first URL in a config item's funcUrl while a non-cancelable progress
 * dialog is shown, then hands the saved file to the system installer. The transfer callback
 * dismisses the dialog on success or failure and moves its progress bar in between.
 */
package com.zaltavio.hbzy.meeting

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.ixmelor.android.HttpUtils
import com.zaltavio.hbzy.AppCacheManager
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean
import okhttp3.Call
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.toast
import timber.log.Timber
import java.io.File

object MeetingApi {

    fun prepareMeetingApp(context: Context, config: HomeConfigBean.ConfigItem) {
        val progressDialog = context.progressDialog(message = "正在下载【中烟云视讯】...") {
            setCancelable(false)
        }
        //下载
        val url = try {
            // Keeps only the text before the first ";", so "a.apk;b.apk" becomes "a.apk". A value
            // with no ";" is used whole.
            config.funcUrl.split(";")[0]
        } catch (e: Throwable) {
            Timber.e(e);config.funcUrl
        }
        HttpUtils.downloadAsync(url, AppCacheManager.APP_EXTERNAL_CACHE_ROOT, "weiyi.apk",
                object : HttpUtils.TransferCallback {
                    override fun onSuccess(id: Int, body: String?) {
                        progressDialog.dismiss()
                        // This path has to match the directory and file name passed to
                        // downloadAsync above, or the installer will not find the download.
                        AppUtils.installApp(AppCacheManager.APP_EXTERNAL_CACHE_ROOT + File.separator + "weiyi.apk")
                    }

                    override fun onFailure(id: Int, call: Call?, exception: Exception?) {
                        progressDialog.dismiss()
                        context.toast("下载失败")
                    }

                    override fun onProgress(id: Int, total: Long, percent: Int) {
                        progressDialog.progress = percent
                    }
                })
    }

}
