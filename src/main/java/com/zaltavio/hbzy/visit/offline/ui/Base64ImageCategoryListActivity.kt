/*
 * Shows a two-column grid of cover entries that are read from Realm for the business passed in the
 * launch intent, and reloads them when the user pulls to refresh. The Realm is opened inside a UI
 * coroutine, and then bindAdapter runs the query, registers a change listener that redraws the
 * grid, and may start a CoverLoader. The loader reports back through onDataReady or
 * onFetchDataFailed. The fetchingData flag decides whether those callbacks end the pull animation
 * or dismiss the progress dialog. onDestroy removes the listeners and closes the Realm.
 */
package com.zaltavio.hbzy.visit.offline.ui

import android.content.Intent
import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.ixmelor.android.LogTracker
import com.tencent.bugly.crashreport.CrashReport
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.docs.ui2.RefreshHeaderView
import com.zaltavio.hbzy.visit.offline.BusinessInfo
import com.zaltavio.hbzy.visit.offline.OfflineCoverRepository
import com.zaltavio.hbzy.visit.offline.db.CoverCacheObject
import com.zaltavio.hbzy.visit.offline.db.ImageCachesDatabase

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.intentFor
import timber.log.Timber

class Base64ImageCategoryListActivity : BasicActivity() {
    companion object {
        private val KEY_BUSINESS_INFO = "BUSINESS_INFO"

        /**
         * The BusinessInfo is stored as an intent extra under KEY_BUSINESS_INFO, and readParams
         * reads it back from there.
         */
        fun createIntent(context: Activity, businessInfo: BusinessInfo): Intent {
            return context.intentFor<Base64ImageCategoryListActivity>(KEY_BUSINESS_INFO to businessInfo)
        }

    }

    private lateinit var gridView: RecyclerView
    private var adapter: Base64ImageCategoryAdapter? = null
    /**
     * Set in readParams. It is read by bindAdapter and by Base64ImageCategoryListActivityDClosure
     * through the loader's activity.
     */
    lateinit internal var businessInfo: BusinessInfo
    private var realm: Realm? = null
    private var covers: RealmResults<CoverCacheObject>? = null
    private lateinit var pullToRefreshView: TwinklingRefreshLayout
    /**
     * This is true only while a pull-to-refresh is running. It stops bindAdapter from creating a
     * new adapter, and it makes the result callbacks call finishRefreshing instead of
     * dismissProgressDialog.
     */
    internal var fetchingData = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        titleView.setText(R.string.visit_shop_home_title)
        backButton.setBackgroundResource(R.drawable.icon_go_back)

        prepareData()
        initPullToRefreshView()
    }

    private fun prepareData() {
        // If the Realm fails to open or initData throws, the error is logged and reported, and
        // realm may stay null.
        launch(UI) {
            try {
                realm = ImageCachesDatabase.getRealm()
                initData()
            } catch (t: Throwable) {
                Timber.e(t)
                CrashReport.postCatchedException(t)
                LogTracker.exceptionReport(t)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before the Realm is closed, so that no change callback reaches an
        // adapter on a destroyed screen.
        covers?.removeAllChangeListeners()
        realm?.close()
    }

    override fun getContentLayoutId() = R.layout.activity_visit_shop_home

    override fun backKeyEnabled() = false

    override fun onBackBtnPressed(): Boolean {
        // The same intent that started the activity is handed back with RESULT_OK.
        setResult(Activity.RESULT_OK, this.intent)
        finish()
        return true
    }

    override fun readParams() {
        super.readParams()
        try {
            val intent = this.intent
            // If the extra is missing, the !! throws. The catch then finishes the activity instead
            // of leaving businessInfo uninitialised.
            businessInfo = intent.getParcelableExtra(KEY_BUSINESS_INFO)!!
            Timber.d("Category Params: $businessInfo")
        } catch (t: Throwable) {
            Timber.e(t)
            this.finish()
        }
    }

    private fun initData() {
        gridView = findViewById<RecyclerView>(R.id.grid_view)!!
        gridView.layoutManager = GridLayoutManager(this, 2)
        bindAdapter()
    }

    private fun bindAdapter() {
        // If realm is null, for example because opening it threw, only a toast is shown and no
        // grid is bound.
        realm?.let { realm ->
            covers = OfflineCoverRepository.findCovers(realm, businessInfo)
            covers!!.addChangeListener(object : RealmChangeListener<RealmResults<CoverCacheObject>> {
                override fun onChange(t: RealmResults<CoverCacheObject>) {
                    adapter?.notifyDataSetChanged()
                }
            })
            queryCover(covers!!)
            // During a refresh the existing adapter is kept. It shows new rows through the change
            // listener and onDataReady.
            if (!fetchingData) {
                adapter = Base64ImageCategoryAdapter(this, businessInfo, covers!!)
                gridView.adapter = adapter
            }
        } ?: Toast.makeText(this, R.string.prompt_open_realm_failed, Toast.LENGTH_LONG).show()
    }

    // Loads the covers in the background unless one of them is already cached
    private fun queryCover(covers: RealmResults<CoverCacheObject>) {
        // With covers present and at least one of them cached, no loader starts. For example, with
        // 3 covers and 1 cached, the else branch runs.
        if (covers.isEmpty() || !covers.any { it.isCached() }) {
            val ref = asReference()
            launch(UI) { CoverLoader(this@Base64ImageCategoryListActivity, ref).invoke(this) }
        } else if (fetchingData) {
            // No loader will call back in this case, so a running pull animation has to be stopped
            // here. This requires initPullToRefreshView to have already set pullToRefreshView.
            pullToRefreshView.finishRefreshing()
        }
    }

    fun onDataReady() {
        // On success, the adapter is refreshed and the flag is cleared, so the next load uses the
        // dialog again.
        if (fetchingData) pullToRefreshView.finishRefreshing() else dismissProgressDialog()
        adapter?.notifyDataSetChanged()
        fetchingData = false
        Timber.d("onDataReady called.")
    }

    fun onFetchDataFailed() {
        if (fetchingData) pullToRefreshView.finishRefreshing() else dismissProgressDialog()
        // Failure mirrors onDataReady but shows a message instead of refreshing the grid.
        showMessage("获取数据失败!")
        fetchingData = false
        Timber.d("onFetchDataFailed called")
    }

    internal fun onFetchingData() {
        showProgressDialog()
    }

    private fun initPullToRefreshView() {
        pullToRefreshView = findViewById<TwinklingRefreshLayout>(R.id.refreshView)!!
        val headerView = RefreshHeaderView(pullToRefreshView)
        pullToRefreshView.setHeaderView(headerView)

        pullToRefreshView.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                Timber.d("fetchLatestData in onRefresh")
                // The flag is set before bindAdapter, so queryCover and bindAdapter treat this
                // call as a refresh.
                fetchingData = true
                bindAdapter()
            }
        })
    }

}
