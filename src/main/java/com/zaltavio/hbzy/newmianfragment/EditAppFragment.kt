/*
 * Lets the user move apps between a top list and a bottom list, reorder the top list by dragging,
 * and save both orders into Realm before closing the activity. Both adapters are filled from
 * AppDao when the view is created, and each EditAppItem gets onAppChanged as its callback, which
 * moves the app across to the other adapter. Drag steps from the top list reach moveCategory
 * through an Observable built on itemTouchCallback. Both paths set userHasChangedApps, which
 * decides on Done whether to just finish or to write positions and post AppsChangedEvent.
 */
package com.zaltavio.hbzy.newmianfragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback
import com.zaltavio.hbzy.AppEvents
import com.zaltavio.hbzy.IBackEventListener
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.app.AppDao
import com.zaltavio.hbzy.database.app.AppObject
import com.zaltavio.hbzy.group.RealmFragment
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_edit_app.view.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.include
import org.jetbrains.anko.support.v4.UI
import timber.log.Timber

class EditAppFragment : RealmFragment(), IBackEventListener {

    private lateinit var topAdapter: FastItemAdapter<EditAppItem>

    private lateinit var bottomAdapter: FastItemAdapter<EditAppItem>


    /**
     * Set by any cross-list move or drag step and never cleared; syncAppsWithServer and
     * onSaveAppsToServerSuccess read it.
     */
    private var userHasChangedApps: Boolean = false
    /**
     * 排序分类用到
     */
    private val itemTouchCallback = object : ItemTouchCallback, ObservableOnSubscribe<Pair<Int, Int>> {
        // Filled only when categoryMoveObservable is first subscribed in addDragFeature; until
        // then moves reported by itemTouchOnMove are dropped because emitter is null.
        private var emitter: ObservableEmitter<Pair<Int, Int>>? = null

        override fun subscribe(e: ObservableEmitter<Pair<Int, Int>>) {
            emitter = e
        }

        override fun itemTouchOnMove(oldPosition: Int, newPosition: Int): Boolean {
            // Fires on every step of a drag, so a drag from 0 to 2 can arrive as (0,1) then (1,2),
            // each applied to the adapter in turn.
            emitter?.onNext(Pair(oldPosition, newPosition))
            return true
        }

        override fun itemTouchDropped(oldPosition: Int, newPosition: Int) {
        }
    }

    override fun onBackClicked(): Boolean {
        return false
    }

    /**
     * share() lets all subscribers use one upstream subscription, so subscribe on
     * itemTouchCallback runs once; observeOn keeps adapter moves on the main thread.
     */
    private val categoryMoveObservable = io.reactivex.Observable.create<Pair<Int, Int>>(itemTouchCallback)
            .share()
            .observeOn(AndroidSchedulers.mainThread())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return UI {

            include<View>(R.layout.fragment_edit_app) {

                topApps.apply {
                    isNestedScrollingEnabled = false  //禁止嵌套滚动
                    layoutManager = LinearLayoutManager(ctx)
                    topAdapter = FastItemAdapter()

                    // When the query returns null the top list stays empty but is still attached
                    // and draggable.
                    AppDao.AppQuery.currentUserApps(getRealm(), isTopApp = true, popular = true)?.let {
                        topAdapter.add(it.map { EditAppItem(true, it, ::onAppChanged) })
                    }

                    adapter = topAdapter

                    // Only the top list gets drag-to-reorder; the bottom list's order is only what
                    // the query returned plus apps appended by onAppChanged.
                    addDragFeature(this)
                }


                bottomApps.apply {
                    isNestedScrollingEnabled = false
                    layoutManager = LinearLayoutManager(ctx)

                    bottomAdapter = FastItemAdapter()
                    AppDao.AppQuery.currentUserApps(getRealm(), isTopApp = true, popular = false)?.let {
                        bottomAdapter.add(it.map { EditAppItem(false, it, ::onAppChanged) })
                    }
                    adapter = bottomAdapter
                }

            }


        }.view
    }

    /**
     * An added app is removed from the bottom adapter if found there and appended to the end of
     * the top adapter; a removed app goes the other way. If the index is -1 the app is still
     * appended.
     */
    private fun onAppChanged(added: Boolean, app: AppObject) {
        userHasChangedApps = true
        Timber.d("$app added $added")
        if (added) {
            val index = queryItemIndex(app, bottomAdapter)
            if (index >= 0) {
                bottomAdapter.remove(index)
            }
            topAdapter.add(EditAppItem(true, app, ::onAppChanged))
        } else {
            val index = queryItemIndex(app, topAdapter)
            if (index >= 0) {
                topAdapter.remove(index)
            }
            bottomAdapter.add(EditAppItem(false, app, ::onAppChanged))
        }
    }

    /**
     * 在fastItemAdapter中查找app的位置，找不到返回-1
     */
    private fun queryItemIndex(app: AppObject, fastItemAdapter: FastItemAdapter<EditAppItem>): Int {
        val items = fastItemAdapter.adapterItems
        // For an empty adapter 0..-1 is an empty range, so the loop is skipped and -1 is returned;
        // matching uses ==, that is equals on AppObject.
        for (i in 0..(items.size - 1)) {
            if (items[i].app == app) {
                return i
            }
        }
        return -1
    }

    fun onDoneClicked() {
        Timber.d("onDoneClicked.")
        syncAppsWithServer()
    }

    private fun syncAppsWithServer(showPrompt: Boolean = true) {
        if (!userHasChangedApps) {
            activity?.finish()
        } else {

            // updateDatabase runs on the UI thread before finish; the background block yields
            // true, so onSaveAppsToServerSuccess is called after the activity is asked to finish.
            async(UI) {
                updateDatabase()
                activity?.finish()

                if (bg {
                    true
                }.await()) onSaveAppsToServerSuccess()

            }

        }
    }

    /**
     * Positions follow adapter order inside one transaction. With 3 top items they get 1, 2, 3 and
     * hasShow true; bottom items start at 3 + 5 = 8, then 9, 10, with hasShow false.
     */
    private fun updateDatabase() {
        getRealm().executeTransaction {
            val topItems = topAdapter.adapterItems
            for (i in 0..(topItems.size - 1)) {
                val app = topItems[i].app
                app.hasShow = true
                app.positionAtHomepage = i + 1
            }


            var bottomAppListStartPosition = topAdapter.adapterItems.size + 5
            val bottomItems = bottomAdapter.adapterItems
            for (i in 0..(bottomItems.size - 1)) {
                val item = bottomItems[i].app
                item.hasShow = false
                item.positionAtHomepage = bottomAppListStartPosition + i
            }
        }
    }

    /**
     * 给顶部列表添加拖动排序
     */
    private fun addDragFeature(recyclerView: RecyclerView) {
        val itemTouchHelper = ItemTouchHelper(SimpleDragCallback(3, itemTouchCallback));
        itemTouchHelper.attachToRecyclerView(recyclerView);


        // Subscribing here is what hands the emitter to itemTouchCallback, so drag events only
        // flow once this has run.
        categoryMoveObservable.subscribe {
            moveCategory(it)
        }
    }

    private fun moveCategory(categoryMoveData: Pair<Int, Int>): Boolean {
        userHasChangedApps = true
        // Moving the adapter item keeps adapterItems in dragged order, which updateDatabase later
        // turns into positionAtHomepage values.
        topAdapter.move(categoryMoveData.first, categoryMoveData.second)
        return true
    }

    /**
     * 保存成功后，若用户改动过应用，发送应用变更事件
     */
    private fun onSaveAppsToServerSuccess() {
        // Only reached from the changed branch of syncAppsWithServer, so the event is posted once
        // per save that had changes.
        if (userHasChangedApps) {
            EventBus.getDefault().post(AppEvents.AppsChangedEvent())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): EditAppFragment {
            return EditAppFragment()
        }
    }
}
