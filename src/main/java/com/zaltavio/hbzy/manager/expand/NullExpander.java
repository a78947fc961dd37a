package com.zaltavio.hbzy.manager.expand;

/**
 * Ignores every offset, for views that should not expand or collapse.
 */
public class NullExpander extends ExpandAnimator {
    @Override
    public void applyState(boolean expand) {

    }

    @Override
    protected void applyFraction(float fraction) {

    }
}
