package com.zaltavio.hbzy.newmianfragment

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zaltavio.hbzy.docs.ui2.HomeDocumentsFragment
import com.zaltavio.hbzy.docs.ui2.LoadMoreFooterView
import com.zaltavio.hbzy.docs.ui2.RefreshHeaderView
import com.zaltavio.hbzy.AppEvents
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.app.AppDao.AppQuery
import com.zaltavio.hbzy.database.app.AppObject
import com.zaltavio.hbzy.group.RealmFragment
import io.realm.RealmChangeListener
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页：顶部轮播图，用户放在首页的应用（每页 4 个、可翻页；应用列表或其排列变了就重排），营销数据摘要，首页公文。
 * 下拉刷新、上拉加载交给各子页（IPullRefreshListener）
 */
class HomeFragment : RealmFragment() {

    private lateinit var appsPager: ViewPager
    private var apps: RealmResults<AppObject>? = null
    private val appsListener = RealmChangeListener<RealmResults<AppObject>> { showApps() }

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life, so events arrive even without a view. showApps
        // then returns early.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        appsPager = view.findViewById(R.id.home_apps_pager)!!
        // apps and appsPager are set together here. apps is null before this and after
        // onDestroyView, so apps != null is the test that appsPager is usable.
        apps = AppQuery.currentUserApps(getRealm(), true, true).also { it.addChangeListener(appsListener) }
        showApps()
        initPullToRefreshView(view.findViewById(R.id.home_refresh)!!)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Children are added only once. After recreation the restored ones are kept and not
        // duplicated.
        if (childFragmentManager.findFragmentById(R.id.home_carousel) == null) {
            childFragmentManager.beginTransaction()
                    .add(R.id.home_carousel, CarouselFragment())
                    .add(R.id.home_market_summary, HomeMarketDataSummaryFragment())
                    .add(R.id.home_documents, HomeDocumentsFragment())
                    .commit()
        }
    }

    /** 下拉/上拉交给各子页，子页在后台取数据、取到后各自显示，头部/底部随即收起 */
    private fun initPullToRefreshView(refreshView: TwinklingRefreshLayout) {
        refreshView.setHeaderView(RefreshHeaderView(refreshView))
        refreshView.setBottomView(LoadMoreFooterView(refreshView))
        refreshView.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                pullRefreshListeners().forEach { it.onFetchLatestData() }
                // Finished at once: the children fetch in the background and show their own
                // results.
                refreshView.finishRefreshing()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                pullRefreshListeners().forEach { it.onFetchMoreData() }
                refreshView.finishLoadmore()
            }
        })
    }

    /**
     * Only children that implement IPullRefreshListener take part.
     */
    private fun pullRefreshListeners(): List<IPullRefreshListener> =
            childFragmentManager.fragments.filterIsInstance<IPullRefreshListener>()

    override fun onDestroyView() {
        super.onDestroyView()
        // Removed so that a change after the view is gone does not touch the old pager.
        apps?.removeChangeListener(appsListener)
        apps = null
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppsChanged(event: AppEvents.AppsChangedEvent) {
        showApps()
    }

    private fun showApps() {
        val current = apps ?: return
        val host = activity ?: return
        // A new adapter over a snapshot of the results rebuilds every page. The pager does not
        // follow later changes on its own.
        appsPager.adapter = HomeAppsPagerAdapter(host, getRealm(), current.toList())
    }

    /** 在首页时再点首页标签：回到第一页，并从服务器更新应用与未读数 */
    fun onMainClicked() {
        if (apps != null) {
            appsPager.currentItem = 0
        }
        AppQuery.loadApps()
        AppQuery.refresh()
    }

    /** 底部标签栏隐藏（用户未通过验证）时，首页应用不可用 */
    fun onBottomBarHidden() {
        if (apps != null) {
            appsPager.visibility = View.GONE
        }
    }

    /** 底部标签栏显示（已取得用户信息）时，首页应用可用，各子页可以从服务器取数据 */
    fun onBottomBarShown() {
        if (apps != null) {
            appsPager.visibility = View.VISIBLE
        }
        // Posted even when there is no view.
        EventBus.getDefault().post(AppEvents.ReadyToFetchData())
    }
}
