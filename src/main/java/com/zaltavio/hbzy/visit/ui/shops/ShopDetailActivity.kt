/*
 * Shows the images of one shop category, using the shared image screen in ShowImagesActivity.
 * readParams takes the parent ImageInfo from the intent, and onCreate starts a fetch only when
 * that value is present. The fetch runs on a background thread, then on the UI thread it hands
 * wrapped images to onDataReady and stores the editable flag that isEditable reports. Deleting
 * sends the selected image ids through CelebrationRestApi.
 */
package com.zaltavio.hbzy.visit.ui.shops

import android.os.Bundle
import com.zaltavio.hbzy.visit.image.Base64ImageData
import com.zaltavio.hbzy.visit.image.Base64ImageManager
import com.zaltavio.hbzy.visit.image.ShowImagesActivity
import com.zaltavio.hbzy.visit.model.ImageInfo
import com.zaltavio.hbzy.visit.model.OperateImagesResult
import com.zaltavio.hbzy.visit.model.VisitImageApi
import com.zaltavio.hbzy.visit.model.celebration.CelebrationRestApi
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ShopDetailActivity : ShowImagesActivity() {
    /**
     * Stays false until a successful fetch sets it from the server result.
     */
    private var editable = false // 当前图片是否可编辑
    private var parent: ImageInfo? = null

    companion object {
        val KEY_PARENT = "PARENT"
        val KEY_EDITABLE = "editable"
    }

    override fun readParams() {
        super.readParams()
        parent = intent.getParcelableExtra<ImageInfo>(KEY_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the intent had no parent extra, nothing is fetched.
        parent?.let { fetchData(it) }
    }

    fun fetchData(parent: ImageInfo) {
        onFetchingData()
        doAsync {
            // Runs off the main thread; a null result is treated as a failure below.
            val result = VisitImageApi.queryDetailImages(parent.inquiryId, parent.categoryId)

            uiThread {
                if (result != null && result.isSuccessful()) {
                    editable = result.isEditable()
                    // A missing image list becomes empty, so onDataReady is still called with zero
                    // items.
                    val list = result.images ?: ArrayList()
                    // Each image is wrapped with the CACHE_SHOPS cache key.
                    onDataReady(list.map { Base64ImageData(Base64ImageManager.CACHE_SHOPS,it)}.toMutableList())
                } else {
                    onFetchDataFailed()
                }
            }
        }
    }

    override fun getTitleString(): String {
        // If parent or its categoryName is null, toString on the nullable value gives the text
        // "null".
        return parent?.categoryName.toString()
    }

    override fun isEditable(): Boolean {
        return editable
    }

    override fun deleteImagesInBackground(items: List<Base64ImageData>): OperateImagesResult? {
        // Only the imageId of each item is sent.
        return CelebrationRestApi.deleteImages(items.map { it.imageId })
    }

    /**
     * Left empty, so asking to add images does nothing on this screen.
     */
    override fun onUserWantToAddMoreImages() {

    }

}
