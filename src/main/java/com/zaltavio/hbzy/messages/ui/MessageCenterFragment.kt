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
import org.jetbrains.anko.include
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.u
import timber.log.a_2

class MessageCenterFragment : RealmFragment(), IMessageActionsCallback {
    private lateinit var topMessageAdapter: FastItemAdapter<MessageSummaryItem>
    private lateinit var latestMessageAdapter: FastItemAdapter<MessageSummaryItem>
    private lateinit var topMessagesData: RealmResults<MessageSummaryObject>
    private lateinit var latestMessagesData: RealmResults<MessageSummaryObject>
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
                    a(com.yqritc.recyclerviewflexibledivider.a_2
                            .a_3(context)
                            .a(color)
                            .b(u.a(context, 1))
                            .b())
                    topMessageAdapter = FastItemAdapter()
                    adapter = topMessageAdapter
                    topItemTouchHelperExtension.a(this)
                }

                latestMessages.apply {
                    isNestedScrollingEnabled = false

                    layoutManager = LinearLayoutManager(context)
                    val color = Color.rgb(0xe0, 0xe1, 0xe1)
                    a(com.yqritc.recyclerviewflexibledivider.a_2
                            .a_3(context)
                            .a(color)
                            .b(u.a(context, 1))
                            .b())
                    latestMessageAdapter = FastItemAdapter()
                    adapter = latestMessageAdapter
                    latestItemTouchHelperExtension.a(this)
                }
            }
        }.view
    }

    override fun onStart() {
        super.onStart()
        PushMessageController.showPushMessageAtHomepage()
        ChatConnectionManager.connect()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        PushMessageController.acceptPushMessage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        bindData()
    }

    private fun initData() {
        topMessagesData = MessageCenter.queryTopMessages(realm)
        latestMessagesData = MessageCenter.queryNonTopMessages(realm)
        observeDataChange(true)
    }

    fun bindData() {
        topMessageAdapter.c(topMessagesData.map { MessageSummaryItem(it, topItemTouchHelperCallback, topItemTouchHelperExtension, this) })
        latestMessageAdapter.c(latestMessagesData.map { MessageSummaryItem(it, latestItemTouchHelperCallback, latestItemTouchHelperExtension, this) })
        updateTopMessageHeaderVisibility()
    }

    /**
     * 如果没有置顶项, 隐藏 header
     */
    private fun updateTopMessageHeaderVisibility() {
        topMessageTitle.setVisibility(if (topMessageAdapter.a() < 1) View.GONE else View.VISIBLE)
    }

    private val topMessageListener = RealmChangeListener<RealmResults<MessageSummaryObject>> { messages ->
        a_2.a("topMessage changed.")
        val countDiff = topMessageAdapter.n() - topMessagesData.size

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
            topMessageAdapter.f()
        }
    }

    private val latestMessageListener = RealmChangeListener<RealmResults<MessageSummaryObject>> { messages ->
        a_2.a("latest message changed.")
        val countDiff = latestMessageAdapter.n() - latestMessagesData.size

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
            latestMessageAdapter.f()
        }
    }

    private fun moveLatestItem2Top(adapter: FastItemAdapter<MessageSummaryItem>
                                   , dataSource: RealmResults<MessageSummaryObject>) {
        // 如果有多于一项数据, 则将最后发的消息置顶
        if (dataSource.size > 1) {
            dataSource
                    .map { Pair(it, it.date.time) }
                    .maxBy { it.second }
                    ?.first
                    ?.let {
                        val itemAtList = adapter.adapterItems
                                .first { msgItem -> msgItem.message.id == it.id }
                        val fromPosition = adapter.b(itemAtList)
                        if (fromPosition != 0) adapter.i(fromPosition, 0)
                    }
        }
    }

    private fun insertNewItems(adapter: FastItemAdapter<MessageSummaryItem>
                               , dataSource: RealmResults<MessageSummaryObject>) {
        val currentMessages = adapter.adapterItems
        val currentMessageObjects = currentMessages.map { it.message }
        val newMessageObjects = (dataSource.toSet() - currentMessageObjects)
        adapter.a(0, newMessageObjects
                .map { MessageSummaryItem(it, latestItemTouchHelperCallback, latestItemTouchHelperExtension, this) })
        adapter.f()
    }

    private fun deleteSomeItems(adapter: FastItemAdapter<MessageSummaryItem>
                                , dataSource: RealmResults<MessageSummaryObject>) {
        // 移除数据已失效的项
        val currentItems = adapter.adapterItems
        currentItems
                .filter { !it.message.isValid }
                .map { adapter.n(adapter.b<MessageSummaryItem>(it)) }
                .forEach { adapter.p(it) }
    }

    private fun observeDataChange(bAdd: Boolean) {
        if (bAdd) {
            topMessagesData.a(topMessageListener)
            latestMessagesData.a(latestMessageListener)
        }
        else {
            topMessagesData.b(topMessageListener)
            latestMessagesData.b(latestMessageListener)
        }
    }

    /**
     * 最新消息置顶, 刷新列表
     */
    override fun onTopMessage(item: MessageSummaryItem) {
        // 先从 nonTop 列表删除
        latestMessageAdapter.p(latestMessageAdapter.b(item))


        // 生成新项目
        val targetItem = MessageSummaryItem(item.message, topItemTouchHelperCallback, topItemTouchHelperExtension, this)

        // 计算插入位置
        topMessageAdapter.a(findInsertPosition(topMessageAdapter.adapterItems, targetItem), targetItem)
        topItemTouchHelperExtension.a()
        // 更新数据库
        MessageCenter.setTopMessage(item.message.id, true)
        updateTopMessageHeaderVisibility()
    }

    /**
     * 撤销最新消息置顶, 刷新列表
     */
    override fun onUndoTopMessage(item: MessageSummaryItem) {
        // 先从 top 列表删除
        topMessageAdapter.p(topMessageAdapter.b(item))

        // 生成新项目
        val targetItem = MessageSummaryItem(item.message, latestItemTouchHelperCallback, latestItemTouchHelperExtension, this)

        // 计算插入位置
        latestMessageAdapter.a(findInsertPosition(latestMessageAdapter.adapterItems, targetItem), targetItem)
        latestItemTouchHelperExtension.a()
        // 更新数据库
        MessageCenter.setTopMessage(item.message.id, false)
        updateTopMessageHeaderVisibility()
    }


    @Suppress("LoopToCallChain")
    private fun findInsertPosition(messages: List<MessageSummaryItem>, target: MessageSummaryItem): Int {
        for (i in 0 until messages.size) {
            if (messages[i].message.date.time < target.message.date.time) {
                return i
            }
        }
        return messages.size
    }

    override fun onDeleteMessage(item: MessageSummaryItem) {
        val message = item.message
        if (message.topMessage) {
            topMessageAdapter.p(topMessageAdapter.b(item))
            topItemTouchHelperExtension.a()
            updateTopMessageHeaderVisibility()
        } else {
            latestMessageAdapter.p(latestMessageAdapter.b(item))
            latestItemTouchHelperExtension.a()
        }
        // 删除数据
        MessageCenter.deleteMessageById(message.id)
    }

    override fun onDestroy() {
        super.onDestroy()
        observeDataChange(false)
    }
}
