package com.zaltavio.hbzy.view.swipelistview;

/** Builds the menu behind one row of a SwipeMenuListView (the menu knows the row's position). */
public interface SwipeMenuCreator {
    /**
     * Called with an empty menu each time a row's menu is built or rebuilt; the creator adds the
     * items.
     */
    void create(SwipeMenu menu);
}
