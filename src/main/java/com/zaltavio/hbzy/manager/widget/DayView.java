/*
 * A TextView that can be flagged as current, which adds the state_current drawable state so that
 * state-based drawables and colours can style it differently.
 */
package com.zaltavio.hbzy.manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

public class DayView extends TextView {

    private static final int[] CURRENT_STATE_SET = {R.attr.state_current};
    private boolean current;

    public DayView(Context context) {
        super(context);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCurrent(boolean current) {
        // Only an actual change refreshes the drawable state, which avoids redundant drawable
        // updates.
        if (this.current != current) {
            this.current = current;
            refreshDrawableState();
        }
    }

    @Override protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the state that mergeDrawableStates adds when current is
        // set.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (current) {
            mergeDrawableStates(drawableState, CURRENT_STATE_SET);
        }
        return drawableState;
    }
}
