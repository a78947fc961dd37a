// Stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout): pull down past the header height (or
// startRefresh()) to refresh, pull up at the end of the content to load more; finishRefreshing()/finishLoadmore()
// fold the header/footer back.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

public class TwinklingRefreshLayout extends RelativeLayout {
    private final FrameLayout headerContainer;
    private final FrameLayout bottomContainer;
    private final float headHeight;
    private final float maxHeadHeight;
    private final int touchSlop;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private View content;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private int dragging; // 1 down (refresh), -1 up (load more)

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headHeight = DensityUtil.dp2px(context, 80);
        maxHeadHeight = DensityUtil.dp2px(context, 120);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContainer = new FrameLayout(context);
        bottomContainer = new FrameLayout(context);
        LayoutParams top = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        top.addRule(ALIGN_PARENT_TOP);
        addView(headerContainer, top);
        LayoutParams bottom = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        bottom.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomContainer, bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer && child != bottomContainer) {
                content = child;
                break;
            }
        }
    }

    public void setHeaderView(IHeaderView header) {
        headerView = header;
        headerContainer.removeAllViews();
        if (header != null) headerContainer.addView(header.getView());
    }

    public void setBottomView(IBottomView bottom) {
        bottomView = bottom;
        bottomContainer.removeAllViews();
        if (bottom != null) bottomContainer.addView(bottom.getView());
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void startRefresh() {
        if (!enableRefresh || refreshing) return;
        refreshing = true;
        setOffset(headerContainer, headHeight);
        if (headerView != null) headerView.startAnim(maxHeadHeight, headHeight);
        if (listener != null) listener.onRefresh(this);
    }

    public void finishRefreshing() {
        if (!refreshing) return;
        refreshing = false;
        if (headerView == null) {
            setOffset(headerContainer, 0);
        } else {
            headerView.onFinish(new OnAnimEndListener() {
                @Override
                public void onAnimEnd() {
                    setOffset(headerContainer, 0);
                    headerView.reset();
                }
            });
        }
        if (listener != null) listener.onFinishRefresh();
    }

    public void startLoadMore() {
        if (!enableLoadmore || loadingMore) return;
        loadingMore = true;
        setOffset(bottomContainer, headHeight);
        if (bottomView != null) bottomView.startAnim(maxHeadHeight, headHeight);
        if (listener != null) listener.onLoadMore(this);
    }

    public void finishLoadmore() {
        if (!loadingMore) return;
        loadingMore = false;
        setOffset(bottomContainer, 0);
        if (bottomView != null) {
            bottomView.onFinish();
            bottomView.reset();
        }
        if (listener != null) listener.onFinishLoadMore();
    }

    /**
     * Jumps straight to the new height, unlike TwinklingRefreshLayout, which animates the header
     * and footer there.
     */
    private void setOffset(FrameLayout container, float height) {
        container.getLayoutParams().height = (int) height;
        container.requestLayout();
        if (content != null) content.setTranslationY(container == headerContainer ? height : -height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && enableRefresh && (content == null || !content.canScrollVertically(-1))) dragging = 1;
            else if (dy < -touchSlop && enableLoadmore && (content == null || !content.canScrollVertically(1))) dragging = -1;
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging == 0) return super.onTouchEvent(ev);
        float pulled = Math.min(Math.abs(ev.getY() - downY), maxHeadHeight);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging > 0) {
                    setOffset(headerContainer, pulled);
                    if (headerView != null) headerView.onPullingDown(pulled / headHeight, maxHeadHeight, headHeight);
                } else {
                    setOffset(bottomContainer, pulled);
                    if (bottomView != null) bottomView.onPullingUp(pulled / headHeight, maxHeadHeight, headHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = dragging;
                dragging = 0;
                if (pulled >= headHeight) {
                    if (direction > 0) startRefresh(); else startLoadMore();
                } else if (direction > 0) {
                    if (headerView != null) headerView.onPullReleasing(pulled / headHeight, maxHeadHeight, headHeight);
                    setOffset(headerContainer, 0);
                } else {
                    if (bottomView != null) bottomView.onPullReleasing(pulled / headHeight, maxHeadHeight, headHeight);
                    setOffset(bottomContainer, 0);
                }
                return true;
            default:
                return true;
        }
    }
}
