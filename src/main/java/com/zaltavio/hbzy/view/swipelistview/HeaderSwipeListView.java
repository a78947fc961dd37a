package com.zaltavio.hbzy.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;

/** The swipe-menu list of the conversation and contact lists (PullRefreshHeaderSwipeListView's refreshable view). */
public class HeaderSwipeListView extends SwipeMenuListView {

    public HeaderSwipeListView(Context context) {
        super(context);
    }

    public HeaderSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
