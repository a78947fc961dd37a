/*
 * Expands a view by setting its layout height between two pixel heights while the slide is in
 * range. Once the slide settles, it restores WRAP_CONTENT and sets the view to VISIBLE or GONE.
 */
package com.zaltavio.hbzy.manager.expand;

import android.view.View;
import android.view.ViewGroup;

public class HeightExpander extends ExpandAnimator {

    private int startHeight;
    private int endHeight;

    public HeightExpander(int startHeight, int endHeight) {
        this.startHeight = startHeight;
        this.endHeight = endHeight;
    }

    public int getHeightDelta() {
        return endHeight - startHeight;
    }

    public int getEndHeight() {
        return endHeight;
    }

    public void setEndHeight(int endHeight) {
        this.endHeight = endHeight;
    }

    public int getStartHeight() {
        return startHeight;
    }

    public void setStartHeight(int startHeight) {
        this.startHeight = startHeight;
    }

    @Override
    public void applyState(boolean expand) {
        if (expand) {
            show();
        } else {
            hide();
        }
    }

    /**
     * Both settled states reset the height to WRAP_CONTENT, so afterwards the size comes from the
     * content rather than the last interpolated height; only visibility tells the states apart.
     */
    public void show() {
        getView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getView().setVisibility(View.VISIBLE);
    }

    public void hide() {
        getView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getView().setVisibility(View.GONE);
    }

    @Override
    protected void applyFraction(float fraction) {
        final View targetView = getView();
        // Made visible on every step because hide leaves a collapsed view GONE.
        targetView.setVisibility(View.VISIBLE);
        // Linear interpolation truncated to int: start 100, end 300 and fraction 0.25 give 100 +
        // 200 * 0.25 = 150.
        int endHeight = (int) (getStartHeight() + getHeightDelta() * fraction);
        final ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        lp.height = endHeight;
        // Changing the height field of the existing LayoutParams does not re-measure the view by
        // itself, so a layout pass is requested.
        targetView.requestLayout();
    }
}
