/*
 * Uploads images for one celebration activity. readParams reads the activity id from the intent,
 * and getImageUploadParams passes that id and the chosen paths to CelebrationRestApi.
 */
package com.zaltavio.hbzy.visit.ui.shops

import com.zaltavio.hbzy.visit.image.Base64ImageData
import com.zaltavio.hbzy.visit.image.UploadImagesActivity
import com.zaltavio.hbzy.visit.model.celebration.CelebrationRestApi

class ShopUploadImagesActivity : UploadImagesActivity() {
    private var celebrationActivityId = ""
    companion object {
        private val KEY_CELEBRATION_ACTIVITY_ID = "celebrationActivityId"
    }

    override fun readParams() {
        super.readParams()
        // The !! throws if the extra is missing, so the starting intent must carry this id.
        celebrationActivityId = intent.getStringExtra(KEY_CELEBRATION_ACTIVITY_ID)!!
    }

    override fun getImageUploadParams(imagePaths: List<String>): Triple<List<Base64ImageData>, String, MutableMap<String, String>> {
        // The whole Triple comes from CelebrationRestApi, built from the stored id and the given
        // paths.
        return CelebrationRestApi.getUploadParams(celebrationActivityId,imagePaths)
    }


    override fun getTitleString(): String =  "上传图片"
}
