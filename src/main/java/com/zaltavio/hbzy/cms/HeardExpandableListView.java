package com.zaltavio.hbzy.cms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The legacy CMS list's pinned-header ExpandableListView (com.ixvolio.hbzydc.view's), its header given a height. */
public class HeardExpandableListView extends com.ixvolio.hbzydc.view.HeardExpandableListView {

    public HeardExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The minimum height (in pixels) is set before the view is handed to the base class, so the
     * header is measured with it.
     */
    public void setHeaderView(View view, boolean visible, int height) {
        view.setMinimumHeight(height);
        setHeaderView(view, visible);
    }
}
