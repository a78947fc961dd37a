/*
 * A GridView that measures itself at its full content height instead of scrolling inside a fixed
 * height.
 */
package com.zaltavio.hbzy.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FeedbackGridView extends GridView {
    public FeedbackGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
// 下面这句是关键
        heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The AT_MOST spec with Integer.MAX_VALUE >> 2 lets every row count toward the height, and
        // the shift keeps the top two bits free for the mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
