/*
 * Puts a RecyclerView inside the pull-to-refresh base view and reports whether the list is at its
 * top or bottom edge, which decides whether a pull gesture may begin. The base class builds the
 * child through createRefreshableView and asks the two readiness checks.
 */
package com.zaltavio.hbzy.newcontact;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase;

public class PullRefreshRecycleView extends PullToRefreshBase {
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        View view = createRecyclerView(context, attrs);
        return view;
    }

    public PullRefreshRecycleView(Context context) {
        super(context);
    }

    public PullRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshRecycleView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Layout attributes pass straight into the RecyclerView. Being protected, this can be
     * overridden to supply a different RecyclerView.
     */
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs){
        RecyclerView recyclerView = null;
        recyclerView = new RecyclerView(context, attrs);
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Compares the bottom of the last attached child with the list's bottom. With no children
        // it returns false, so an empty list never allows a pull from the end.
        RecyclerView recyclerView = (RecyclerView)getRefreshableView();
        if (recyclerView.getChildAt(recyclerView.getChildCount() - 1) != null) {
            int count = recyclerView.getChildCount() - 1;
            View view = recyclerView.getChildAt(count); // 得到最后一项的的View
            return recyclerView.getBottom() >= view.getBottom();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready when the first attached child's top is at or below the list's top. An empty list
        // returns false here too.
        RecyclerView recyclerView = (RecyclerView)getRefreshableView();
        View firstVisibleChild = recyclerView.getChildAt(0); // 去第一项的View
        if (firstVisibleChild != null) {
            return firstVisibleChild.getTop() >= recyclerView.getTop();
        }
        return false;
    }
}
