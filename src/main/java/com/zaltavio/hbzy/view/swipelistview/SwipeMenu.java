package com.zaltavio.hbzy.view.swipelistview;

import java.util.ArrayList;
import java.util.List;

/** The actions behind one row of a SwipeMenuListView, left to right. */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();
    /**
     * The position and view type let getView tell whether a recycled row's menu still fits.
     */
    private final int position;
    private final int viewType;

    public SwipeMenu(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    }

    public int getPosition() {
        return position;
    }

    /** The adapter's view type of the row. */
    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // This returns the menu's own list, so changes to it change the menu.
        return items;
    }
}
