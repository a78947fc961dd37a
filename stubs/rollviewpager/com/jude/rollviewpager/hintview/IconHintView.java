// Stand-in for RollViewPager (com.jude:rollviewpager): page dots drawn with two images, the current page's and the others'.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jude.rollviewpager.HintView;

public class IconHintView extends LinearLayout implements HintView {
    private final int focusRes;
    private final int normalRes;
    private final int size;

    public IconHintView(Context context, int focusRes, int normalRes, int size) {
        super(context);
        this.focusRes = focusRes;
        this.normalRes = normalRes;
        this.size = size;
        setGravity(Gravity.CENTER);
    }

    @Override
    public void initView(int length) {
        removeAllViews();
        for (int i = 0; i < length; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(normalRes);
            addView(dot, new LayoutParams(size, size));
        }
    }

    @Override
    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == current ? focusRes : normalRes);
        }
    }
}
