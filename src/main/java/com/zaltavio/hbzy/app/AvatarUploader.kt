/*
 * Lets the user pick one photo, crop it to a square with the system crop activity, and upload the
 * cropped file as their avatar. start stores the callback and hands picking to PickSomePhotos. The
 * first picked URI is resolved to a file path and passed to the crop intent, which writes to
 * tempFileUri. The host activity must forward its onActivityResult here so both the pick and the
 * crop results arrive. When the upload ends, the temp file is deleted, the progress dialog is
 * closed and the callback is told; success also refreshes profile and contacts data and posts an
 * AvatarEvent.
 */
package com.zaltavio.hbzy.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.ixmelor.android.AppConfig
import com.ixmelor.android.HttpUtils
import com.ixmelor.android.util.FileUtils2
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.contact.ContactsUpdateManager
import com.zaltavio.hbzy.feedback.UriPathResolver
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast
import org.json.JSONObject
import timber.log.Timber
import java.io.File

class AvatarUploader(private val hostActivity: Activity) {
    companion object {
        /**
         * These request codes tell the picker's result apart from the crop result in
         * onActivityResult.
         */
        private const val requestCodePick = 1
        private var requestCodeCrop = 2
    }


    private val pickSomePhotos = PickSomePhotos(hostActivity)
    private val basePath: String = FileUtils2.getCommonsDataDirectory().path + "/clipfile"
    /**
     * Set on each crop and read when the crop result comes back, so only one crop can be pending;
     * a second crop replaces the first target.
     */
    private var tempFileUri: Uri? = null
    private var progressDialog: MaterialDialog? = null

    private var callback: AvatarCallback? = null

    fun start(callback: AvatarCallback) {
        this.callback = callback
        pickSomePhotos.start(requestCodePick, false, object : PickSomePhotos.IOnPhotoReadyCallback {
            override fun onPhotoReady(uriStringList: MutableList<String>) {
                // Only the first URI is used. An empty list ends the flow without ever invoking
                // the callback.
                if (uriStringList.isNotEmpty())
                    clipPhoto(Uri.parse(uriStringList[0]))
            }
        })
    }

    private fun clipPhoto(uri: Uri) {
        val path: String? = UriPathResolver.resolvePath(hostActivity, uri)
        // A null or empty path, or a missing file, stops here with a toast, and the callback is
        // not invoked.
        if (path.isNullOrEmpty() || !FileUtils.isFileExists(path)) {
            Timber.d("file not exists." + path)
            ToastUtils.showShort(R.string.prompt_file_not_exists)
            return
        }
        clipPhotoByPath(path!!)
    }

    private fun clipPhotoByPath(path: String) {
        val imageDir = File(basePath)
        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }
        // Square 300x300 PNG crop written to a temp file under basePath
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(Uri.fromFile(File(path)), "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        // The file name is the current time in milliseconds, so 1234 gives 1234.png in the
        // clipfile directory created above.
        val fileName = System.currentTimeMillis().toString() + ".png"
        tempFileUri = Uri.parse("file:///" + basePath + "/" + fileName)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
        hostActivity.startActivityForResult(intent, requestCodeCrop)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the picker first, so this one entry point serves both the pick and
        // the crop request codes.
        pickSomePhotos.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeCrop && resultCode == Activity.RESULT_OK) {
            // The `!!` assumes clipPhotoByPath already ran on this instance. The decoded bitmap
            // only feeds the callback and the event; the upload sends the file at the path.
            val bitmap = BitmapFactory.decodeStream(hostActivity.contentResolver.openInputStream(tempFileUri!!))
            if (bitmap != null) {
                val path = tempFileUri?.path
                if (path != null) {
                    uploadAvatar(bitmap, path)
                }
            }
        }
    }

    private val uploadAvatarUrl: String
        get() = AppConfig.getBaseUrl() + "remote/user/uploadImg/" + UserSession.CurrentUser.userId

    private fun uploadAvatar(bitmap: Bitmap, path: String) {
        showProgressDialog()
        // One path is sent under the form field "attaList", so each callback index refers to that
        // single file. The upload percent drives the dialog.
        HttpUtils.uploadFiles(uploadAvatarUrl, null, "attaList", listOf(path), object : HttpUtils.TransferCallback {
            override fun onSuccess(index: Int, body: String) {
                val (result, msg) = parseBody(body)
                if (result) onUploadAvatarSuccess(bitmap, path)
                else onUploadAvatarFailed(path, msg)
            }

            override fun onFailure(index: Int, call: Call, exception: Exception) {
                onUploadAvatarFailed(path, "上传失败")
            }

            override fun onProgress(index: Int, byteCount: Long, percent: Int) {
                updateProgress(percent)
            }
        })
    }

    /**
     * {"result":true,"msg":""} gives (true, ""). A missing "result" gives false, and a body that
     * is not JSON gives (false, "上传失败").
     */
    private fun parseBody(body: String): Pair<Boolean, String> {
        return try {
            val json = JSONObject(body)
            val errMsg = json.optString("msg")
            Pair(json.optBoolean("result"), errMsg ?: "")
        } catch (e: Throwable) {
            Pair(false, "上传失败")
        }
    }

    private fun onUploadAvatarFailed(path: String, errMsg: String) {
        hideProgressDialog()
        FileUtils2.deleteFile(File(path))
        hostActivity.toast(errMsg.toString())
        callback?.onCompleted(false, null, errMsg)
    }

    /**
     * The dialog is closed and the temp file deleted before the refreshes, the callback and the
     * event, so listeners get the bitmap but no file.
     */
    private fun onUploadAvatarSuccess(bitmap: Bitmap, path: String) {
        hideProgressDialog()
        FileUtils2.deleteFile(File(path))
        PersonalInfoManager.getInstance().refreshInBackground()
        ContactsUpdateManager.getInstance().updateContacts(hostActivity, true)

        callback?.onCompleted(true, bitmap, "")

        EventBus.getDefault().post(AvatarEvent(bitmap));
    }

    private fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun showProgressDialog() {
        // Any earlier dialog is dismissed first, so only one dialog shows; its maximum of 100
        // matches the percent from onProgress.
        hideProgressDialog()
        progressDialog = MaterialDialog.Builder(hostActivity)
                .progress(false, 100)
                .content("正在上传头像")
                .build()
        progressDialog?.show()
    }

    private fun updateProgress(progress: Int) {
        progressDialog?.setProgress(progress)
    }

    /**
     * Posted on the default EventBus after a successful upload, carrying the cropped bitmap.
     */
    class AvatarEvent(val bitmap: Bitmap)

    /**
     * success is false with a null bitmap and the server's or default message on failure, and true
     * with the bitmap and an empty message on success.
     */
    interface AvatarCallback {
        fun onCompleted(success: Boolean, bitmap: Bitmap?, message: String?)
    }
}
