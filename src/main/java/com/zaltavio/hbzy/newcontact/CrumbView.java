/*
 * Horizontally scrolling breadcrumb bar that mirrors a support FragmentManager back stack, with
 * one crumb view per entry. setActivity attaches a back-stack listener, and every change calls
 * refreshCrumbs. refreshCrumbs reconciles the existing views against the stack, restyles them and
 * scrolls to the newest crumb. Tapping a crumb pops back to its entry. The hosting activities read
 * getNumCrumbs after a back press to decide whether to finish.
 */
package com.zaltavio.hbzy.newcontact;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

public class CrumbView extends HorizontalScrollView {
    private FragmentManager fragmentManager;
    /**
     * visibleCrumbs equals the container's child count after each refresh and is what getNumCrumbs
     * reports.
     */
    private int crumbCount;
    private int visibleCrumbs;

    private LinearLayout container;

    private Resources resources;
    private int activeColor;
    private int inactiveColor;

    public CrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = context.getResources();

        // Index 1 of the styleable array supplies the active colour and index 0 the inactive one;
        // the resource colours are fallbacks when the layout sets neither.
        final TypedArray a = resources.obtainAttributes(attrs, R.styleable.CrumbViewAttrs);
        try {
            activeColor = a.getColor(1, resources.getColor(R.color.maintextcolor1));
            inactiveColor = a.getColor(0, resources.getColor(R.color.zaltavio_main_color));
        } finally {
            // Recycling in finally releases the TypedArray even when a colour lookup throws.
            a.recycle();
        }

        // The container is the scroll view's single direct child, and all crumbs are added to it.
        buildContainer(context);

    }

    private void buildContainer(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(
                resources.getDimensionPixelOffset(R.dimen.crumb_view_padding),
                0,
                resources.getDimensionPixelOffset(R.dimen.crumb_view_padding),
                0);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
    }

    /**
     * Must be called before any back-stack change, because refreshCrumbs dereferences
     * fragmentManager.
     */
    public void setActivity(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshCrumbs();
            }
        });


        // The initial refresh covers entries already on the stack when the bar is attached.
        refreshCrumbs();
    }

    public int getNumCrumbs() {
        return visibleCrumbs;
    }

    /**
     * Walks the entries in order and keeps views whose tag is the same entry object. At the first
     * mismatch, that view and all later ones are dropped and new views are appended. Example:
     * views A,B,C and stack A,D: i=1 finds B≠D, removes B and C, then inflates D. With views A,B,C
     * and stack A, the loop keeps A and the trimming loop below removes C then B.
     */
    private void refreshCrumbs() {
        crumbCount = fragmentManager.getBackStackEntryCount();
        visibleCrumbs = container.getChildCount();

        for (int i = 0; i < crumbCount; i++) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(i);

            if (i < visibleCrumbs && container.getChildAt(i).getTag() != backEntry) {

                for (int j = i; j < visibleCrumbs; j++) {
                    // Always removes at index i, because the later children shift left after each
                    // removal.
                    container.removeViewAt(i);
                }

                visibleCrumbs = i;
            }

            if (i >= visibleCrumbs) {
                View crumb = LayoutInflater.from(getContext()).inflate(R.layout.newcontact_crumb_item_layout, null);

                ((TextView) crumb.findViewById(R.id.crumb_name)).setText(backEntry.getBreadCrumbTitle());
                // The tag holds the entry itself, used both for the identity check above and as
                // the pop target.
                crumb.setTag(backEntry);
                crumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() instanceof FragmentManager.BackStackEntry) {
                            FragmentManager.BackStackEntry backEntryToPopTo = (FragmentManager.BackStackEntry) view.getTag();
                            // Flag 0 pops only the entries above this one and keeps it, so tapping
                            // the last crumb changes nothing.
                            fragmentManager.popBackStack(backEntryToPopTo.getId(), 0);
                        } else if (fragmentManager.getBackStackEntryCount() > 0) {
                            FragmentManager.BackStackEntry firstEntry = fragmentManager.getBackStackEntryAt(0);
                            fragmentManager.popBackStack(firstEntry.getId(), 0);
                        }
                    }
                });
                container.addView(crumb);
            }
        }

        // Recounted because the loop above may have appended views.
        visibleCrumbs = container.getChildCount();

        // Removes trailing views left over when the stack shrank.
        while ((visibleCrumbs) > crumbCount) {
            container.removeViewAt(visibleCrumbs - 1);
            visibleCrumbs--;
        }

        for (int i = 0; i < visibleCrumbs; i++) {
            // Only the final crumb gets isLast; with 3 crumbs, only i=2 satisfies i >= 2.
            styleCrumb(container.getChildAt(i), (i >= (visibleCrumbs - 1)));
        }

        // Posting defers the scroll until the new crumbs are laid out, so the scroll reaches the
        // real right edge.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    /**
     * The last crumb is drawn in the active colour with its icon hidden; earlier crumbs use the
     * inactive colour with the icon shown.
     */
    public void styleCrumb(View crumb, boolean isLast) {
        final TextView tv = (TextView) crumb.findViewById(R.id.crumb_name);
        final ImageView icon = (ImageView) crumb.findViewById(R.id.crumb_icon);

        if (isLast) {
            tv.setTextColor(activeColor);
            icon.setVisibility(View.GONE);
        } else {
            tv.setTextColor(inactiveColor);
            icon.setVisibility(View.VISIBLE);
        }
    }
}
