package com.zaltavio.hbzy.visit.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixvolio.mkdc.cordova.plugin.UploadBase64ImagesRequestParams
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.visit.image.Base64ImageData
import com.zaltavio.hbzy.visit.image.Base64ImageManager
import com.zaltavio.hbzy.visit.image.UploadImagesActivity
import com.zaltavio.hbzy.visit.model.UploadImagesRequest
import com.zaltavio.hbzy.visit.model.VisitImageApi

/**
 * 门店拜访的图片上传：H5 给出的上传参数（hbzy_uploadBase64Images），或一次拜访的一个图片分类
 */
class VisitUploadImagesActivity : UploadImagesActivity() {

    private var params: UploadBase64ImagesRequestParams? = null
    private var inquiryId = ""
    private var categoryId = ""

    override fun readParams() {
        super.readParams()
        params = intent.getParcelableExtra(KEY_PARAMS)
        inquiryId = intent.getStringExtra(KEY_INQUIRY_ID) ?: ""
        categoryId = intent.getStringExtra(KEY_CATEGORY_ID) ?: ""
    }

    override fun getImageUploadParams(imagePaths: List<String>): Triple<List<Base64ImageData>, String, MutableMap<String, String>> {
        val images = Base64ImageManager.convertTo(Base64ImageManager.CACHE_SHOPS, imagePaths)
        val params = this.params
        if (params != null) {
            return Triple(images, params.uploadUrl, params.buildParams(imagePaths))
        }
        val uploading = images.map { UploadImagesRequest.UploadingImageInfo(it.imageId, it.data) }
        val request = UploadImagesRequest(UserSession.CurrentUser.getUserCode(), inquiryId, categoryId, uploading)
        return Triple(images, VisitImageApi.uploadImagesUrl, request.params)
    }

    override fun getTitleString(): String = "上传图片"

    companion object {
        private const val KEY_PARAMS = "params"
        private const val KEY_INQUIRY_ID = "inquiryId"
        private const val KEY_CATEGORY_ID = "categoryId"

        @JvmStatic
        fun createIntent(activity: Activity, params: UploadBase64ImagesRequestParams): Intent =
                Intent(activity, VisitUploadImagesActivity::class.java).putExtra(KEY_PARAMS, params)

        @JvmStatic
        fun start(context: Context, inquiryId: String, categoryId: String) {
            context.startActivity(Intent(context, VisitUploadImagesActivity::class.java)
                    .putExtra(KEY_INQUIRY_ID, inquiryId).putExtra(KEY_CATEGORY_ID, categoryId))
        }
    }
}
