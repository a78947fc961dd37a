package com.zaltavio.hbzy.app

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixmelor.android.LogTracker
import com.ixmelor.android.TrackedLog
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.zaltavio.hbzy.BaseFragment

/**
 * HubActivity 的日志监控：LogTracker 记下的请求、IM 与推送消息和异常，新的在后
 */
class MyFavoriteContactsFragment : BaseFragment(), LogTracker.LogChangedListener {

    private lateinit var logsAdapter: FastItemAdapter<LogListItem>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            logsAdapter = FastItemAdapter()
            adapter = logsAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        onLogChanged(null)
        LogTracker.setLogChangedListener(this)
    }

    override fun onPause() {
        LogTracker.setLogChangedListener(null)
        super.onPause()
    }

    /** newLog 为空时日志被清理或截短，整表重列 */
    override fun onLogChanged(newLog: TrackedLog?) {
        view?.post {
            if (newLog == null) logsAdapter.set(LogTracker.getLogs().map { LogListItem(it) }) else logsAdapter.add(LogListItem(newLog))
        }
    }

    companion object {

        fun newInstance(): MyFavoriteContactsFragment {
            return MyFavoriteContactsFragment()
        }
    }
}
