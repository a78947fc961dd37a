package com.zaltavio.hbzy.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around one scrolling view (the refreshable view): pulling it down at its top past the
 * header's height refreshes, pulling it up at its end (when scroll load is on) loads more.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Callbacks of a pull; each is called for its gesture, both names of a gesture one after the other. */
    public interface OnRefreshListener<V extends View> {
        default void onRefresh(PullToRefreshBase<V> refreshView) {
        }

        default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
        }

        default void onLoadMore(PullToRefreshBase<V> refreshView) {
        }

        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
        }

        default void onRefreshAbort(PullToRefreshBase<V> refreshView) {
        }
    }

    private final TextView headerView;
    private final TextView footerView;
    private final T refreshableView;
    private final int touchSlop;
    private final int headerHeight;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean scrollLoadEnabled;
    private boolean hasMoreData = true;
    private boolean pullingDownRefresh;
    private boolean pullingUpLoading;
    private CharSequence lastUpdatedLabel = "";
    private float downY;
    private int dragging; // 1 pulling down, -1 pulling up

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header is 60 dp tall, e.g. 120 px at density 2. A pull shorter than this is aborted,
        // not refreshed.
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        // This is called from the base constructor, before a subclass's own field initializers
        // run, so implementations must not rely on their fields.
        refreshableView = createRefreshableView(context, attrs);
        // The header starts at height 0 and grows with the pull through setHeader. The refreshable
        // view takes the rest of the height by its weight of 1.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView.setVisibility(GONE);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
        footerView.setVisibility(enabled ? VISIBLE : GONE);
        footerView.setText(hasMoreData ? "上拉加载更多" : "没有更多数据了");
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    /**
     * With no more data, pulling up and scroll loading both stop starting loads.
     */
    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
        footerView.setText(hasMore ? "上拉加载更多" : "没有更多数据了");
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // A null label is stored as empty, so setHeader's length check never meets null.
        lastUpdatedLabel = label == null ? "" : label;
    }

    /** Starts loading the next page when scroll load is on, there is more and nothing is loading. */
    protected void startLoading() {
        // Only one operation runs at a time: a load never starts during a refresh or during
        // another load.
        if (!scrollLoadEnabled || !hasMoreData || pullingUpLoading || pullingDownRefresh) return;
        pullingUpLoading = true;
        footerView.setText("正在加载...");
        // Both names of the gesture are called, in this order.
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private void startRefreshing() {
        pullingDownRefresh = true;
        setHeader(headerHeight, "正在刷新...");
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Collapses the header and allows pulls again. Until this is called, no new pull is taken.
     */
    public void onPullDownRefreshComplete() {
        pullingDownRefresh = false;
        setHeader(0, "");
    }

    /**
     * Until this is called, startLoading and pulling in either direction stay blocked.
     */
    public void onPullUpRefreshComplete() {
        pullingUpLoading = false;
        footerView.setText(hasMoreData ? "上拉加载更多" : "没有更多数据了");
    }

    public void finishPullDownRefresh() {
        onPullDownRefreshComplete();
    }

    public void finishPullUpRefresh() {
        onPullUpRefreshComplete();
    }

    public void onRefreshComplete() {
        onPullDownRefreshComplete();
    }

    private void setHeader(int height, String text) {
        // Without a last-updated label, the header shows only the text.
        CharSequence label = lastUpdatedLabel.length() == 0 ? text : text + "\n最后更新: " + lastUpdatedLabel;
        // A collapsed header shows no text.
        headerView.setText(height == 0 ? "" : label);
        // The height is changed on the existing layout params, and requestLayout makes it take
        // effect.
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each gesture starts undecided.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pullingDownRefresh && !pullingUpLoading) {
            float dy = ev.getY() - downY;
            // Movement must pass the touch slop first. Once this returns true, the parent stops
            // asking for this gesture and the rest of it goes to onTouchEvent.
            if (dy > touchSlop && pullRefreshEnabled && isReadyForPullStart()) dragging = 1;
            else if (dy < -touchSlop && scrollLoadEnabled && hasMoreData && isReadyForPullEnd()) dragging = -1;
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a pull, the event gets the default handling.
        if (dragging == 0) return super.onTouchEvent(ev);
        // The distance is measured from the down point, so it includes the slop.
        float pulled = Math.abs(ev.getY() - downY);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Only a downward pull moves the header, capped at twice its height (e.g. 240 px for a
            // 120 px header). The label switches once the pull reaches the header height.
            if (dragging > 0) setHeader((int) Math.min(pulled, headerHeight * 2), pulled < headerHeight ? "下拉刷新" : "松开刷新");
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int direction = dragging;
            // The pull state is cleared before any callback, so the next gesture starts fresh.
            dragging = 0;
            if (direction < 0) {
                // A pull up loads however short it was; startLoading's guards decide.
                startLoading();
            } else if (pulled >= headerHeight) {
                // Released at or past the header height, the pull refreshes. Shorter, the header
                // collapses and the abort is reported.
                startRefreshing();
            } else {
                setHeader(0, "");
                if (refreshListener != null) refreshListener.onRefreshAbort(this);
            }
        }
        return true;
    }
}
