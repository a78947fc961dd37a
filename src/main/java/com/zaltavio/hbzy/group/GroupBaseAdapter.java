/*
 * Base list adapter for the group screens. It holds a possibly null list and reports its size and
 * items. In getView it creates a row view only when no recycled view is given, then binds the item
 * to that view on every call. Subclasses supply createItemView and bindItemView. The inflater
 * comes from the application context, so it does not depend on an activity.
 */
package com.zaltavio.hbzy.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltavio.hbzy.SmartFront;

import java.util.List;

public abstract class GroupBaseAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected LayoutInflater inflater;

    public GroupBaseAdapter(List<T> data) {
        items = data;

        // Get system layout inflater.
        inflater = (LayoutInflater) SmartFront.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        @SuppressWarnings("unchecked")
        T item = (T) getItem(position);

        if (item != null) {
            if (convertView == null) {
                // The position is passed in the type parameter, so subclasses receive the position
                // rather than getItemViewType.
                convertView = createItemView(item, position);
            }
            // A null item, or a null created view, makes getView return null.
            return convertView != null ? bindItemView(item, convertView) : null;
        }

        return null;
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Replaces the list reference and redraws; a null list shows zero rows.
        notifyDataSetChanged();
    }

    protected abstract View createItemView(T item, int type);

    protected abstract View bindItemView(T item, View itemView);
}
