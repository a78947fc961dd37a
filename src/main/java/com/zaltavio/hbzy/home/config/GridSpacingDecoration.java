/*
 * Spaces the cells of a three-column RecyclerView grid by giving each item a bottom gap and a left
 * gap, and dropping the left gap for the first column.
 */
package com.zaltavio.hbzy.home.config;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration{
    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.bottom = spacing;

        // first column of the three-column grid gets no left spacing
        if(parent.getChildAdapterPosition(view) % 3 == 0){
            // Example: positions 0, 3 and 6 get left 0 and position 4 keeps the spacing;
            // NO_POSITION (-1) gives -1 % 3 == -1 in Java, so it keeps the spacing.
            outRect.left = 0;
        }
    }
}
