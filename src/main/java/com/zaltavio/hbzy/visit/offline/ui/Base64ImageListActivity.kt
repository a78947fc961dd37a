package com.zaltavio.hbzy.visit.offline.ui

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.visit.offline.BusinessInfo
import com.zaltavio.hbzy.visit.offline.ImageCachesManager
import com.zaltavio.hbzy.visit.offline.db.ImageCacheObject
import com.zaltavio.hbzy.visit.offline.db.ImageCachesDatabase
import io.realm.Realm
import io.realm.RealmResults
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * 一项业务（门店陈列、喜庆活动）在本地缓存的图片，按拍摄先后排成网格；数据变化时刷新
 */
class Base64ImageListActivity : BasicActivity() {

    private lateinit var businessInfo: BusinessInfo
    private lateinit var realm: Realm
    private lateinit var images: RealmResults<ImageCacheObject>

    override fun readParams() {
        super.readParams()
        // Throws unless the activity was started through start(), which puts the business info in
        // the intent.
        businessInfo = intent.getParcelableExtra(KEY_BUSINESS_INFO)!!
        // The title is the address, or the type's display name when the address is empty.
        pageTitle = if (businessInfo.address.isNotEmpty()) businessInfo.address else businessInfo.businessType.getDisplayName()
    }

    override fun getContentLayoutId(): Int = R.layout.activity_base64_image_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This Realm belongs to the activity and is closed in onDestroy. images stays usable only
        // while it is open.
        realm = ImageCachesDatabase.getRealm()
        images = ImageCachesManager.queryImages(realm, businessInfo)
        val emptyView = findViewById<View>(R.id.empty_view)!!
        val adapter = ImageAdapter(images)
        findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            // Three images per row.
            layoutManager = GridLayoutManager(this@Base64ImageListActivity, 3)
            this.adapter = adapter
        }
        // Set once now, because the change listener only fires on later changes.
        emptyView.visibility = if (images.isEmpty()) View.VISIBLE else View.GONE
        // Any data change redraws the whole grid and updates the empty view.
        images.addChangeListener { results ->
            emptyView.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
            adapter.notifyDataSetChanged()
        }
        // The add button shows only for editable businesses.
        if (businessInfo.editable) {
            mActionOk.setText(R.string.visit_add_images)
            mActionOk.visibility = View.VISIBLE
        }
    }

    /** 可编辑时标题栏“添加”打开图片上传页 */
    override fun onOkBtnPressed(): Boolean {
        Base64ImagesUploadActivity.start(this, businessInfo)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before the Realm is closed, since images can't be used afterwards.
        images.removeAllChangeListeners()
        realm.close()
    }

    private inner class ImageAdapter(images: RealmResults<ImageCacheObject>) :
            BasicRealmRecyclerViewAdapter<ImageCacheObject, ImageHolder>(this, images, R.layout.item_base64_image) {

        override fun newViewHolder(view: View) = ImageHolder(view)

        override fun bindData(data: ImageCacheObject, holder: ImageHolder) {
            if (data.path.isNotEmpty()) {
                ImageLoader.with(this@Base64ImageListActivity).load(File(data.path)).into(holder.image)
            }
        }
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)!!
    }

    companion object {
        private const val KEY_BUSINESS_INFO = "BUSINESS_INFO"

        fun start(activity: Activity, businessInfo: BusinessInfo) {
            activity.startActivity<Base64ImageListActivity>(KEY_BUSINESS_INFO to businessInfo)
        }
    }
}
