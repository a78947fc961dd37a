/*
 * A popup placed as a drop-down beside an anchor, with offsets scaled by the density read from the
 * content view's resources. The overridden showAsDropDown puts it at four sevenths of the anchor's
 * width plus 10 dp, while toggleDropDown goes through showDropDownAt, which uses half the width
 * plus 25 dp. Both lift the popup so its top sits 8 dp below the anchor's top, and assume a 58 dp
 * anchor height when the anchor hasn't been measured.
 */
package com.zaltavio.hbzy.main;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmelor.android.util.MathUtil;
import com.zaltavio.hbzy.R;

public class TipPopupWindow extends PopupWindow {
    private boolean enabled = false;
    private float density = 0;
    private TextView textView;

    public TipPopupWindow(View view, int width, int height) {
        super(view, width, height);
        textView = (TextView) view.findViewById(R.id.poptext);

        Resources res = view.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        density = dm.density;
    }

    public TipPopupWindow(LayoutInflater inflater, int layoutId) {
        this(inflater.inflate(layoutId, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Multiplying before dividing keeps precision: a 140 px anchor gives 560 / 7 = 80 px, plus
        // 10 dp.
        int xOffset = anchor.getWidth() * 4 / 7 + MathUtil.dpToPx(10, density);
        int anchorHeight = anchor.getHeight();
        if (anchorHeight == 0) {
            anchorHeight = MathUtil.dpToPx(58, density);
        }
        // A drop-down starts at the anchor's bottom edge; this lifts it to 8 dp below the anchor's
        // top.
        int yOffset = -(anchorHeight - MathUtil.dpToPx(8, density));
        super.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * No enabled check here: true always calls showDropDownAt, false always dismisses.
     */
    public void toggleDropDown(boolean show, View anchor) {
        if (show) {
            showDropDownAt(anchor);
        } else {
            this.dismiss();
        }
    }

    public void showDropDownAt(View anchor) {
        // Half the anchor width plus 25 dp, which differs from the 4/7 ratio used by
        // showAsDropDown.
        int xOffset = anchor.getWidth() / 2 + MathUtil.dpToPx(25, density);
        int anchorHeight = anchor.getHeight();
        if (anchorHeight == 0) {
            anchorHeight = MathUtil.dpToPx(58, density);
        }
        int yOffset = -(anchorHeight - MathUtil.dpToPx(8, density));
        super.showAsDropDown(anchor, xOffset, yOffset);
    }
}
