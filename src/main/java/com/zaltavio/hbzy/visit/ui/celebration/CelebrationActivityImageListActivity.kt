/*
 * Lists the images attached to one celebration, loading them off the main thread and handing the
 * result back on the UI thread to the base image screen. The intent supplies the celebration id
 * and an editable flag, and the flag decides whether adding and deleting are offered.
 */
package com.zaltavio.hbzy.visit.ui.celebration

import android.os.Bundle
import com.zaltavio.hbzy.visit.image.Base64ImageData
import com.zaltavio.hbzy.visit.image.ShowImagesActivity
import com.zaltavio.hbzy.visit.model.OperateImagesResult
import com.zaltavio.hbzy.visit.model.celebration.CelebrationRestApi
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

class CelebrationActivityImageListActivity: ShowImagesActivity() {
  companion object {
    val KEY_CELEBRATION_ID = "celebrationId"
    val KEY_EDITABLE = "editable"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    fetchData()
  }

  lateinit var celebrationId: String
  private var editable: Boolean = false

  override fun readParams() {
    super.readParams()
    // Throws if the starting intent carries no id, so callers must always pass KEY_CELEBRATION_ID.
    celebrationId = intent.getStringExtra(KEY_CELEBRATION_ID)!!
    editable = intent.getBooleanExtra(KEY_EDITABLE, false)
  }

  private fun fetchData() {
    onFetchingData()

    doAsync {
      val response = CelebrationRestApi.fetchImages(celebrationId)
      Timber.d(response.toString())

      uiThread {
        // A failed response goes to onFetchDataFailed instead of the image list.
        if (response.isSuccessful())
          onDataReady(response.getImages())
        else
          onFetchDataFailed()
      }
    }
  }

  @Suppress("EmptyMethod")
  override fun getTitleString(): String {
    return ""
  }

  override fun onUserWantToAddMoreImages() {
    CelebrationUploadImagesActivity.start(this, celebrationId)
  }

  override fun isEditable(): Boolean {
    return editable
  }

  /**
   * Only the ids of the chosen images are sent to the server.
   */
  override fun deleteImagesInBackground(items: List<Base64ImageData>): OperateImagesResult? {
    return CelebrationRestApi.deleteImages(items.map { it.id })
  }

}
