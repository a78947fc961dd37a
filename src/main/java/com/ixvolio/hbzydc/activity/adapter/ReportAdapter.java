package com.ixvolio.hbzydc.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.HeadItem;
import com.ixvolio.hbzydc.data.ReportData;
import com.ixvolio.hbzydc.view.MyHScrollView;

import java.util.ArrayList;

/**
 * The rows of a report table. Each cell of a row in data.matrix belongs to one leaf column of data.rows
 * (in head order). The fixed columns (_ROW_INDEX, _ROW_CAPTION) stay in R.id.fixed_container, the others
 * scroll sideways together with the table head's MyHScrollView. Hidden columns carry the row's key
 * (_ROW_KEY), its object code (_ROW_OBJCODE) and its filter value (the caption).
 */
public class ReportAdapter extends BaseAdapter {

	private final Context context;
	private final MyHScrollView headScroll;
	private final float density;
	private ReportData data;
	private int space;
	private final ArrayList<HeadItem> columns = new ArrayList<HeadItem>();

	public ReportAdapter(Context context, ReportData data, MyHScrollView headScroll, int space) {
		this.context = context;
		this.headScroll = headScroll;
		this.density = context.getResources().getDisplayMetrics().density;
		setData(data, space);
	}

	public void setData(ReportData data, int space) {
		this.data = data;
		this.space = space;
		columns.clear();
		if (data != null && data.rows != null) {
			// Flattens one level: a grouped head contributes its children, so leaf indices line up
			// with the matrix cells.
			for (HeadItem it : data.rows) {
				if (it.children == null || it.children.isEmpty()) {
					columns.add(it);
				} else {
					columns.addAll(it.children);
				}
			}
		}
	}

	@Override
	public int getCount() {
		// Null data or a null matrix shows as an empty table.
		return data == null || data.matrix == null ? 0 : data.matrix.length;
	}

	@Override
	public String[] getItem(int position) {
		return data.matrix[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String cell(int position, String columnId) {
		String[] row = getItem(position);
		// Looks up by column id. A row shorter than the column list yields null for the missing
		// cells.
		for (int i = 0; i < columns.size() && row != null && i < row.length; i++) {
			if (columnId.equals(columns.get(i).id)) {
				return row[i];
			}
		}
		return null;
	}

	public String getRowKey(int position) {
		return cell(position, "_ROW_KEY");
	}

	public String getObjectCode(int position) {
		return cell(position, "_ROW_OBJCODE");
	}

	public String getFilterValue(int position) {
		return cell(position, "_ROW_CAPTION");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView = (LinearLayout) convertView;
		if (rowView == null) {
			rowView = new LinearLayout(context);
			LinearLayout fixed = new LinearLayout(context);
			fixed.setId(R.id.fixed_container);
			final MyHScrollView rowScroll = new MyHScrollView(context);
			rowScroll.setHorizontalScrollBarEnabled(false);
			rowScroll.addView(new LinearLayout(context));
			rowView.addView(fixed);
			rowView.addView(rowScroll);
			// Registered once per created row. A recycled row keeps following the head through
			// this same listener.
			headScroll.addOnScrollChangedListener(new MyHScrollView.OnScrollChangedListener() {
				@Override
				public void onScrollChanged(int l, int t, int oldl, int oldt) {
					rowScroll.scrollTo(l, 0);
				}
			});
		}
		LinearLayout fixed = (LinearLayout) rowView.getChildAt(0);
		final MyHScrollView rowScroll = (MyHScrollView) rowView.getChildAt(1);
		LinearLayout scrolled = (LinearLayout) rowScroll.getChildAt(0);
		// Cells are rebuilt on every bind, since setData can change the column set.
		fixed.removeAllViews();
		scrolled.removeAllViews();

		String[] row = getItem(position);
		// Cells are 80dp wide and 40dp high; the index column is half the width and the caption
		// adds space pixels. At density 2 that is 160px cells and an 80px index.
		int w = (int) (80 * density);
		for (int i = 0; i < columns.size(); i++) {
			HeadItem column = columns.get(i);
			// Hidden columns keep their matrix index, which is why i is not compacted.
			if (!column.visible) {
				continue;
			}
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setSingleLine(true);
			tv.setText(row != null && i < row.length ? row[i] : "");
			if ("_ROW_INDEX".equals(column.id)) {
				fixed.addView(tv, new LinearLayout.LayoutParams(w / 2, (int) (40 * density)));
			} else if ("_ROW_CAPTION".equals(column.id)) {
				fixed.addView(tv, new LinearLayout.LayoutParams(space > 0 ? w + space : w, (int) (40 * density)));
			} else {
				scrolled.addView(tv, new LinearLayout.LayoutParams(w, (int) (40 * density)));
			}
		}
		// Posted so the offset applies after the rebuilt row is laid out, lining it up with the
		// head's current scroll.
		rowScroll.post(new Runnable() {
			@Override
			public void run() {
				rowScroll.scrollTo(headScroll.getScrollX(), 0);
			}
		});
		return rowView;
	}
}
