package com.zaltavio.hbzy.visit.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.visit.model.ImageCache
import com.zaltavio.hbzy.visit.model.ImageInfo

/**
 * 门店拜访一个图片分类的图片（MIM_INQUIRY_VISIT_IMG_LIST）；可编辑时选中图片删除（MIM_INQUIRY_VISIT_IMG_DELETE_NEW）
 */
class VisitShopDetailActivity : BasicActivity() {

    private val presenter = ShopDetailImagePresenter(this)
    private val adapter = FastItemAdapter<VisitImageItem>()
    private lateinit var category: ImageInfo

    override fun readParams() {
        super.readParams()
        category = intent.getParcelableExtra(KEY_CATEGORY)!!
        pageTitle = category.categoryName
    }

    override fun getContentLayoutId(): Int = R.layout.activity_visit_shop_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter.withSelectable(true).withMultiSelect(true)
        findViewById<RecyclerView>(R.id.grid_view)!!.apply {
            layoutManager = GridLayoutManager(this@VisitShopDetailActivity, 2)
            adapter = this@VisitShopDetailActivity.adapter
        }
        findViewById<View>(R.id.delete_images)!!.setOnClickListener {
            if (adapter.selectedItems.isEmpty()) showToast(R.string.visit_shop_please_select_images_to_delete)
            else presenter.submitImages(category.inquiryId, HashSet(adapter.selectedItems))
        }
        presenter.loadImages(category)
    }

    fun showLoading() = showProgressDialog()

    fun onFetchDataFailed() {
        dismissProgressDialog()
        showToast(R.string.prompt_fetch_data_failed)
    }

    fun onDataReady(images: List<ImageInfo>, editable: Boolean) {
        dismissProgressDialog()
        images.forEach { if (it.hasImage()) it.cacheImageToFile() }
        adapter.set((ImageCache.toImageItems(this, images) ?: emptyList()).onEach { it.withSelectable(editable && !it.isPlaceHolder) })
        findViewById<View>(R.id.delete_images)!!.visibility = if (editable) View.VISIBLE else View.GONE
    }

    fun onDeleteImagesFailed() = showToast(R.string.visit_shop_delete_images_failed)

    fun onDeleteImagesSuccess() {
        adapter.deleteAllSelectedItems()
    }

    companion object {
        private const val KEY_CATEGORY = "category"

        @JvmStatic
        fun start(context: Context, category: ImageInfo) {
            context.startActivity(Intent(context, VisitShopDetailActivity::class.java).putExtra(KEY_CATEGORY, category))
        }
    }
}
