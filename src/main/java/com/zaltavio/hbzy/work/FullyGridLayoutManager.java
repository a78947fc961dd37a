/*
 * Measures a grid RecyclerView to the size of its content by measuring every item itself, so the
 * list can report a wrap-content size. Along the scroll direction it adds up one item per line,
 * taking the first item of each row or column, and across that direction it uses the size of item
 * zero. An EXACTLY spec from the parent overrides either result.
 */
package com.zaltavio.hbzy.work;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }


    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Scratch buffer reused for each measured item: index 0 holds the width plus horizontal
     * margins, index 1 the height plus vertical margins. If a measure fails, the previous values
     * remain and are counted again.
     */
    private int[] itemSize = new int[2];

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int span = getSpanCount();

        for (int i = 0; i < count; i++) {
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED)
                    , View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), itemSize);

            if (getOrientation() == RecyclerView.HORIZONTAL) {
                // Only the first item of each column is counted, so every item in a column is
                // taken to be as wide as that first one.
                if (i % span == 0) {
                    width = width + itemSize[0];
                }
                if (i == 0) {
                    height = itemSize[1];
                }
            } else {
                // Only the first item of each row adds height; for example, vertical, span 3,
                // seven items 100 px tall: rows begin at items 0, 3 and 6, giving a height of 300.
                if (i % span == 0) {
                    height = height + itemSize[1];
                }
                if (i == 0) {
                    width = itemSize[0];
                }
            }
        }

        // EXACTLY replaces the content size with the parent's size; the other modes leave the
        // measured content size unchanged, even when it exceeds an AT_MOST limit.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] itemSize) {
        // Positions past the end are skipped, leaving itemSize untouched.
        if (position >= getItemCount()) return;

        try {
            View child = recycler.getViewForPosition(position);
            if (child != null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The layout manager's padding is taken from the available space, and the child's
                // own layout width or height decides the final spec.
                int childSpecWidth = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), params.width);
                int childSpecHeight = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), params.height);
                child.measure(childSpecWidth, childSpecHeight);

                itemSize[0] = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                itemSize[1] = child.getMeasuredHeight() + params.bottomMargin + params.topMargin;

                // children is not added, recycle the view
                recycler.recycleView(child);
            }
        } catch (Exception e) {
            // Any failure while getting or measuring a child is printed and ignored, so measuring
            // continues with the next position.
            e.printStackTrace();
        }


    }
}
