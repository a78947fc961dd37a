package com.zaltavio.hbzy.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltavio.hbzy.view.swipelistview.HeaderSwipeListView;

/** A HeaderSwipeListView that refreshes when pulled down at its top. */
public class PullRefreshHeaderSwipeListView extends PullToRefreshBase<HeaderSwipeListView> {

    public PullRefreshHeaderSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderSwipeListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes are not passed on, so the list is built from the context alone.
        return new HeaderSwipeListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // These checks take any ListView, and HeaderSwipeListView is one through
        // SwipeMenuListView.
        return PullToRefreshListView.isAtTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return PullToRefreshListView.isAtEnd(getRefreshableView());
    }
}
