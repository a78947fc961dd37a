/*
 * SwipeRefreshLayout that stops claiming a gesture once it becomes a clear horizontal drag, so a
 * horizontally paging child can take it. The start point is recorded on down. During moves, a
 * horizontal decision is latched until up or cancel. Otherwise the pull-to-refresh logic decides.
 */
package com.zaltavio.hbzy.chat.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

	private float startY;
	private float startX;
	// 记录viewPager是否拖拽的标记
	private boolean isHorizontalDrag;
	// 最小值，滑动的距离超过这个值才被认为是滑动
	private final int touchSlop;

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration conf = ViewConfiguration.get(context);  
        // Scaled to the screen density, so the threshold is the same physical distance on every
        // device.
        touchSlop = conf.getScaledTouchSlop();  
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// getAction() is not masked, so secondary-pointer events fall into the default branch and
		// go straight to the superclass.
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();// 获得y轴坐标
			startX = ev.getX();// 获得x轴坐标
			isHorizontalDrag = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isHorizontalDrag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isHorizontalDrag) {
				return false;
			}
			float endY = ev.getY();
			float endX = ev.getX();
			float distanceX = Math.abs(endX - startX);
			float distanceY = Math.abs(endY - startY);
			// For example, with a slop of 24, a move of dx 30 and dy 10 latches horizontal and
			// nothing further is intercepted. A move of dx 20 and dy 5 stays below the slop and is
			// left to the superclass.
			if (distanceX > touchSlop && distanceX > distanceY) {
				isHorizontalDrag = true;
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
