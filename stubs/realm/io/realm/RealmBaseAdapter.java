// Stand-in for realm-android-adapters' RealmBaseAdapter: a BaseAdapter over an OrderedRealmCollection
// that calls notifyDataSetChanged when its RealmResults change. Subclasses give getItemId and getView.
package io.realm;

import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T extends RealmModel> extends BaseAdapter {
    private final OrderedRealmCollection<T> adapterData;

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        this.adapterData = data;
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(results -> notifyDataSetChanged());
        }
    }

    @Override
    public int getCount() {
        // Null data throws; the library returns 0.
        return adapterData.size();
    }

    @Override
    public T getItem(int position) {
        return adapterData.get(position);
    }
}
