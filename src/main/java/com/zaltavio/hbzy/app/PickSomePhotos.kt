/*
 * Lets a host activity get images from a camera capture, a multi-photo picker, or an options
 * dialog that leads to one of those two, and passes them to a callback as file URI strings. Each
 * flow starts an activity for result on the host and ends in onActivityResult, which routes by
 * request code, so the host must forward its own results here. start, pick and take store the
 * callback and max count before launching, and the result handling reads those fields later. Two
 * timestamps drop repeat triggers that arrive within one second.
 */
package com.zaltavio.hbzy.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.SmartFront
import com.zaltavio.hbzy.contact.ItemChoseDialog
import com.zaltavio.hbzy.contact.ItemChoseDialogOld
import com.zaltavio.hbzy.feedback.UriPathResolver
import me.iwf.photopicker.PhotoPicker
import timber.log.Timber
import java.io.File

class PickSomePhotos(private val hostActivity: Activity) {
    companion object {
        private const val requestCodeCamera = 3;
        private const val requestCodeOptions = 4;

        /**
         * Resolves through UriPathResolver with the app-wide SmartFront.context and may return
         * null.
         */
        fun getPathBy(uri: String): String? {
            return UriPathResolver.resolve(SmartFront.context, Uri.parse(uri))
        }

        /**
         * Keeps input order but drops URIs that resolve to null, so three URIs with one failure
         * yield two paths.
         */
        fun getPathBy(uris: List<String>): List<String> {
            val paths = mutableListOf<String>()
            for (uri in uris) {
                val path = getPathBy(uri)
                if (path != null) paths += path
            }
            return paths
        }
    }

    interface IOnPhotoReadyCallback {
        fun onPhotoReady(photoUriString: MutableList<String>);
    }

    /**
     * Only the picker reads this limit; the camera flow always yields a single file.
     */
    private var maxCount: Int = Int.MAX_VALUE;
    /**
     * Set before the camera intent launches and read back when its result arrives, so it must
     * persist between the two.
     */
    private var cameraFile: File? = null;
    private var callback: IOnPhotoReadyCallback? = null;

    /**
     * Starts at construction time, so an options result within one second of creating this object
     * is ignored.
     */
    private var onActivityResultLatestCallAt: Long = System.currentTimeMillis();

    private var onImagesReadyLatestCallAt: Long = System.currentTimeMillis()

    /**
     * oldTheme chooses the dialog class; the chosen option comes back under requestCodeOptions.
     */
    fun start(maxCount: Int, `oldTheme`: Boolean = false, callback: IOnPhotoReadyCallback? = null) {
        this.callback = callback;
        this.maxCount = maxCount;
        hostActivity.startActivityForResult(
                Intent(hostActivity, if (oldTheme) ItemChoseDialogOld::class.java else ItemChoseDialog::class.java).putExtra(ItemChoseDialog.EXTRA_KEY, R.array.upload_image_options),
                requestCodeOptions
        );
    }

    fun pick(maxCount: Int, callback: IOnPhotoReadyCallback? = null) {
        this.callback = callback;
        this.maxCount = maxCount;
        selectImage();
    }

    fun take(maxCount: Int, callback: IOnPhotoReadyCallback) {
        this.callback = callback;
        this.maxCount = maxCount;
        openCamera();
    }

    private fun openCamera() {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        if (!dir.exists()) dir.mkdirs()
        // The millisecond timestamp gives each capture a new file name.
        cameraFile = File(dir, "${System.currentTimeMillis()}.jpg");

        hostActivity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
        }, requestCodeCamera)
    }

    private fun selectImage(){
        // 233 is the request code onActivityResult matches for picker results.
        PhotoPicker.builder().setPhotoCount(maxCount).setShowCamera(false).setShowGif(true).setPreviewEnabled(false).start(hostActivity, 233);
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A camera result with null data is still handled by the outer else branch, which checks
        // the saved camera file.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK && requestCode == 233) {
                val photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS") ?: listOf<String>();
                onImagesReady(photoPaths)
            } else if (requestCode == requestCodeOptions && resultCode == Activity.RESULT_OK) {
                // A missing extra defaults to 0, which opens the camera; any other value opens the
                // picker.
                val option = data.getIntExtra(ItemChoseDialog.EXTRA_KEY, 0)
                onActivityResultLatestCallAt = skipIfCalledMultiplyTimesInShortTime(onActivityResultLatestCallAt) {
                    if (option == 0) openCamera() else selectImage()
                }
            } else if (requestCode == requestCodeCamera && resultCode == Activity.RESULT_OK) {
                // Returns without a callback if this instance never started a capture.
                val file = cameraFile ?: return
                if (file.exists()) onImagesReady(listOf(file.absolutePath));
            }
        } else if (requestCode == requestCodeCamera && resultCode == Activity.RESULT_OK) {
            val file = cameraFile ?: return
            if (file.exists()) onImagesReady(listOf(file.absolutePath));
        }
    }

    /**
     * A second call within one second is dropped even when it carries different photos.
     */
    private fun onImagesReady(photoPaths: List<String>) {
        onImagesReadyLatestCallAt = skipIfCalledMultiplyTimesInShortTime(onImagesReadyLatestCallAt) {
            photoPaths.forEach { Timber.d("PickSomePhotos: $it") };
            callback?.onPhotoReady(photoPaths.map { Uri.fromFile(File(it)).toString() }.toMutableList());
        }
    }

    /**
     * Runs [action] only if more than [interval] ms passed since [lastCallAt];
     * returns the current time to be stored as the new last call time.
     */
    private fun skipIfCalledMultiplyTimesInShortTime(lastCallAt: Long, interval: Long = 1000L, tag: String = "", action: () -> Unit): Long {
        // The current time is returned on both branches, so a skipped call also restarts the
        // window: with a run at 0 ms, calls at 800 and 1600 ms are both skipped.
        val now = System.currentTimeMillis()
        if (now - lastCallAt > interval) {
            action()
        } else {
            Timber.e("$tag called multiply times less in $interval")
        }
        return now
    }
}
