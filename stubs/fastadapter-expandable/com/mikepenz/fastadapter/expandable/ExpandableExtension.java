// Stand-in for FastAdapter 3's ExpandableExtension (fastadapter-extensions-expandable): expanding an item puts
// its sub items into its adapter right below it, collapsing takes them out; a click toggles an auto-expanding item.
package com.mikepenz.fastadapter.expandable;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IAdapterExtension;
import com.mikepenz.fastadapter.IExpandable;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemAdapter;

import java.util.List;

public class ExpandableExtension<Item extends IItem> implements IAdapterExtension<Item> {
    private FastAdapter<Item> fastAdapter;

    @Override
    public IAdapterExtension<Item> init(FastAdapter<Item> fastAdapter) {
        this.fastAdapter = fastAdapter;
        return this;
    }

    public void expand(int position) {
        Item item = fastAdapter.getItem(position);
        if (!(item instanceof IExpandable)) return;
        IExpandable expandable = (IExpandable) item;
        List<?> subItems = expandable.getSubItems();
        if (expandable.isExpanded() || subItems == null || subItems.isEmpty()) return;
        IAdapter<Item> adapter = fastAdapter.getAdapter(position);
        if (adapter instanceof IItemAdapter) {
            expandable.withIsExpanded(true);
            ((IItemAdapter) adapter).addInternal(position + 1, subItems);
            fastAdapter.notifyAdapterItemChanged(position);
        }
    }

    public void collapse(int position) {
        Item item = fastAdapter.getItem(position);
        if (!(item instanceof IExpandable)) return;
        IExpandable expandable = (IExpandable) item;
        List<?> subItems = expandable.getSubItems();
        if (!expandable.isExpanded() || subItems == null) return;
        IAdapter<Item> adapter = fastAdapter.getAdapter(position);
        if (adapter instanceof IItemAdapter) {
            expandable.withIsExpanded(false);
            ((IItemAdapter) adapter).removeRange(position + 1, subItems.size());
            fastAdapter.notifyAdapterItemChanged(position);
        }
    }

    public void toggleExpandable(int position) {
        Item item = fastAdapter.getItem(position);
        if (item instanceof IExpandable && ((IExpandable) item).isExpanded()) collapse(position);
        else expand(position);
    }

    @Override
    public boolean onClick(View v, int position, FastAdapter<Item> fastAdapter, Item item) {
        if (item instanceof IExpandable && ((IExpandable) item).isAutoExpanding() && ((IExpandable) item).getSubItems() != null) {
            toggleExpandable(position);
        }
        return false;
    }

    @Override
    public void withSavedInstanceState(Bundle savedInstanceState, String prefix) {
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState, String prefix) {
    }

    @Override
    public boolean onLongClick(View v, int position, FastAdapter<Item> fastAdapter, Item item) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event, int position, FastAdapter<Item> fastAdapter, Item item) {
        return false;
    }

    @Override
    public void notifyAdapterDataSetChanged() {
    }

    @Override
    public void notifyAdapterItemRangeInserted(int position, int itemCount) {
    }

    @Override
    public void notifyAdapterItemRangeRemoved(int position, int itemCount) {
    }

    @Override
    public void notifyAdapterItemMoved(int fromPosition, int toPosition) {
    }

    @Override
    public void notifyAdapterItemRangeChanged(int position, int itemCount, Object payload) {
    }

    @Override
    public void set(List<Item> items, boolean resetFilter) {
    }

    @Override
    public void performFiltering(CharSequence constraint) {
    }
}
