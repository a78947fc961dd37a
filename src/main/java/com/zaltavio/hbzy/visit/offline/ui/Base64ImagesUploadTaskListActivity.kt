/*
 * Lists pending offline image upload tasks from a live Realm query and lets the user pause or
 * resume uploading. onCreate opens a Realm through OfflineUploadManager, queries the tasks and
 * gives those same results to the adapter. A change listener on the results then refreshes the
 * empty view, the button label and the list. updateActionButton keeps the label and
 * displayingPause in step. onDestroy notifies the manager and then closes the Realm behind the
 * results.
 */
package com.zaltavio.hbzy.visit.offline.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.visit.offline.OfflineUploadManager
import com.zaltavio.hbzy.visit.offline.db.ImageTaskObject
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import io.realm.Realm
import io.realm.RealmResults
import org.jetbrains.anko.startActivity
import timber.log.Timber

class Base64ImagesUploadTaskListActivity : BasicActivity() {

    private lateinit var realm: Realm
    private lateinit var tasks: RealmResults<ImageTaskObject>
    private lateinit var emptyView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: Base64ImagesUploadTaskListAdapter
    // true while the action button offers to pause, i.e. uploading is running
    private var displayingPause = true

    override fun readParams() {
        super.readParams()
        pageTitle = getString(R.string.offline_image_upload_pending_task)
    }

    override fun getContentLayoutId(): Int = R.layout.activity_offline_upload_image_task_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        realm = OfflineUploadManager.openRealm()
        emptyView = findViewById(R.id.empty_view)!!
        mActionOk.visibility = View.VISIBLE

        tasks = OfflineUploadManager.queryImageTasks(realm)
        // The listener reads adapter, so bindAdapter must have run before any change notification
        // is delivered.
        tasks.addChangeListener {
            updateEmptyView()
            // Passes the current flag back in, so a data change redraws the label without changing
            // its meaning.
            updateActionButton(displayingPause)
            adapter.notifyDataSetChanged()
        }
        Timber.d("task count ${tasks.size}")

        bindAdapter()

        updateEmptyView()
        // The label starts from the manager's actual running state, not from the field's default
        // of true.
        updateActionButton(OfflineUploadManager.isUploadRunning())
    }

    private fun updateEmptyView() {
        // INVISIBLE rather than GONE, so the empty view keeps its layout space while tasks exist.
        val visibility = if (tasks.isNotEmpty()) View.INVISIBLE else View.VISIBLE
        emptyView.visibility = visibility
    }

    private fun bindAdapter() {
        recyclerView = findViewById(R.id.recycler_view)!!
        val divider = HorizontalDividerItemDecoration.Builder(this)
                .color(Color.LTGRAY)
                .sizeResId(R.dimen.thumbnail_item_separator_height)
                .build()

        recyclerView.addItemDecoration(divider)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = Base64ImagesUploadTaskListAdapter(this, tasks)
        recyclerView.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        OfflineUploadManager.onTaskListClosed()
        // Closed last, after the manager is notified, because the task results and the adapter
        // read from this Realm.
        realm.close()
    }

    private fun updateActionButton(displayPause: Boolean) {
        if (displayPause) {
            mActionOk.setText(R.string.action_pause_upload)
        } else {
            mActionOk.setText(R.string.action_start_upload)
        }
        displayingPause = displayPause
    }


    override fun onOkBtnPressed(): Boolean {
        // Pauses when the label shows pause. The flag then flips, so the prompt reads the new
        // value: with displayingPause true, uploads are paused, the flag becomes false and
        // offline_pause_prompt_pause is shown.
        OfflineUploadManager.setUploadPaused(displayingPause)
        updateActionButton(!displayingPause)
        showPrompt(if (displayingPause) R.string.offline_pause_prompt_start else R.string.offline_pause_prompt_pause)
        return true
    }

    companion object {
        fun start(context: Context) {
            context.startActivity<Base64ImagesUploadTaskListActivity>()
        }
    }
}
