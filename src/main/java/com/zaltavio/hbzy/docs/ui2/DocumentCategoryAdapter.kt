package com.zaltavio.hbzy.docs.ui2

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zaltavio.hbzy.BasicRealmRecyclerViewAdapter
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.database.docs.DocumentCategoryObject
import io.realm.Realm
import io.realm.RealmResults

/**
 * 更多视图中的栏目列表：点击选中栏目（编辑模式下删除它），拖动调整栏目顺序并存入数据库
 */
class DocumentCategoryAdapter(context: Context,
                              private val realm: Realm,
                              private val categories: RealmResults<DocumentCategoryObject>,
                              private val editModeSwitcher: IEditModeSwitcher,
                              private val callback: IEditableCategoryCallback)
    : BasicRealmRecyclerViewAdapter<DocumentCategoryObject, DocumentCategoryAdapter.ViewHolder>(
        context, categories, R.layout.item_document_category) {

    /** 用户拖动改变了栏目顺序 */
    var userHasChangeTheOrder = false

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.title)!!
        val delete: ImageView = view.findViewById<ImageView>(R.id.delete)!!
    }

    override fun newViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindData(data: DocumentCategoryObject, holder: ViewHolder) {
        // The delete icon shows the edit mode at bind time. The click checks the mode again when
        // tapped.
        val editMode = editModeSwitcher.isEditMode()
        holder.title.text = data.title
        holder.delete.visibility = if (editMode) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            if (editModeSwitcher.isEditMode()) callback.onDeleted(data) else callback.onSelectCategory(data.id)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only vertical drags are handled. The swipe directions are 0, so swiping does nothing.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                moveCategory(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }).attachToRecyclerView(recyclerView)
    }

    /** 把 from 处的栏目移到 to 处，按新顺序重排各栏目的位置 */
    fun moveCategory(from: Int, to: Int) {
        // A negative position is RecyclerView.NO_POSITION, from a holder no longer in the adapter.
        if (from == to || from < 0 || to < 0) return
        // A plain copy keeps the new order fixed while the transaction rewrites positions.
        val ordered = categories.toMutableList()
        // Removing and then inserting at the target index moves one item. For example, [A,B,C]
        // from 0 to 2 gives [B,C,A].
        ordered.add(to, ordered.removeAt(from))
        // Positions are renumbered from 1, so [B,C,A] gets 1, 2, 3.
        realm.executeTransaction { ordered.forEachIndexed { index, category -> category.sortOrder = index + 1 } }
        userHasChangeTheOrder = true
        // This only tells the view about the move, since the stored order is already written.
        notifyItemMoved(from, to)
    }
}
