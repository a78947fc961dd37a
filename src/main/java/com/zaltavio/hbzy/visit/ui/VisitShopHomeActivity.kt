package com.zaltavio.hbzy.visit.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.visit.model.ImageCache
import com.zaltavio.hbzy.visit.model.ImageInfo

/**
 * 一次门店拜访的图片分类（MIM_INQUIRY_VISIT_IMGTYPE_LIST），点分类看其图片
 */
class VisitShopHomeActivity : BasicActivity() {

    private val presenter = ShopHomePresenter(this)
    private val adapter = FastItemAdapter<VisitImageItem>()

    override fun getContentLayoutId(): Int = R.layout.activity_visit_shop_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle.setText(R.string.visit_shop_home_title)
        findViewById<RecyclerView>(R.id.grid_view)!!.apply {
            layoutManager = GridLayoutManager(this@VisitShopHomeActivity, 2)
            adapter = this@VisitShopHomeActivity.adapter
        }
        presenter.loadImages(intent.getStringExtra(KEY_INQUIRY_ID) ?: "")
    }

    fun showLoading() = showProgressDialog()

    fun onFetchDataFailed() {
        dismissProgressDialog()
        showToast(R.string.prompt_fetch_data_failed)
    }

    fun onDataReady(images: List<ImageInfo>) {
        dismissProgressDialog()
        adapter.set(ImageCache.toImageItems(this, images) ?: emptyList())
    }

    companion object {
        const val KEY_INQUIRY_ID = "inquiryId"
    }
}
