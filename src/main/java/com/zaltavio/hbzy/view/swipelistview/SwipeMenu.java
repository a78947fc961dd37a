package com.zaltavio.hbzy.view.swipelistview;

import java.util.ArrayList;
import java.util.List;

/** The actions behind one row of a SwipeMenuListView, left to right. */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();
    private final int position;

    public SwipeMenu(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
