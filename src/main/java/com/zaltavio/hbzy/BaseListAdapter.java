/*
 * Generic list adapter over an in-memory list. It inflates a row layout once per new row view,
 * stores a holder from createHolder in the view's tag and rebinds that holder to the item on every
 * getView call. Subclasses supply the holder and may vary the layout by position; a null list
 * counts as empty.
 */
package com.zaltavio.hbzy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T, HOLDER extends ViewHolder<T>> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private int defaultLayoutId = 0;
    private List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this(context, items, 0);
    }

    public BaseListAdapter(Context context, List<T> items, int defaultLayoutId) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.defaultLayoutId = defaultLayoutId;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled views keep their tagged holder, so inflation and createHolder run only for new
        // rows; a layout id of 0 or less leaves the view null, and null is returned.
        if (view == null) {
            int layoutId = getLayoutId(i);
            if (layoutId > 0) {
                view = inflater.inflate(layoutId, null);
                view.setTag(createHolder(i, view));
            }
        }

        if (view != null) {

            ViewHolder holder = (ViewHolder) view.getTag();
            T item = getItem(i);

            if (holder != null && item != null) {
                holder.bind(item);
            }
        }

        return view;
    }

    protected int getLayoutId(int position) {
        return defaultLayoutId;
    }

    protected abstract HOLDER createHolder(int position, View convertView);

    public void appendItems(List<T> items) {

        // Items are added into the list the adapter already holds, so a list shared with the
        // caller grows too; a null argument changes nothing.
        if (this.items != null && items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        } else if (this.items == null && items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
