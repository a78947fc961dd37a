/*
 * Shows two swipeable message-summary lists, a pinned "top" list and a "latest" list, each backed
 * by a Realm query result and its own FastItemAdapter. Once the view exists, initData runs both
 * queries and registers change listeners, and bindData fills the adapters. Later the listeners
 * patch each adapter by comparing its item count with the query size: they insert missing objects,
 * drop invalidated ones, or move the newest message to the first row. Swipe actions arrive through
 * IMessageActionsCallback; they move or remove items in the adapters first and then write the
 * change through MessageCenter.
 */
package com.zaltavio.hbzy.messages.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.chat.ChatConnectionManager
import com.zaltavio.hbzy.database.msg.MessageSummaryObject
import com.zaltavio.hbzy.group.RealmFragment
import com.zaltavio.hbzy.messages.MessageCenter
import com.zaltavio.hbzy.messages.PushMessageController
import io.realm.RealmChangeListener
import io.realm.RealmResults
import kotlinx.android.synthetic.main.fragment_message_center.*
import kotlinx.android.synthetic.main.fragment_message_center.view.*
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.support.v4.UI
import timber.log.Timber

class MessageCenterFragment : RealmFragment(), IMessageActionsCallback {
    private lateinit var topMessageAdapter: FastItemAdapter<MessageSummaryItem>
    private lateinit var latestMessageAdapter: FastItemAdapter<MessageSummaryItem>
    private lateinit var topMessagesData: RealmResults<MessageSummaryObject>
    private lateinit var latestMessagesData: RealmResults<MessageSummaryObject>
    /**
     * Each list gets its own callback and extension pair, and items are built with the pair of the
     * list they live in, so closeOpened only affects rows of that list.
     */
    private val topItemTouchHelperCallback = ItemTouchHelperCallback()
    private val latestItemTouchHelperCallback = ItemTouchHelperCallback()
    private val topItemTouchHelperExtension = ItemTouchHelperExtension(topItemTouchHelperCallback)
    private val latestItemTouchHelperExtension = ItemTouchHelperExtension(latestItemTouchHelperCallback)

    companion object {
        fun newInstance(): MessageCenterFragment {
            return MessageCenterFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return UI {
            include<ViewGroup>(R.layout.fragment_message_center) {
                topMessages.apply {
                    isNestedScrollingEnabled = false

                    layoutManager = LinearLayoutManager(context)
                    val color = Color.rgb(0xe0, 0xe1, 0xe1)
                    addItemDecoration(HorizontalDividerItemDecoration
                            .Builder(context)
                            .color(color)
                            .size(context.dip(1))
                            .build())
                    // The adapters are created only inside onCreateView, so initData and bindData
                    // must not run before it; onViewCreated guarantees that order.
                    topMessageAdapter = FastItemAdapter()
                    adapter = topMessageAdapter
                    topItemTouchHelperExtension.attachToRecyclerView(this)
                }

                latestMessages.apply {
                    isNestedScrollingEnabled = false

                    layoutManager = LinearLayoutManager(context)
                    val color = Color.rgb(0xe0, 0xe1, 0xe1)
                    addItemDecoration(HorizontalDividerItemDecoration
                            .Builder(context)
                            .color(color)
                            .size(context.dip(1))
                            .build())
                    latestMessageAdapter = FastItemAdapter()
                    adapter = latestMessageAdapter
                    latestItemTouchHelperExtension.attachToRecyclerView(this)
                }
            }
        }.view
    }

    override fun onStart() {
        super.onStart()
        PushMessageController.INSTANCE.showPushMessageAtHomepage()
        ChatConnectionManager.connect()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        PushMessageController.INSTANCE.acceptPushMessage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must come first because bindData reads the lateinit query results it assigns.
        initData()
        bindData()
    }

    private fun initData() {
        topMessagesData = MessageCenter.queryTopMessages(getRealm())
        latestMessagesData = MessageCenter.queryLatestMessages(getRealm())
        observeDataChange(true)
    }

    fun bindData() {
        // Replaces the whole adapter content with one item per Realm object, in query order.
        topMessageAdapter.set(topMessagesData.map { MessageSummaryItem(it, topItemTouchHelperCallback, topItemTouchHelperExtension, this) })
        latestMessageAdapter.set(latestMessagesData.map { MessageSummaryItem(it, latestItemTouchHelperCallback, latestItemTouchHelperExtension, this) })
        updateTopMessageHeaderVisibility()
    }

    /**
     * 如果没有置顶项, 隐藏 header
     */
    private fun updateTopMessageHeaderVisibility() {
        topMessageTitle.setVisibility(if (topMessageAdapter.itemCount < 1) View.GONE else View.VISIBLE)
    }

    private val topMessageListener = RealmChangeListener<RealmResults<MessageSummaryObject>> { messages ->
        Timber.d("topMessage changed.")
        // Adapter rows minus query size picks the branch: 5 rows against 6 results gives -1 and
        // inserts, 5 against 4 gives 1 and deletes, and equal counts are treated as an update that
        // reorders and redraws every row.
        val countDiff = topMessageAdapter.adapterItemCount - topMessagesData.size

        // 新增消息
        if (countDiff < 0) {
            insertNewItems(topMessageAdapter, topMessagesData)
        }
        // 删除消息
        else if (countDiff > 0) {
            deleteSomeItems(topMessageAdapter, topMessagesData)
        }
        else {
            moveLatestItem2Top(topMessageAdapter, topMessagesData)
            topMessageAdapter.notifyDataSetChanged()
        }
    }

    private val latestMessageListener = RealmChangeListener<RealmResults<MessageSummaryObject>> { messages ->
        Timber.d("latest message changed.")
        // Same three-way decision as the top listener, applied to the latest list.
        val countDiff = latestMessageAdapter.adapterItemCount - latestMessagesData.size

        // 新增消息
        if (countDiff < 0) {
            insertNewItems(latestMessageAdapter, latestMessagesData)
        }
        // 删除消息
        else if (countDiff > 0) {
            deleteSomeItems(latestMessageAdapter, latestMessagesData)
        }
        else {
            moveLatestItem2Top(latestMessageAdapter, latestMessagesData)
            latestMessageAdapter.notifyDataSetChanged()
        }
    }

    private fun moveLatestItem2Top(adapter: FastItemAdapter<MessageSummaryItem>
                                   , dataSource: RealmResults<MessageSummaryObject>) {
        // 如果有多于一项数据, 则将最后发的消息置顶
        if (dataSource.size > 1) {
            // With zero or one result nothing moves. Otherwise the object with the largest
            // date.time is found, and its row is located by id.
            dataSource
                    .map { Pair(it, it.date.time) }
                    .maxBy { it.second }
                    ?.first
                    ?.let {
                        val itemAtList = adapter.adapterItems
                                .firstOrNull { msgItem -> msgItem.message.id == it.id } ?: return@let
                        val fromPosition = adapter.getAdapterPosition(itemAtList)
                        // Only this single row moves; all other rows keep their relative order.
                        if (fromPosition != 0) adapter.move(fromPosition, 0)
                    }
        }
    }

    private fun insertNewItems(adapter: FastItemAdapter<MessageSummaryItem>
                               , dataSource: RealmResults<MessageSummaryObject>) {
        val currentMessages = adapter.adapterItems
        val currentMessageObjects = currentMessages.map { it.message }
        // The new objects are the query results that no current item holds, judged by the objects'
        // own equality. They are all added at position 0 in set iteration order, not sorted by
        // date.
        val newMessageObjects = (dataSource.toSet() - currentMessageObjects)
        adapter.add(0, newMessageObjects
                .map { MessageSummaryItem(it, latestItemTouchHelperCallback, latestItemTouchHelperExtension, this) })
        adapter.notifyDataSetChanged()
    }

    private fun deleteSomeItems(adapter: FastItemAdapter<MessageSummaryItem>
                                , dataSource: RealmResults<MessageSummaryObject>) {
        // 移除数据已失效的项
        val currentItems = adapter.adapterItems
        // Only items whose Realm object is no longer valid are removed. Their positions are
        // collected first and removed from highest to lowest, so each removal leaves the lower
        // indices still pending unchanged; invalid rows at 1 and 3 are removed as 3, then 1.
        currentItems
                .filter { !it.message.isValid }
                .map { adapter.getGlobalPosition(adapter.getAdapterPosition(it)) }
                .sortedDescending()
                .forEach { adapter.remove(it) }
    }

    /**
     * The same listener instances are used for adding and removing, so a call with false detaches
     * exactly what a call with true attached.
     */
    private fun observeDataChange(bAdd: Boolean) {
        if (bAdd) {
            topMessagesData.addChangeListener(topMessageListener)
            latestMessagesData.addChangeListener(latestMessageListener)
        }
        else {
            topMessagesData.removeChangeListener(topMessageListener)
            latestMessagesData.removeChangeListener(latestMessageListener)
        }
    }

    /**
     * 最新消息置顶, 刷新列表
     */
    override fun onTopMessage(item: MessageSummaryItem) {
        // 先从 nonTop 列表删除
        latestMessageAdapter.remove(latestMessageAdapter.getAdapterPosition(item))


        // 生成新项目
        val targetItem = MessageSummaryItem(item.message, topItemTouchHelperCallback, topItemTouchHelperExtension, this)

        // 计算插入位置
        topMessageAdapter.add(findInsertPosition(topMessageAdapter.adapterItems, targetItem), targetItem)
        // Any row left swiped open in the top list is closed. The adapters are updated before the
        // database write, so the later change notifications see counts that already match the
        // queries, provided the queries reflect the new flag.
        topItemTouchHelperExtension.closeOpened()
        // 更新数据库
        MessageCenter.topMessage(item.message.id, true)
        // The top list may have gone from empty to one item, so the header is re-evaluated.
        updateTopMessageHeaderVisibility()
    }

    /**
     * 撤销最新消息置顶, 刷新列表
     */
    override fun onUndoTopMessage(item: MessageSummaryItem) {
        // 先从 top 列表删除
        topMessageAdapter.remove(topMessageAdapter.getAdapterPosition(item))

        // 生成新项目
        val targetItem = MessageSummaryItem(item.message, latestItemTouchHelperCallback, latestItemTouchHelperExtension, this)

        // 计算插入位置
        latestMessageAdapter.add(findInsertPosition(latestMessageAdapter.adapterItems, targetItem), targetItem)
        // Mirrors onTopMessage: the item is rebuilt with the latest list's callback pair before it
        // is inserted there.
        latestItemTouchHelperExtension.closeOpened()
        // 更新数据库
        MessageCenter.topMessage(item.message.id, false)
        // Un-pinning the last top item leaves the top list empty, which hides the header.
        updateTopMessageHeaderVisibility()
    }


    @Suppress("LoopToCallChain")
    private fun findInsertPosition(messages: List<MessageSummaryItem>, target: MessageSummaryItem): Int {
        // Returns the index of the first message older than the target, which keeps newest-first
        // order. For dates 9, 7, 4 and a target of 5 it returns 2; an equal date lands after the
        // existing one.
        for (i in 0 until messages.size) {
            if (messages[i].message.date.time < target.message.date.time) {
                return i
            }
        }
        // Reached when the target is the oldest message, or when the list is empty (returns 0).
        return messages.size
    }

    override fun onDeleteMessage(item: MessageSummaryItem) {
        val message = item.message
        // The message's own topMessage flag decides which adapter holds the row. Only the top list
        // has a header, so only that branch updates its visibility.
        if (message.topMessage) {
            topMessageAdapter.remove(topMessageAdapter.getAdapterPosition(item))
            topItemTouchHelperExtension.closeOpened()
            updateTopMessageHeaderVisibility()
        } else {
            latestMessageAdapter.remove(latestMessageAdapter.getAdapterPosition(item))
            latestItemTouchHelperExtension.closeOpened()
        }
        // 删除数据
        MessageCenter.deleteMessageById(message.id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listeners attached in initData, so they stop updating the adapters once the
        // fragment is destroyed.
        observeDataChange(false)
    }
}
