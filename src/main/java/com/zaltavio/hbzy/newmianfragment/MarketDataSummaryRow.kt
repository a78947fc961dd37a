package com.zaltavio.hbzy.newmianfragment

/** 首页营销数据摘要的一行：品牌、年累计销售(万箱)、同比(%) */
class MarketDataSummaryRow(var index: Int, var bandName: String?, var yearData: String?, var yearOnYear: String) {

    /**
     * Copies all four fields in place, so holders of this object see the new values.
     */
    fun setRow(row: MarketDataSummaryRow) {
        index = row.index
        bandName = row.bandName
        yearData = row.yearData
        yearOnYear = row.yearOnYear
    }
}
