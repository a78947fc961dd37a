package com.zaltavio.hbzy

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * 显示 Realm 查询结果的列表：每项用 layoutId 的布局，子类生成 ViewHolder 并绑定数据。
 * 结果变化时由子类或调用方通知刷新。
 */
abstract class BasicRealmRecyclerViewAdapter<T : RealmModel, VH : RecyclerView.ViewHolder>(
        context: Context,
        private val results: RealmResults<T>,
        @LayoutRes private val layoutId: Int) : RecyclerView.Adapter<VH>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    abstract fun bindData(data: T, holder: VH)

    abstract fun newViewHolder(view: View): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            newViewHolder(inflater.inflate(layoutId, parent, false))

    /**
     * results is a live RealmResults. Nothing here listens for changes, so after a change someone
     * must notify the adapter before the next bind. Otherwise the position can pass the size.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        bindData(results[position], holder)
    }

    /**
     * Re-read on every call, so it follows the live results.
     */
    override fun getItemCount(): Int = results.size
}
