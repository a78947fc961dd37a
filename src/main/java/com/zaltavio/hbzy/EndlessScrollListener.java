/*
 * Calls onScrollEnd when a list stops scrolling with its final item on screen; subclasses supply
 * the reaction.
 */
package com.zaltavio.hbzy;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener
{
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

        // Zero is the idle state, so the check runs once scrolling stops rather than on every
        // frame.
        if (scrollState == 0)
        {
            // 当不滚动时
            // 判断滚动到底部
            if (view.getLastVisiblePosition() == (view.getCount() - 1))
            {
                onScrollEnd(view);
            }
        }
    }

    //滚动结束的回调接口
    protected abstract void onScrollEnd(AbsListView view);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }
}
