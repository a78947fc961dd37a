/*
 * Uploads picked images for one celebration, whose id arrives in the intent set by start; building
 * the upload request is left to the REST layer.
 */
package com.zaltavio.hbzy.visit.ui.celebration

import android.app.Activity
import com.zaltavio.hbzy.visit.image.Base64ImageData
import com.zaltavio.hbzy.visit.image.UploadImagesActivity
import com.zaltavio.hbzy.visit.model.celebration.CelebrationRestApi
import org.jetbrains.anko.startActivity

class CelebrationUploadImagesActivity: UploadImagesActivity() {

  companion object {
    private var KEY_CELEBRATION_ACTIVITY_ID = "celebrationActivityId"

    fun start(activity: Activity, celebrationActivityId: String) {
      activity.startActivity<CelebrationUploadImagesActivity>(
          KEY_CELEBRATION_ACTIVITY_ID to celebrationActivityId
      )
    }
  }

  private var celebrationActivityId: String = ""

  override fun readParams() {
    super.readParams()
    // Throws if the activity was opened without the id extra, which start always supplies.
    celebrationActivityId = intent.getStringExtra(KEY_CELEBRATION_ACTIVITY_ID)!!
  }

  override fun getImageUploadParams(imagePaths: List<String>): Triple<List<Base64ImageData>, String, MutableMap<String, String>> {
    // The image data, string and field map all come from the REST layer, built for this
    // celebration id and the picked paths.
    return CelebrationRestApi.getUploadParams(celebrationActivityId, imagePaths)
  }

  @Suppress("EmptyMethod")
  override fun getTitleString(): String {
    return ""
  }

}
