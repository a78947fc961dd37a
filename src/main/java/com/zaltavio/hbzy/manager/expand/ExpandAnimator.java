/*
 * Maps a slide offset onto an expand animation for one view. Offsets inside [start, start + range]
 * become a 0..1 fraction that is passed to applyFraction, and offsets outside that range settle
 * the view through applyState. Subclasses supply both hooks, and the view, start and range are set
 * before update is called.
 */
package com.zaltavio.hbzy.manager.expand;

import android.view.View;

public abstract class ExpandAnimator {

    private View view;
    private float start;
    private float range;
    /**
     * Records whether the previous update fell inside the range, so the first offset outside it
     * snaps to the nearest end exactly once.
     */
    private boolean expanded;

    public ExpandAnimator() {
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float getRange() {
        return range;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public void update(float slideOffset) {
        // inside the range the view follows the offset; on leaving it, it snaps to the nearest state
        if (isInRange(slideOffset)) {
            expanded = true;
            applyFraction(getFraction(slideOffset));
        } else if (expanded) {
            expanded = false;
            // Example with start 0.2 and range 0.5: leaving at offset 0.75 gives fraction 1.1,
            // which rounds to 1 and expands; leaving at 0.1 gives -0.2, which rounds to 0 and
            // collapses.
            applyState(Math.round(getFraction(slideOffset)) >= 1);
        } else if (start > slideOffset) {
            applyState(false);
        } else if (slideOffset > getEnd()) {
            applyState(true);
        }
    }

    protected float getEnd() {
        return start + range;
    }

    protected boolean isInRange(float slideOffset) {
        return start <= slideOffset && slideOffset <= getEnd();
    }

    protected float getFraction(float slideOffset) {
        return (slideOffset - getStart()) * 1F / getRange();
    }

    public abstract void applyState(boolean expand);

    protected abstract void applyFraction(float fraction);
}
