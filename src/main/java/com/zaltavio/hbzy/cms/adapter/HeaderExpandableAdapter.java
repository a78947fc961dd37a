package com.zaltavio.hbzy.cms.adapter;

import android.util.SparseIntArray;
import android.widget.BaseExpandableListAdapter;

import com.zaltavio.hbzy.cms.HeardExpandableListView;

/** Adapter of a pinned-header list: keeps each group's state (0 folded, 1 expanded) and the flat position of a child. */
public abstract class HeaderExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * A group with no stored state reads 0, i.e. folded, because SparseIntArray.get defaults to 0.
     */
    private final SparseIntArray groupStates = new SparseIntArray();

    public HeaderExpandableAdapter(HeardExpandableListView listView) {
    }

    /**
     * Subclasses map a group and child pair to a single list position.
     */
    public abstract int getFlatPosition(int group, int child);

    public int getGroupState(int group) {
        return groupStates.get(group);
    }

    public void setGroupState(int group, int state) {
        groupStates.put(group, state);
    }
}
