// Stand-in for FastAdapter 3.x extensions (com.mikepenz:fastadapter-extensions, not served): drag-to-reorder
// on the support library's ItemTouchHelper, reporting moves and the drop to an ItemTouchCallback.
package com.mikepenz.fastadapter_extensions.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Every row can be dragged, while FastAdapter's version drags only items marked draggable.
 */
public class SimpleDragCallback extends ItemTouchHelper.SimpleCallback {
    public static final int UP_DOWN = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

    private final ItemTouchCallback callback;
    private int from = RecyclerView.NO_POSITION;
    private int to = RecyclerView.NO_POSITION;

    public SimpleDragCallback(int directions, ItemTouchCallback callback) {
        super(directions, 0);
        this.callback = callback;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (from == RecyclerView.NO_POSITION) {
            from = source.getAdapterPosition();
        }
        to = target.getAdapterPosition();
        return callback.itemTouchOnMove(source.getAdapterPosition(), to);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION) {
            callback.itemTouchDropped(from, to);
        }
        from = to = RecyclerView.NO_POSITION;
    }
}
