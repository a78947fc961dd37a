/*
 * Opens a multi-image picker as soon as it is created and returns the chosen images to the caller
 * as file URI strings. The most images to pick comes from an int extra and defaults to 6. On
 * success the list is put on the launching intent, which is returned with RESULT_OK. On failure a
 * toast is shown, and on cancel the screen just closes. Callers read the list in onActivityResult
 * through the companion helpers.
 */
package com.zaltavio.hbzy.selectpic

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.jph.takephoto.app.TakePhotoActivity
import com.jph.takephoto.model.TResult
import com.zaltavio.hbzy.SmartFront
import com.zaltavio.hbzy.feedback.UriPathResolver
import org.jetbrains.anko.toast
import timber.log.Timber
import java.io.File

class ImagePickerActivity : TakePhotoActivity() {

    companion object {

        /**
         * The same keys are read from the launch intent and written to the result intent.
         */
        private val maxCountKey = "max_count"

        private val imagesKey = "images"

        private val defaultMaxCount = 6

        /**
         * 在onActivityResult解析 ImagePickerActivity 返回的选择结果
         */
       fun getImages(data: Intent?): List<String>? {
            return data?.getStringArrayListExtra(imagesKey)
        }

        /**
         * get path of images from intent data
         */
        fun getPathOfImages(data: Intent?): List<String>? {
            // Parses each stored URI string back into a Uri and resolves it to a path through
            // UriPathResolver with the application instance; returns null when the extra is
            // absent.
            return getImages(data)?.map {
                UriPathResolver.getPath(SmartFront.instance, Uri.parse(it))
            }
        }

    }

    private var maxCount = defaultMaxCount

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readParams()
        // readParams has to run first, because maxCount is passed to the picker here.
        takePhoto.onPickMultiple(maxCount)
    }

    private fun readParams() {
        maxCount = intent.getIntExtra(maxCountKey, defaultMaxCount)
    }

    override fun takeSuccess(result: TResult?) {
        Timber.d("takeSuccess called")
        result?.let {
            val images = it.images.map {
                // Original paths become file URIs, so getPathOfImages can parse them back.
                Uri.fromFile(File(it.originalPath)).toString()
            }
            intent.apply {
                // The launching intent itself is reused as the result data, so its max_count extra
                // also goes back to the caller.
                setResult(Activity.RESULT_OK, putExtra(imagesKey, ArrayList(images)))
            }
            finish()
        }
    }

    override fun takeFail(result: TResult?, msg: String?) {
        Timber.d("takeFail called msg $msg $result")
        toast(msg.toString())
        // No result is set before finishing, so the caller gets the default canceled result.
        finish()
    }

    override fun takeCancel() {
        Timber.d("takeCancel called")
        finish()
    }
}
