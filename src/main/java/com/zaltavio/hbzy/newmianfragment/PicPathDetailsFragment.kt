package com.zaltavio.hbzy.newmianfragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixmelor.android.image.ImageLoader
import com.zaltavio.hbzy.R

/**
 * 图片详情：picType 为图片的类别（标题），data 为以逗号分隔的图片路径或地址，逐张显示
 */
class PicPathDetailsFragment : Fragment() {

    companion object {
        private const val KEY_PIC_TYPE = "PICTYPE"
        private const val KEY_DATA = "DATA"

        fun newInstance(picType: String?, data: String?): PicPathDetailsFragment {
            val fragment = PicPathDetailsFragment()
            val args = Bundle()
            args.putString(KEY_PIC_TYPE, picType)
            args.putString(KEY_DATA, data)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pic_path_details, container, false)
        // Missing data gives no pictures. Blanks around commas are dropped, e.g. "a.jpg, ,b.png "
        // gives ["a.jpg", "b.png"].
        val paths = (arguments?.getString(KEY_DATA) ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        view.findViewById<TextView>(R.id.pic_type)!!.text = arguments?.getString(KEY_PIC_TYPE) ?: ""
        view.findViewById<RecyclerView>(R.id.pictures)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PicturesAdapter(paths)
        }
        return view
    }

    private class PicturesAdapter(private val paths: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val imageView = ImageView(parent.context)
            // With a WRAP_CONTENT height, adjustViewBounds sizes each row to the picture's aspect
            // ratio.
            imageView.adjustViewBounds = true
            imageView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(imageView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders are reused, so every bind loads into the view again.
            ImageLoader.with(holder.itemView.context).load(paths[position]).into(holder.itemView as ImageView)
        }

        override fun getItemCount() = paths.size
    }
}
