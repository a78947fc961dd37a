package com.zaltavio.hbzy.feedback;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the photo preview; a multi-touch gesture on a page's picture may leave the pager without a pointer
 * index, which it ignores instead of crashing.
 */
public class PhotoPreviewViewPager extends ViewPager {

    public PhotoPreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A pointer index lost during a multi-touch gesture throws IllegalArgumentException here;
        // the pager then does not intercept.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
