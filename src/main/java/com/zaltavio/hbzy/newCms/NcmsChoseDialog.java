/*
 * Activity shown as a choice dialog that builds one tappable row per name passed in the pramNames
 * extra, with thin divider lines between rows, and returns the chosen row's id and name to the
 * caller. Each row's view id is its array index, which onClick uses to look up the parallel names
 * and ids arrays. Choosing a row sets RESULT_OK with the picks added to the launching intent. The
 * cancel button, or a touch that no child consumes, finishes without setting a result.
 */
package com.zaltavio.hbzy.newCms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelor.android.uis.BaseActivity;
import com.ixmelor.android.util.MathUtil;
import com.zaltavio.hbzy.R;

public class NcmsChoseDialog extends BaseActivity implements View.OnClickListener {
    public static String extraParamNames = "pramNames"; // 显示
    public static String extraParamIds = "pramIDs";
    public static String extraResultId = "resultTid";
    public static String extraResultName = "resultName";
    private String[] names;
    private String[] ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_chose_dialog);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.pop_layout);
        // A null listener still makes the panel clickable, so touches on it are consumed and don't
        // fall through to onTouchEvent, which would close the dialog.
        linearLayout.setOnClickListener(null);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        Intent intent = getIntent();
        if (null != intent) {
            names = intent.getStringArrayExtra(extraParamNames);
            ids = intent.getStringArrayExtra(extraParamIds);
            if (names != null) {
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int count = names.length;
                for (int i = 0; i < names.length; i++) {
                    TextView name = new TextView(this);
                    name.setOnClickListener(this);
                    // A 1px divider goes before every row except the first, so n names give n-1
                    // dividers.
                    if (i != 0) {
                        TextView line = new TextView(this);
                        line.setBackgroundResource(R.color.option_item_line_color);
                        linearLayout.addView(line, lineLayoutParams);
                    }

                    name.setLayoutParams(buttonLayoutParams);
                    // The row id is its index in names, read back in onClick to pick ids[i] and
                    // names[i].
                    name.setId(i);

                    // Background depends on position: a single name gets the plain item shape,
                    // while with three names the rows get the top, center and bottom shapes in
                    // turn.
                    if (count == 1) {
                        name.setBackgroundResource(R.drawable.btn_dialog_item);
                    } else if (i == 0) {
                        name.setBackgroundResource(R.drawable.btn_dialog_item_top);
                    } else if (i == names.length - 1) {
                        name.setBackgroundResource(R.drawable.btn_dialog_item_bottom);
                    } else {
                        name.setBackgroundResource(R.drawable.btn_dialog_item_center);
                    }
                    name.setText(names[i]);
                    name.setGravity(Gravity.CENTER);
                    int padding = MathUtil.dpToPx(this, 8);
                    name.setPadding(0, padding, 0, padding);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    name.setTextColor(getResources().getColor(R.color.option_item_color));
                    // Appending at getChildCount keeps rows in array order after any children
                    // already in the layout.
                    linearLayout.addView(name, linearLayout.getChildCount());
                }

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches no child consumed, such as outside the option panel, and closes
        // the dialog without a result.
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                break;
            default:
                Intent intent = getIntent();
                // Bounds checks let ids be shorter than names or absent; the result then lacks
                // that extra.
                if (ids != null && ids.length > view.getId()) {
                    intent.putExtra(extraResultId, ids[view.getId()]);
                }
                if (names != null && names.length > view.getId()) {
                    intent.putExtra(extraResultName, names[view.getId()]);
                }
                // The launching intent is returned with the result extras added, so the caller
                // also gets back the extras it sent.
                setResult(Activity.RESULT_OK, intent);
                break;
        }
        finish();
    }
}
