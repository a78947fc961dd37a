package com.zaltavio.hbzy.visit.offline.ui

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.visit.offline.BusinessInfo
import com.zaltavio.hbzy.visit.offline.db.CoverCacheObject
import io.realm.RealmResults
import java.io.File

/**
 * 业务的图片分类：封面和名称；点一个分类打开该分类的图片
 */
class Base64ImageCategoryAdapter(private val activity: Activity, private val businessInfo: BusinessInfo,
                                 covers: RealmResults<CoverCacheObject>) :
        BasicRealmRecyclerViewAdapter<CoverCacheObject, Base64ImageCategoryAdapter.CoverHolder>(activity, covers, R.layout.visit_image_item) {

    override fun newViewHolder(view: View) = CoverHolder(view)

    override fun bindData(data: CoverCacheObject, holder: CoverHolder) {
        holder.name.text = data.name
        // A cover that isn't cached shows the default picture.
        if (data.isCached()) ImageLoader.with(activity).load(File(data.path)).into(holder.image)
        else holder.image.setImageResource(R.drawable.zdbf_pic)
        holder.itemView.setOnClickListener {
            // Opens a copy of this business with the cover's menuId as both menuId and extra. A
            // null menuId gives extra "". Address, type, id and editable are carried over.
            Base64ImageListActivity.start(activity, BusinessInfo(businessInfo.address, businessInfo.businessType,
                    businessInfo.businessId, data.menuId, data.menuId ?: "", businessInfo.editable))
        }
    }

    class CoverHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)!!
        val name: TextView = view.findViewById(R.id.name)!!
    }
}
