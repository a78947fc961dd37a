package com.zaltavio.hbzy.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/** A ListView that refreshes when pulled down at its top and, with scroll load on, loads more at its end. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // This runs inside the base constructor, so this view is registered as the listener before
        // its own constructor body runs.
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isAtTop(getRefreshableView());
    }

    /** The list shows its first row from its top (or has none). */
    static boolean isAtTop(ListView listView) {
        Adapter adapter = listView.getAdapter();
        // With no adapter or an empty one, the list counts as at both its top and its end, so
        // pulls still work on an empty list.
        if (adapter == null || adapter.isEmpty()) return true;
        View first = listView.getChildAt(0);
        // E.g. a first row top of 0 with 8 px top padding means the list is scrolled, not at its
        // top.
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isAtEnd(getRefreshableView());
    }

    /** The list shows its last row to its bottom (or has none). */
    static boolean isAtEnd(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) return true;
        // The adapter count, not the child count, gives the last row's position.
        int last = adapter.getCount() - 1;
        if (listView.getLastVisiblePosition() < last) return false;
        // The child index is the row's position minus the first visible position.
        View lastChild = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
        // The last row must end within the list's height.
        return lastChild == null || lastChild.getBottom() <= listView.getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts once scrolling stops at the end. Repeats while loading are dropped by
        // startLoading's guards.
        if (scrollState == SCROLL_STATE_IDLE && isReadyForPullEnd()) startLoading();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
