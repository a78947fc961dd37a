// Stand-in for XRefreshView (com.andview.refreshview, not served): the called members only. A frame around the
// content view (its first child) that shows the empty view in the content's place while the list is empty.
package com.andview.refreshview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {
    private View emptyView;

    public XRefreshView(Context context) {
        super(context);
    }

    public void setEmptyView(View emptyView) {
        if (this.emptyView != null) removeView(this.emptyView);
        this.emptyView = emptyView;
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the empty view instead of the content view, or the content again. */
    public void enableEmptyView(boolean enable) {
        if (emptyView != null) emptyView.setVisibility(enable ? VISIBLE : GONE);
        getChildAt(0).setVisibility(enable ? GONE : VISIBLE);
    }
}
