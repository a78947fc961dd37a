package com.zaltavio.hbzy.visit.image

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import com.ixmelor.android.HttpUtils
import com.zaltavio.base.security.AseUtils
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.app.PickSomePhotos
import com.zaltavio.hbzy.feedback.FeedbackGridView
import com.zaltavio.hbzy.feedback.ScreenshotAdapter
import com.zaltavio.hbzy.feedback.UriPathResolver
import com.zaltavio.hbzy.visit.model.OperateImagesResult
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

/**
 * 选几张图片转成 base64 上传；地址与参数由子类给出。上传成功后把图片发给显示图片的页面（EventBus）并关闭
 */
abstract class UploadImagesActivity : BasicActivity(), AdapterView.OnItemClickListener {

    private lateinit var uploadButton: Button
    private lateinit var adapter: ScreenshotAdapter
    private val pickSomePhotos = PickSomePhotos(this)

    override fun getContentLayoutId(): Int = R.layout.activity_visit_upload_images

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle.text = getTitleString()
        uploadButton = findViewById<Button>(R.id.upload_images)!!
        uploadButton.setOnClickListener(this)
        val gridView = findViewById<FeedbackGridView>(R.id.grid_view)!!
        adapter = ScreenshotAdapter(this, null)
        gridView.adapter = adapter
        gridView.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if ("add_screen_shot" == parent.getItemAtPosition(position)) {
            // The +1 makes up for the add-button entry counted among the items. For example, with
            // a max of 20, five photos and the button, 15 more may be picked.
            pickSomePhotos.start(getMaxUploadingCount() - adapter.count + 1, true, object : PickSomePhotos.IOnPhotoReadyCallback {
                override fun onPhotoReady(photoUriString: MutableList<String>) {
                    val list = adapter.items.filter { it != "add_screen_shot" }.map { it as String }.toMutableList()
                    list.addAll(photoUriString)
                    // Repeated URIs are dropped. The add button is appended only while under the
                    // max, so a full grid has none.
                    adapter.items = list.distinct().toMutableList<Any?>().also { if (it.size < getMaxUploadingCount()) it.add("add_screen_shot") }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pickSomePhotos.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.upload_images) {
            // URIs that don't resolve to a path are dropped without a message, and so are repeated
            // paths.
            val paths = adapter.items.filter { it != "add_screen_shot" }
                    .mapNotNull { UriPathResolver.resolvePath(this, Uri.parse(it as String)) }.distinct()
            if (paths.isEmpty()) showMessage(R.string.visit_shop_please_add_images_to_upload) else uploadImages(paths)
        } else {
            super.onClick(v)
        }
    }

    private fun uploadImages(imagePaths: List<String>) {
        onUploadStarted()
        doAsync {
            try {
                // Runs on a background thread, so getImageUploadParams must not touch views.
                val (images, url, params) = getImageUploadParams(imagePaths)
                val response = HttpUtils.post3(url, params)
                // The body is decrypted before parsing. A non-successful HTTP response gives a
                // null result, which is treated as failure.
                val result = if (response.isSuccessful) OperateImagesResult.parseJson(AseUtils.decrypt(response.body)) else null
                Timber.d("uploadImages: $response")
                uiThread {
                    // The images are posted only when the server reports success, and before
                    // onUploadResult finishes the activity.
                    if (result?.isSuccessful == true) EventBus.getDefault().post(images)
                    onUploadResult(result)
                }
            } catch (e: Exception) {
                Timber.e(e, "uploadImages failed")
                uiThread { onUploadResult(null) }
            }
        }
    }

    open fun onUploadStarted() {
        // Disabled so further taps can't start a second upload while this one runs.
        uploadButton.isEnabled = false
        showProgressDialog()
    }

    open fun onUploadProgress(progress: Long, percentageFinished: Int) {
        Timber.d("upload progress $percentageFinished%")
    }

    open fun onUploadResult(result: OperateImagesResult?) {
        // Wrapped in runOnUiThread so overrides may call it from any thread.
        runOnUiThread {
            dismissProgressDialog()
            uploadButton.isEnabled = true
            if (result?.isSuccessful == true) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                showMessage(R.string.prompt_fetch_data_failed)
            }
        }
    }

    open fun getMaxUploadingCount(): Int = 20

    override fun backKeyEnabled(): Boolean = false

    /**
     * Returns the images to post on success, the upload URL and the form parameters.
     */
    abstract fun getImageUploadParams(imagePaths: List<String>): Triple<List<Base64ImageData>, String, MutableMap<String, String>>

    abstract fun getTitleString(): String
}
