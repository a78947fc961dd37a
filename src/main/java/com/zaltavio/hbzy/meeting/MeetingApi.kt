package com.zaltavio.hbzy.meeting

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.ixmelor.android.OkUtils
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
            config.funcUrl.split(";")[0]
        } catch (e: Throwable) {
            Timber.b(e);config.funcUrl
        }
        OkUtils.downloadAsync(url, AppCacheManager.getCacheDir(), "weiyi.apk",
                object : OkUtils.FileTransferCallback {
                    override fun onTransferComplete(id: Int, body: String?) {
                        progressDialog.dismiss()
                        AppUtils.installApp(AppCacheManager.getCacheDir() + File.separator + "weiyi.apk")
                    }

                    override fun onTransferError(id: Int, call: Call?, exception: Exception?) {
                        progressDialog.dismiss()
                        context.toast("下载失败")
                    }

                    override fun onTransferUpdate(id: Int, total: Long, percent: Int) {
                        progressDialog.progress = percent
                    }
                })
    }

}
