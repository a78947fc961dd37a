package com.zaltavio.hbzy.view.swipelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * The swipe-menu list of the conversation and contact lists (PullRefreshHeaderSwipeListView's refreshable view).
 * With a header added (addHeaderView(View, int)) and a HeaderAdapter, the group head of the first shown row stays
 * pinned over the list's top, pushed up by the next group's head.
 */
public class HeaderSwipeListView extends SwipeMenuListView {

    /** An adapter of rows in groups, each group led by its head row. */
    public interface HeaderAdapter {
        /** 0: no pinned header (the row is a group head at rest), 1: pinned at the top, 2: pushed up by the next head. */
        int getPinnedHeaderState(int position, int scrollState);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private View header;
    private int headerHeight;
    private boolean headerShown;
    private HeaderAdapter headerAdapter;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private OnScrollListener scrollListener;

    public HeaderSwipeListView(Context context) {
        this(context, null);
    }

    public HeaderSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This takes the list's own listener slot. The override below only stores the caller's
        // listener, which this one forwards to, so placeHeader runs on every scroll.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Kept for getPinnedHeaderState.
                scrollState = state;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                placeHeader();
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    /** The pinned header, of this height in pixels. */
    public void addHeaderView(View view, int height) {
        header = view;
        headerHeight = height;
        // The header is not a child of the list. This view measures, places and draws it itself.
        requestLayout();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // This checks the given adapter before the superclass wraps it. Any other adapter means no
        // pinned header.
        headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            // The header is measured exactly to the list's width and the given height.
            header.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeHeader();
    }

    private void placeHeader() {
        int position = getFirstVisiblePosition();
        // The header is shown only with a header, a HeaderAdapter, at least one shown row and a
        // nonzero state.
        headerShown = header != null && headerAdapter != null && getChildCount() > 0 && position < getCount()
                && headerAdapter.getPinnedHeaderState(position, scrollState) != 0;
        if (!headerShown) {
            return;
        }
        int top = 0;
        if (headerAdapter.getPinnedHeaderState(position, scrollState) == 2) {
            // In state 2 the header moves up by the amount the first row's bottom is above the
            // header height, and it never moves down. E.g. height 40 and bottom 25 give top -15.
            top = Math.min(0, getChildAt(0).getBottom() - headerHeight);
        }
        // The alpha follows the visible part of the header: top 0 gives 255, and top -15 at height
        // 40 gives 255*25/40 = 159 (integer division).
        headerAdapter.configurePinnedHeader(header, position, 255 * (headerHeight + top) / headerHeight);
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        header.layout(0, top, getWidth(), top + headerHeight);
        // The header is drawn in dispatchDraw, so the list must redraw.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerShown) {
            // Drawn after the rows, so the header covers them.
            drawChild(canvas, header, getDrawingTime());
        }
    }
}
