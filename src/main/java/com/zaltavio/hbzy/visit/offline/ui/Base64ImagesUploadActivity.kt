/*
 * Lets the user gather photos for one BusinessInfo in a grid, preview them, and save them offline
 * on a background thread. The adapter's item list holds photo URI strings followed by an
 * "add_screen_shot" sentinel that acts as the plus tile while fewer than getMaxUploadingCount()
 * items are present. The grid-click, picker, preview-result and save paths all read or rebuild the
 * list in that shape. Saving resolves the URIs to file paths and hands them with businessInfo to
 * OfflineUploadManager, which is released in onDestroy.
 */
package com.zaltavio.hbzy.visit.offline.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Toast
import com.ixmelor.android.util.AppUtils2
import com.tencent.bugly.crashreport.CrashReport
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.app.PickSomePhotos
import com.zaltavio.hbzy.feedback.ScreenshotAdapter
import com.zaltavio.hbzy.feedback.FeedbackGridView
import com.zaltavio.hbzy.feedback.PhotoPreviewActivity
import com.zaltavio.hbzy.feedback.UriPathResolver
import com.zaltavio.hbzy.visit.offline.BusinessInfo
import com.zaltavio.hbzy.visit.offline.OfflineUploadManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import timber.log.Timber
import java.util.ArrayList
import java.util.HashSet

/**
 * 拜访图片离线
 */
class Base64ImagesUploadActivity: BasicActivity(), AdapterView.OnItemClickListener {


    private lateinit var uploadButton: Button // 提交
    private lateinit var gridView: FeedbackGridView
    private lateinit var adapter: ScreenshotAdapter
    /**
     * Identifies the preview screen's result in onActivityResult; every result is also forwarded
     * to pickSomePhotos.
     */
    val REQUEST_CODE_PREVIEW_IMAGE: Int = 2

    private val pickSomePhotos = PickSomePhotos(this)

    private lateinit var businessInfo: BusinessInfo

    companion object {
        val KEY_BUSINESS_INFO = "BUSINESS_INFO"

        /**
         * The BusinessInfo goes in as an extra under KEY_BUSINESS_INFO, which readParams reads
         * back.
         */
        fun start(activity: Activity, businessInfo:  BusinessInfo ) {
            activity.startActivity<Base64ImagesUploadActivity>(KEY_BUSINESS_INFO to businessInfo)
        }
    }

    override fun readParams() {
        super.readParams()
        val intent = intent
        // A missing extra makes the cast to non-null BusinessInfo throw, so the catch reports it
        // and closes the screen with businessInfo left unset.
        try {
            businessInfo = intent.getParcelableExtra<Parcelable>(KEY_BUSINESS_INFO) as BusinessInfo
        } catch (t: Throwable) {
            showMessage("传入的参数为空")
            Timber.e(t)
            CrashReport.postCatchedException(t)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindAdapter()
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        /**释放资源*/
        OfflineUploadManager.release()
    }

    /**
     * 初始化控件
     */
    private fun initViews() {
        mTitle.text = getTitleString()
        uploadButton = findViewById<Button>(R.id.upload_images)!!
        uploadButton.text = "保存"
        // The activity itself is the listener; onClick handles the save button and passes other
        // views to super.
        uploadButton.setOnClickListener(this)
        backButton.setBackgroundResource(R.drawable.icon_go_back)
    }

    private fun bindAdapter() {
        gridView = findViewById<FeedbackGridView>(R.id.grid_view)!!
        adapter = ScreenshotAdapter(this, null)
        gridView.adapter = adapter
        gridView.onItemClickListener = this
    }


    override fun onClick(v: View) {
        if (v.id == R.id.upload_images) {
            // filePaths is null when no item resolves to a path, which includes a grid holding
            // only the plus tile.
            val files = filePaths
            if (files == null) {
                // 如果没有新加任何文件
                if (hasTestData()) {
                    return
                }
                // 给一个提示，添加一些文件
                showMessage(R.string.visit_shop_please_add_images_to_upload)
            } else {
                // Blocks a second save while one runs; it is re-enabled only on failure, because
                // success closes the screen.
                uploadButton.isEnabled = false // 设置按钮不可用
                doUploadImages(files)
            }
        } else {
            super.onClick(v)
        }
    }

    private fun doUploadImages(imagePaths: List<String>) {
        var dialog: Dialog? = null
        // The blocking dialog appears only above five images, so five or fewer save with no
        // progress shown, and the dialog may be null below.
        if(imagePaths.size>5){
            dialog = indeterminateProgressDialog(message = "正在保存...") {
                setCancelable(false)
            }
        }

        doAsync {
            Timber.d("")
            try {
                // Runs on a background thread; any throwable from the save is caught and reported
                // on the UI thread.
                OfflineUploadManager.upload(imagePaths.toList(), businessInfo)
            } catch (t: Throwable) {
                Timber.e(t)
                uiThread {
                    dialog?.dismiss()
                    uploadButton.isEnabled = true
                    showMessage("保存失败")
                }
                // Leaves the block early so the success path below does not also dismiss and
                // finish.
                return@doAsync
            }
            uiThread {
                dialog?.dismiss()
                finish()
            }
        }

    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) { // click grid item
        AppUtils2.hideSoftInput(uploadButton)
        val path = parent.getItemAtPosition(position)
        if (path is String) {
            if ("add_screen_shot" == path) {// click plus button
                // adapter.count includes the plus tile when one is present.
                if (adapter.count > getMaxUploadingCount()) {
                    val msg = getString(R.string.feedback_attachments_limit_prompt).format(getMaxUploadingCount())
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                } else {
                    // maxCount caps how many photos the picker may return; the chosen URIs are
                    // appended through addImages.
                    pickSomePhotos.start(maxCount, true,object : PickSomePhotos.IOnPhotoReadyCallback{
                        override fun onPhotoReady(photoUriString: MutableList<String>) {
                            addImages(photoUriString)
                        }
                    })
                }
            } else { // pre image
                previewAddedImages(path)
            }
        }
    }

    private fun previewAddedImages(imagePath: String) { // preview image
        var activateIndex = 0
        val imgList = adapter.items
        // Needs more than one item, such as one image plus the tile.
        if (imgList != null && imgList.size > 1) {
            var size = imgList.size
            val lastIndex = size - 1
            val lastItem = imgList[lastIndex]
            // a full list has no plus button at the end, so nothing is cut off
            if (size == getMaxUploadingCount() && "add_screen_shot" != lastItem) {
                // Bumping size keeps the last image when a full list has no tile, e.g. 20 images
                // give size 21 and subList(0, 20); with 3 images plus the tile, size 4 gives
                // subList(0, 3), which drops the tile.
                size++
            }
            val subList = imgList.subList(0, size - 1)
            val images: MutableList<String> = ArrayList(subList.size)
            var i = 0
            for (img in subList) {
                images.add(img as String)
                if (img == imagePath) {
                    // Stays 0 if the tapped path is not found; if the path appears more than once,
                    // the last match is used.
                    activateIndex = i
                }
                i++
            }
            startActivityForResult(PhotoPreviewActivity.createIntent(this, ArrayList(images), activateIndex, true, true), REQUEST_CODE_PREVIEW_IMAGE)
        }
    }

    private val maxCount: Int
        private get() {
            // addedImageCount counts the tile too, so the +1 cancels it: 3 images plus the tile
            // give 20 - 4 + 1 = 17, the real number of free slots.
            val validSlotCount = getMaxUploadingCount() - addedImageCount
            return validSlotCount + 1 //1 means plus button(a place to add more image)
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pickSomePhotos.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PREVIEW_IMAGE && resultCode == Activity.RESULT_OK) {
            // The preview returns the kept URIs, which replace the adapter items outright, with
            // the tile re-added only below the limit.
            var list = PhotoPreviewActivity.getImageUris(data)
            if (list == null) list = ArrayList()
            if (list.size < getMaxUploadingCount()) {
                list.add("add_screen_shot")
            }
            adapter.items = list
        }
    }

    /**
     * Append images to adapter.
     *
     * @param imageUris image uris
     */
    private fun addImages(imageUris: List<String>?) {
        val currentItems = adapter.items
        // Picks are dropped when the adapter has no items yet, since the trailing tile is expected
        // to be present.
        if (imageUris != null && currentItems != null && currentItems.isNotEmpty()) {
            // Cuts off the last item, expected to be the plus tile, before appending the new URIs.
            var list = currentItems.subList(0, currentItems.size - 1)
            list.addAll(imageUris)
            // distinct() keeps the first copy of each URI in order, so a photo picked twice shows
            // once.
            list = list.distinct().toMutableList()
            if (list.size < getMaxUploadingCount()) {
                list.add("add_screen_shot")
            }
            adapter.items = list
        }
    }

    /**
     * Count a number of added images
     *
     * @return a number of added images in the list.
     */
    private val addedImageCount: Int
        private get() {
            val list = adapter.items
            // Includes the plus tile, so the count is one higher than the number of photos while
            // the tile is present.
            return list?.size ?: 0
        }

    /**
     * will be null if none of files come from pick action.
     *
     * @return aggregated file paths.
     */
    private val filePaths: List<String>?
        private get() {
            val files: MutableList<String> = ArrayList()
            val lastIndex = adapter.count - 1
            for (i in 0..lastIndex) {
                if ("add_screen_shot" != adapter.getItem(i)) {
                    // Every item other than the sentinel is cast as a URI string.
                    val uri = Uri.parse(adapter.getItem(i) as String)
                    val filePath = UriPathResolver.resolvePath(this, uri)
                    if (filePath != null) {
                        files.add(filePath)
                    } else {
                        // A URI with no resolvable path is skipped with only a debug log, so
                        // saving proceeds with the rest.
                        Timber.d("getFilePaths: uri:$uri")
                    }
                }
            }
            return if (files.isNotEmpty()) {
                // The HashSet drops duplicate paths but does not keep the grid order.
                val set: MutableSet<String> = HashSet(files)
                ArrayList(set)
            } else null
        }

    private fun hasTestData(): Boolean {
        // Always false, so onClick always falls through to the add-images prompt.
        return false
    }


    override fun getContentLayoutId(): Int {
        return R.layout.activity_visit_upload_images
    }

    fun getTitleString(): String {
        return "图片上传"
    }

    override fun backKeyEnabled(): Boolean {
        return false
    }

    /**
     * This limit drives the plus-tile rule, the picker's maxCount and the preview trimming.
     */
    open fun getMaxUploadingCount(): Int {
        return 20
    }
}
