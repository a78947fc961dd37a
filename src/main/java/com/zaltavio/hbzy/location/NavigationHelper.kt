package com.zaltavio.hbzy.location

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.ixvolio.mkdc.cordova.plugin.NavigationParams

/**
 * 导航到 H5 页面给出的终点：交给手机上能处理 geo: 地址的地图应用
 */
object NavigationHelper {

    fun navigate(activity: Activity, params: NavigationParams) {
        val point = "${params.latitude},${params.longitude}"
        // For example, 30.5, 114.3 and "A B" give geo:30.5,114.3?q=30.5,114.3(A%20B).
        val uri = Uri.parse("geo:$point?q=$point(${Uri.encode(params.destination)})")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Without this check, startActivity throws ActivityNotFoundException when no map app is
        // installed.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity, "没有可用于导航的地图应用", Toast.LENGTH_SHORT).show()
        }
    }
}
