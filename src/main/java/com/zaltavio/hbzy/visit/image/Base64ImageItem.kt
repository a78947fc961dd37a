/*
 * Renders one tile in a FastAdapter image list. A tile is either the "add" placeholder or a
 * picture loaded from its cached file. bindView picks the branch from the data and mirrors the
 * item's selectable and selected flags into the checkbox and tile visibility. onClick flips
 * selection, and the checkbox shows the new state on the next bind.
 */
package com.zaltavio.hbzy.visit.image

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.R
import timber.log.Timber
import java.io.File

class Base64ImageItem(
        val data: Base64ImageData,
        val context: Context
): AbstractItem<Base64ImageItem, Base64ImageItem.ViewHolder>() {

    val imageData: Base64ImageData get() = data

    init {
        // Items start unselected, so the checkbox is unchecked on first bind.
        mSelected = false
    }

    override fun getLayoutRes(): Int {
        return R.layout.visit_image_item
    }

    override fun getType(): Int {
        // A view id doubles as the item type, which FastAdapter uses to group items that share
        // this layout.
        return R.id.image
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>?) {
        super.bindView(holder, payloads)
        val msg = data.toString()
        Timber.d(msg)

        // The name label is hidden for both kinds of tile.
        holder.name.visibility = View.GONE
        if( data.isAddButton() ){
            holder.addImage.visibility = View.VISIBLE
            holder.image.setImageResource(R.drawable.zdbf_add_pic)
        }else{
            showImage(holder)
            holder.addImage.visibility = View.GONE
        }
        // INVISIBLE rather than GONE keeps the checkbox's space reserved, so the tile layout stays
        // the same whether or not selection is on.
        holder.checkBox.visibility = if( isSelectable ) View.VISIBLE else View.INVISIBLE
        holder.checkBox.isChecked = isSelected
        if( data.isAddButton() ){
            // In selection mode the add tile is hidden but still occupies its cell, so the other
            // tiles keep their positions.
            holder.itemView.visibility = if( isSelectable ) View.INVISIBLE else View.VISIBLE
        }else{
            holder.itemView.visibility = View.VISIBLE
        }
    }

    private fun showImage( holder: ViewHolder){
        // Only a cached file is loaded. Otherwise a fixed placeholder is shown and no load is
        // started.
        if( data.isCached()){
            Timber.d("${data.cachePath()}")
            ImageLoader.with(context).load(File(data.cachePath()))
                    .into(holder.image)
        }else{
            Timber.d("image not cached." + data.cachePath() )
            holder.image.setImageResource(R.drawable.zdbf_pic)
        }
    }

    override fun unbindView(holder: ViewHolder?) {
        super.unbindView(holder)
    }

    inner class ViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView){
        /**
         * Each lookup is forced non-null, so a layout missing any of these ids throws when the
         * holder is created.
         */
        var image: ImageView = itemView.findViewById<ImageView>(R.id.image)!!
        var addImage: ImageView = itemView.findViewById<ImageView>(R.id.add_image)!!
        var name: TextView = itemView.findViewById<TextView>(R.id.name)!!
        var checkBox: CheckBox = itemView.findViewById<CheckBox>(R.id.checkbox)!!
    }

    fun onClick(v: View) {
        // Clicks on the add tile, or on any tile outside selection mode, leave selection
        // unchanged.
        if( !data.isAddButton() && this.isSelectable ) {
            this.withSetSelected(!this.isSelected)
        }
    }
}
