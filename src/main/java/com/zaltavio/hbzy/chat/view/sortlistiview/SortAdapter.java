package com.zaltavio.hbzy.chat.view.sortlistiview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

import java.util.List;

/**
 * 按拼音首字母分组的联系人列表：每组第一项之上显示其字母
 */
public class SortAdapter extends BaseAdapter {
    private final Context context;
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 数据变化时更新列表
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across updates.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.sortlist_item, null);
        }
        SortModel model = list.get(position);
        TextView letter = (TextView) view.findViewById(R.id.catalog);
        // The letter shows only on the first item of its group. Each row scans from the top, and
        // an empty sortLetters throws.
        letter.setVisibility(position == getPositionForSection(model.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
        letter.setText(model.getSortLetters());
        ((TextView) view.findViewById(R.id.title)).setText(model.getName());
        return view;
    }

    /**
     * 首字母为 section 的第一项的位置，没有时为 -1
     */
    public int getPositionForSection(int section) {
        // Returns the first match, so the list must be grouped by letter for each header to appear
        // once.
        for (int i = 0; i < getCount(); i++) {
            // The comparison is upper-cased, so "a" matches section 'A'.
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
