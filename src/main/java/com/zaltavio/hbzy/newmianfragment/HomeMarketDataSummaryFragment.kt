/*
 * Shows a yearly sales summary as a date heading above a list of rows. The list is filled first
 * from a JSON copy stored in RealmPreference and then from the REST API. A fetch can start from an
 * EventBus ReadyToFetchData event, from a pull-to-refresh callback, or from a delayed check on
 * resume when nothing has loaded yet. Each successful response is shown by onDataReady and then
 * written back to the cache. The hasData and fetchingData flags are changed only on the main
 * thread and keep onResume from starting extra fetches.
 */
package com.zaltavio.hbzy.newmianfragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.zaltavio.hbzy.AppEvents as Events
import com.zaltavio.base.database.RealmPreference
import com.zaltavio.hbzy.BaseFragment
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.group.JsonUtils
import com.zaltavio.hbzy.home.config.HomeRestApi
import com.zaltavio.hbzy.main.DataListModel
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.delay
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.text.SimpleDateFormat

class HomeMarketDataSummaryFragment : BaseFragment(), IPullRefreshListener {

    private lateinit var marketAdapter: FastItemAdapter<MarketDataSummaryItem>
    /**
     * Set only after onDataReady finishes without error and never cleared, so once it is true,
     * ensureHasData stops fetching for the rest of the fragment's life.
     */
    private var hasData = false
    /**
     * Read by ensureHasData so that a resume does not start a second request while one is waiting
     * on the background call.
     */
    private var fetchingData = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            UI {
                verticalLayout {
                    textView {
                        id = R.id.date
                    }
                    recyclerView {
                        layoutManager = LinearLayoutManager(context)
                        // The adapter is created inside the layout builder, so it exists only
                        // after onCreateView has run; showCachedData in onViewCreated depends on
                        // that order.
                        marketAdapter = FastItemAdapter()
                        adapter = marketAdapter
                    }
                }
            }.view

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showCachedData()
    }

    override fun onResume() {
        super.onResume()
        ensureHasData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadyToFetchData(readyToFetchData: Events.ReadyToFetchData) {
        fetchLatestData()
    }

    override fun onFetchMoreData() {
        Timber.d("onFetchMoreData")
    }

    override fun onFetchLatestData() {
        Timber.d("onFetchLatestData")
        fetchLatestData()
    }

    private fun fetchLatestData() {
        async(UI) {
            fetchingData = true
            val model = bg {
                HomeRestApi.getApi().fetchSummaryList()
            }.await()
            fetchingData = false
            // Rows are shown and cached only when the model is non-null, isResult is true and json
            // is non-null; in every other case the current rows stay as they are and the failure
            // is just logged.
            if (model != null && model.isResult && model.json != null) {
                val bean = model.json
                onDataReady(bean!!)
                cacheMarketData(bean!!)
            } else {
                Timber.d("fetch data failed.")
            }
        }
    }

    private fun onDataReady(bean: DataListModel.JsonBean) {
        try {
            // The date is parsed as yyyy-MM-dd, and only its month and day are placed into the
            // fixed label text. If string2Date yields null, the let is skipped and the text is
            // cleared.
            requireView().findViewById<TextView>(R.id.date)!!
                    .text = TimeUtils
                    .string2Date(bean.data_time!!, SimpleDateFormat("yyyy-MM-dd"))
                    ?.let { TimeUtils.date2String(it, SimpleDateFormat("截止MM月dd日年累计销售(万箱) >>")) }
            // Each row keeps its position as an index, and a missing tb_year becomes "0".
            val data = bean.rows.withIndex().map { (i, rowsBean) ->
                MarketDataSummaryRow(
                        i,
                        rowsBean.band_name,
                        rowsBean.yearData,
                        rowsBean.tb_year ?: "0")
            }
            // For example, if 5 rows are held and 5 arrive, each item is updated and one notify is
            // sent. If 5 are held and 6 arrive, the list is cleared and rebuilt.
            val itemCount = marketAdapter.itemCount
            // Update existing items in place when the adapter already holds exactly as many rows as arrived
            if (itemCount > 0 && itemCount == data.size) {
                marketAdapter.adapterItems.withIndex().forEach { (i, marketItem) ->
                    marketItem.row.setRow(data[i])
                }
                marketAdapter.notifyAdapterDataSetChanged()
            } else {
                if (itemCount > 0) {
                    marketAdapter.clear()
                }
                marketAdapter.set(data.map { MarketDataSummaryItem(it) })
            }
            hasData = true
        } catch (t: Throwable) {
            Timber.e(t)
        }
    }

    private fun showCachedData() {
        val bean = getCachedMarketData()
        bean?.let {
            onDataReady(it)
        }
    }

    private fun cacheMarketData(bean: DataListModel.JsonBean) {
        RealmPreference.putString("marketDataDailyReport", com.zaltavio.hbzy.group.JsonUtils.toJson(bean))
    }

    private fun getCachedMarketData(): DataListModel.JsonBean? {
        val json = RealmPreference.getString("marketDataDailyReport")
        // Returns null when nothing has been cached, and showCachedData then leaves the list
        // empty.
        return json?.let { com.zaltavio.hbzy.group.JsonUtils.fromJson(it, DataListModel.JsonBean::class.java) }
    }

    private fun ensureHasData() {
        if (hasData) {
            Timber.d("ensureHasData has data.")
            return
        }
        if (fetchingData) {
            Timber.d("ensureHasData fetchingData")
            return
        }
        // After one second, hasData is checked again, so a load that finished during the wait
        // stops a duplicate fetch. fetchingData is not checked again at that point.
        async(UI) {
            delay(1000)
            if (!hasData) {
                fetchLatestData()
            }
        }
    }

}
