/*
 * Adapter over an ordered Realm collection that follows the same pattern as the list adapter: it
 * inflates the layout once per new row, keeps the holder from createHolder in the view's tag and
 * rebinds it on each getView call.
 */
package com.zaltavio.hbzy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.OrderedRealmCollection;

public abstract class RealmListAdapter<T extends io.realm.RealmModel, HOLDER extends ViewHolder<T>> extends io.realm.RealmBaseAdapter<T> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Fixed layout id from the constructor; a value of 0 or less makes getView return null unless
     * getLayoutId is overridden.
     */
    private int layoutId = 0;

    public RealmListAdapter(Context context, OrderedRealmCollection<T> items,int layoutId) {
        super(items);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.layoutId = layoutId;
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the collection changes.
        return position;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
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
        return layoutId;
    }

    protected abstract HOLDER createHolder(int position, View convertView);

}
