package com.ixvolio.hbzydc.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvolio.hbzydc.data.ReportDataFilter;

import java.util.ArrayList;

/** The saved (favourite) reports; each row has a delete button that asks the listener. */
public class FavReportAdapter extends BaseAdapter {

	public interface ItemActionListener {
		void onDeleteRequested(String rid, String title);
	}

	private final Context context;
	private ArrayList<ReportDataFilter> data;
	private ItemActionListener itemActionListener;

	public FavReportAdapter(Context context, ArrayList<ReportDataFilter> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(ArrayList<ReportDataFilter> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setItemActionListener(ItemActionListener listener) {
		this.itemActionListener = listener;
	}

	public ReportDataFilter getFilter(int position) {
		return data.get(position);
	}

	/**
	 * Follows list order. An entry may be null when a filter has no rid.
	 */
	public ArrayList<String> getAllRids() {
		ArrayList<String> rids = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			rids.add(getFilter(i).rid);
		}
		return rids;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return getFilter(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are built in code: child 0 is the title and child 1 the delete button. A recycled
		// view must have this shape.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			TextView title = new TextView(context);
			title.setPadding(20, 20, 20, 20);
			row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Button delete = new Button(context);
			delete.setText("删除");
			// Not focusable, so the row itself still receives list item clicks.
			delete.setFocusable(false);
			row.addView(delete);
		}
		final ReportDataFilter filter = getFilter(position);
		((TextView) row.getChildAt(0)).setText(filter.title);
		// Reset on every bind, so a recycled row reports the item it now shows, not the one it was
		// created for.
		row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a delete tap does nothing.
				if (itemActionListener != null) {
					itemActionListener.onDeleteRequested(filter.rid, filter.title);
				}
			}
		});
		return row;
	}
}
