package com.zaltavio.hbzy.newmianfragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.zaltavio.hbzy.R

/** 营销数据摘要列表中的一行 */
class MarketDataSummaryItem(val row: MarketDataSummaryRow) : AbstractItem<MarketDataSummaryItem, MarketDataSummaryItem.ViewHolder>() {

    override fun getType(): Int = R.id.market_data_summary_item

    override fun getLayoutRes(): Int = R.layout.item_market_data_summary

    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.band.text = row.bandName
        holder.year.text = row.yearData
        // yearOnYear is never null, so "3.2" shows as "3.2%". A null band name or year figure
        // shows empty.
        holder.yearOnYear.text = "${row.yearOnYear}%"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val band: TextView = itemView.findViewById<View>(R.id.band_name) as TextView
        val year: TextView = itemView.findViewById<View>(R.id.year_data) as TextView
        val yearOnYear: TextView = itemView.findViewById<View>(R.id.tb_year) as TextView
    }
}
