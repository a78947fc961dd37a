/*
 * Finance panel with one radio tab per data key, a sliding cursor under the tabs and up to four
 * value rows. bindData stores the FinanceData, sizes the cursor, adds a button per key with ids
 * from 0 upward, then checks the first one. That check runs the group listener, which slides the
 * cursor, rebuilds the rows from the map entry for the tab's text and derives a DefaultValue month
 * range from the yyyyMM date. Tapping a row forwards that range to the association listener.
 */
package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.FinanceData;
import com.ixvolio.hbzydc.utils.NumberFormatUtil;
import com.ixvolio.hbzydc.view.querymodule.DefaultValue;

import java.util.ArrayList;
import java.util.Calendar;

public class FinanceView extends AbstractIndustryView {

    private TextView titleView;
    private LinearLayout contentLayout;
    //CheckBox按钮区
    private RadioGroup dateTypeGroup;
    private ImageView cursorView;
    private int cursorOffset = 0;
    //当前一个按钮的宽度
    private int itemWidth;
    //选中的按钮
    private int selectedIndex = 0;
    private float density;
    private FinanceData financeData;

    private DefaultValue defaultValue;

    public FinanceView(Context context) {
		super(context);
	}

	public FinanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FinanceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
        density = getResources().getDisplayMetrics().density;
		titleView = (TextView)findViewById(R.id.title);
		contentLayout = (LinearLayout)findViewById(R.id.content);
		dateTypeGroup = (RadioGroup)findViewById(R.id.date_type);
		cursorView = (ImageView)findViewById(R.id.cursor);
		dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Checks fired before bindData has stored data are ignored.
                if (financeData == null || financeData.financeInfos == null) {
                    return;
                }

                animateCursorTo(id);
                RadioButton btn = (RadioButton) radioGroup.findViewById(id);
                // populateItems runs before the date is read because it may fill an empty
                // financeData.date from the first record.
                populateItems(financeData.financeInfos.get(btn.getText()));
                String yearmonth = financeData.date;
                // Only a six-character yyyyMM date yields a range; anything else clears
                // defaultValue, so rows report null.
                if (StringUtils.hasText(yearmonth) && yearmonth.length() == 6) {
                    int year = Integer.parseInt(yearmonth.substring(0, 4));
                    int month = Integer.parseInt(yearmonth.substring(4));

                    // The calendar is set once, to the first day of the data month; later tab
                    // changes only rewrite the flag and the texts.
                    if (defaultValue == null) {
                        defaultValue = new DefaultValue();
                        defaultValue.calendar = Calendar.getInstance();
                        defaultValue.calendar.set(Calendar.YEAR, year);
                        defaultValue.calendar.set(Calendar.DAY_OF_MONTH, 1);
                        defaultValue.calendar.set(Calendar.MONTH, month - 1);
                    }
                    // Tab 0 covers the year to date: "201503" gives "2015年01月至03月" and
                    // "month=201501,201503", while January collapses to "2015年01月".
                    if (id == 0) {
                        defaultValue.isChecked = true;
                        if (month == 1) {
                            defaultValue.toShow = year + "年01月";
                        } else {
                            defaultValue.toShow = year + "年01月至"
                                    + NumberFormatUtil.formatTwoDigits(month) + "月";
                        }
                        defaultValue.toServer = "month=" + year + "01," + year + NumberFormatUtil.formatTwoDigits(month);
                    } else {
                        // Other tabs cover the single month, for example "2015年03月" and
                        // "month=201503,201503".
                        defaultValue.isChecked = false;
                        defaultValue.toShow = year + "年"
                                + NumberFormatUtil.formatTwoDigits(month) + "月";
                        defaultValue.toServer = "month=" + year + NumberFormatUtil.formatTwoDigits(month)
                                + "," + year + NumberFormatUtil.formatTwoDigits(month);
                    }

                } else {
                    defaultValue = null;
                }
            }
        });
		super.onFinishInflate();
	}

	@Override
	public boolean bindData(Object data) {
        if (data == null || ! (data instanceof FinanceData) ) {
            return false;
        }
        financeData = (FinanceData) data;

        titleView.setText(financeData.title);
        if (financeData.financeInfosKeys != null && financeData.financeInfosKeys.length > 0) {

            final int count = financeData.financeInfosKeys.length;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Cursor width is the screen width split evenly by integer division, for example 1080
            // px over 4 keys gives 270 px per tab.
            int width = screenWidth / count;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            cursorView.setLayoutParams(params);
            cursorOffset = 0;
            itemWidth = width;

            int id = 0;

            for (String key : financeData.financeInfosKeys) {
                RadioButton btn = (RadioButton) View.inflate(getContext(), R.layout.checkbox, null);
                btn.setText(key);
                // The id doubles as the tab index used by animateCursorTo and by the id == 0
                // checks.
                btn.setId(id);

                btn.setBackgroundResource(0);
                btn.setLayoutParams(
                        new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                btn.setGravity(Gravity.CENTER);
                btn.getPaint().setFakeBoldText(true);
                btn.setPadding(0, MathUtil.dpToPx(8, density), 0, MathUtil.dpToPx(8, density));
                dateTypeGroup.addView(btn);
                // Checking the first button after it joins the group fires the listener, which
                // fills the rows for the first key.
                if (id == 0) {
                    btn.setChecked(true);
                }
                id++;
            }
        }

        return true;
	}

    /**
     * Slides from the current tab to destIndex; with 360 px tabs, moving from 0 to 2 translates
     * from 0 to 720 px over 200 ms, and fill-after keeps the cursor there.
     */
    private void animateCursorTo(int destIndex) {
        Animation animation = new TranslateAnimation(
                itemWidth * selectedIndex + cursorOffset,
                itemWidth * destIndex + cursorOffset,
                0, 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        cursorView.startAnimation(animation);
        selectedIndex = destIndex;
    }

    private void populateItems(ArrayList<FinanceData.FinanceRecord> items) {
        // Old rows are removed first, so a null list leaves the panel empty.
        contentLayout.removeAllViews();
        if (items == null) {
            return;
        }
        FinanceData.FinanceRecord item = null;
        FinanceData.FinanceRecord itemCompare = null;
        // The record named "All" is the comparison; of the rest, the last one in the list is
        // shown.
        for(FinanceData.FinanceRecord i : items) {
            if (!StringUtils.hasText(financeData.date)) {
                financeData.date = i.date;
            }
            if ("All".equals(i.name)) {
                itemCompare = i;
            } else {
                item = i;
            }
        }
        // With only an "All" record, nothing is shown.
        if (item == null) {
            return;
        }
        View view1 = createItemView(item.profitCaption+"：", item.profit+"万元");
        View view2 = createItemView(item.taxCaption+"：", item.tax+"万元");
        contentLayout.addView(view1);
        contentLayout.addView(view2);
        String rightText1 = item.boxIncome+"元";
        String rightText2 = item.boxTax+"元";
        // Appends the national average when a comparison exists, for example "1200元(全国平均1000元)".
        if (itemCompare != null) {
            rightText1 = rightText1+"(全国平均"+itemCompare.boxIncome+"元)";
            rightText2 = rightText2+"(全国平均"+itemCompare.boxTax+"元)";
        }
        View view3 = createItemView(item.boxIncomeCaption + "：", rightText1);
        View view4 = createItemView(item.boxTaxCaption + "：", rightText2);
        // Box tax is added above box income.
        contentLayout.addView(view4);
        contentLayout.addView(view3);

        view4.setOnClickListener(itemClickListener);
        view3.setOnClickListener(itemClickListener);
        view1.setOnClickListener(itemClickListener);
        view2.setOnClickListener(itemClickListener);
    }

    private View createItemView(String label, String value) {
        // The root of the production_item_view layout must be a ProductionItemView for this cast.
        ProductionItemView v = (ProductionItemView)View.inflate(getContext(), R.layout.production_item_view, null);
        v.setTexts(label, value);
        return v;
    }

    /**
     * Every row reports the same prefix and the current defaultValue, so only the tapped view
     * differs between rows.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onAssociate("financeinfo", "d", view, defaultValue);
            }
        }
    };
}
