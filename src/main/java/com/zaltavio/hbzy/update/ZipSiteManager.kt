/*
 * Opens a home-screen item's zip site, either showing the local copy or downloading an update
 * first. open maps the item to a site id, picks a registered site or falls back to a CommonSite,
 * and checks network state. The version check runs in a background task, and its result comes back
 * on the UI coroutine. startInstallZipSite runs install behind a blocking progress dialog, and
 * showLocalSite resolves the start page and opens it in WebActivity.
 */
package com.zaltavio.hbzy.update

import android.app.Activity
import com.ixmelor.android.HttpUtils
import com.ixmelor.android.util.HttpUtil
import com.zaltavio.hbzy.WebActivity
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import okhttp3.Call
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.toast
import timber.log.Timber

object ZipSiteManager {

    fun open(activity: Activity, config: HomeConfigBean.ConfigItem) {
        // For example, funcType "H5:abc" and funcCode "abc_GZ" both give site id "abc"; a non-H5
        // item with a null funcCode is ignored.
        val siteId = if (config.isYxHtmlItem()) {
            config.funcType.replace("H5:", "")
        } else {
            val code = config.funcCode ?: return
            code.removeSuffix("_GZ")
        }
        val site: ZipSite = LocalSiteCenter.getSiteConfig(siteId) ?: CommonSite(siteId, config.name ?: "")
        // When offline, an installed site is shown as it is, while a missing site cannot be
        // fetched, so the user is told and nothing opens.
        if (site.isSiteReady) {
            if (!HttpUtil.isNetworkAvailable(activity)) {
                showLocalSite(activity, config)
                return
            }
        } else {
            if (!HttpUtil.isNetworkAvailable(activity)) {
                activity.toast("网络不可用，请检查网络")
                return
            }
        }
        launch (UI) {
            val result = bg {
                site.checkIfHasNewVersion()
            }
            val pair = result.await()
            // A missing site goes to install even when no update came back; startInstallZipSite
            // then sees a null config and shows the failure toast.
            if (!pair.first && site.isSiteReady) {
                showLocalSite(activity, config)
            } else {
                startInstallZipSite(pair, activity, site, config)
            }
        }
    }

    private fun startInstallZipSite(checkResult: Pair<Boolean, LocalSiteConfig?>, activity: Activity, config: ZipSite, item: HomeConfigBean.ConfigItem) {
        val update = checkResult.second
        update?.let {
            // The dialog cannot be cancelled, so the user waits until onSuccess or onFailure
            // dismisses it.
            val dialog = activity.progressDialog("正在更新...") {
                setCancelable(false)
            }
            config.install(update, object : HttpUtils.TransferCallback {
                override fun onSuccess(id: Int, body: String?) {
                    showLocalSite(activity, item)
                    dialog.dismiss()
                }

                override fun onFailure(id: Int, call: Call?, exception: Exception?) {
                    // Socket errors are reported as a network problem; any other error is logged
                    // and shown as a general download failure.
                    if (exception is java.net.SocketException
                            || exception is java.net.SocketTimeoutException) {
                        activity.toast("网络不可用，请检查网络")
                    } else {
                        activity.toast("下载失败，请稍后再试")
                        Timber.e("error:$exception")
                    }
                    dialog.dismiss()
                }

                override fun onProgress(id: Int, total: Long, percent: Int) {
                    dialog.progress = percent
                }

            })
        } ?: activity.toast("获取zip包下载地址失败")
    }

    private fun showLocalSite(activity: Activity, item: HomeConfigBean.ConfigItem) {
        val url = LocalSiteCenter.getStartPage(item.funcCode)
                ?: CommonSite(item).index2
        Timber.d("showLocalSite url: $url $item")
        url?.let {
            val navTitle: String = "质量反馈"
            // The title is the same for every site, and an encoded "%23" is turned back into "#"
            // so that a fragment in the start page survives.
            WebActivity.open(activity, navTitle, url.replace("%23", "#"))
        } ?: Timber.e("the site you are opening is absent $item")
    }
}
