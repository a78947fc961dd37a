package com.zaltavio.hbzy.utils

import android.app.Activity
import android.content.Intent
import com.zaltavio.hbzy.qrcodescan.CaptureActivity

/**
 * 扫码：交给应用的扫一扫页（CaptureActivity，zxing 识别相机照片），它把识别出的文字放在结果里返回
 */
object BarcodeScanner {
    const val KEY_BARCODE = "barcode"

    @JvmStatic
    fun createIntent(activity: Activity): Intent = Intent(activity, CaptureActivity::class.java)

    @JvmStatic
    fun readBarcode(data: Intent): String = data.getStringExtra(KEY_BARCODE) ?: ""
}
