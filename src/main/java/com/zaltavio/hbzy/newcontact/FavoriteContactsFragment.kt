/*
 * Shows the stored favorite contacts in a pull-to-refresh list. Creating the view puts a
 * FastItemAdapter in the RecyclerView and a FavoriteContactsRefreshListener on the refresh layout,
 * and onViewCreated then starts a refresh at once. The fragment is on the default EventBus from
 * onCreate to onDestroy. Each FavoriteContactsUpdated event and each resume rebuilds the list from
 * EmployeeManager.ContactUtil, and an event also ends the refresh animation.
 */
package com.zaltavio.hbzy.newcontact

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.zaltavio.hbzy.BaseFragment
import com.zaltavio.hbzy.AppEvents as Events
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.docs.ui2.LoadMoreFooterView
import com.zaltavio.hbzy.docs.ui2.RefreshHeaderView
import kotlinx.android.synthetic.main.fragment_favorite_contasts.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.include
import org.jetbrains.anko.support.v4.UI
import timber.log.Timber

/**
 * Title:FavoriteContactsFragment <br>
 * Description: 收藏Fragment <br>
 */
class FavoriteContactsFragment : BaseFragment() {

    /**
     * Set in onCreateView; syncContacts reads it, so it must be assigned before a resume or an
     * event reaches that method.
     */
    private lateinit var contactsAdapter: FastItemAdapter<ContactItem2>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return UI {
            include<ViewGroup>(R.layout.fragment_favorite_contasts) {
                this.findViewById<RecyclerView>(R.id.recyclerView)!!.apply {
                    layoutManager = LinearLayoutManager(ctx)
                    contactsAdapter = FastItemAdapter()
                    adapter = contactsAdapter
                }
                this.findViewById<TwinklingRefreshLayout>(R.id.pullToRefreshView)!!.apply {
                    setHeaderView(RefreshHeaderView(this))
                    setBottomView(LoadMoreFooterView(this))
                    // Only pull-down refresh is used here; the footer is attached but loading more
                    // is switched off.
                    setEnableLoadmore(false)
                    setOnRefreshListener(FavoriteContactsRefreshListener())
                }
            }
        }.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pullToRefreshView.apply {
            // Calls the listener's onRefresh without a user gesture, so a sync is requested every
            // time the view is created.
            startRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        syncContacts()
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
    fun onFavoriteContactsUpdated(event: Events.FavoriteContactsUpdated) {
        Timber.d("onFavoriteContactsUpdated event")
        syncContacts()
        // 同步完后更新下刷新状态
        if (view != null) pullToRefreshView.apply {
            finishRefreshing()
        }
    }

    private fun syncContacts() {
        val adapterEmployees = contactsAdapter.adapterItems.map { it.employee }
        val dbEmployees = EmployeeManager.ContactUtil.getEmployees()
        // 将adapter的数据比较一下，如果不同就更新这个列表
        if (adapterEmployees != dbEmployees) {
            // The lists are compared element by element with equals, so the adapter is rebuilt
            // only when content or order differ. For example, shown [A, B] and stored [A, B, C]
            // gives a clear and then three added items; an empty store leaves the list cleared.
            contactsAdapter.clear()
            if (dbEmployees.isNotEmpty()) {
                dbEmployees.map { ContactItem2(it) }.also {
                    contactsAdapter.add(it)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): FavoriteContactsFragment {
            return FavoriteContactsFragment()
        }
    }

}
