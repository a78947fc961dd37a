package com.zaltavio.hbzy.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltavio.hbzy.cms.HeardExpandableListView;

/** A pinned-header ExpandableListView that refreshes when pulled down at its top. */
public class PullToRefreshHeaderExpandableListView extends PullToRefreshBase<HeardExpandableListView> {

    public PullToRefreshHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeardExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes are not passed on.
        return new HeardExpandableListView(context, null);
    }

    @Override
    protected boolean isReadyForPullStart() {
        HeardExpandableListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        // The list counts as at its top when position 0 is the first shown row and that row's top
        // is not above the top padding. With no child it also counts.
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Never ready, so this view never loads more by pulling up.
        return false;
    }
}
