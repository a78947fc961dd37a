/*
 * Supplies the right side of TableActivity's table. Each RightItem becomes a row of five cells:
 * day quantity, month quantity, month-on-month, year quantity and year-on-year, in that order.
 * Rows are reused through a RightViewHolder on the tag, and the row shade is chosen from the band
 * name rather than the position, so it matches the left column in RegionNameAdapter.
 */
package com.zaltavio.hbzy.DataNotice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.DataNotice.model.RightItem;
import com.zaltavio.hbzy.R;

import java.util.List;

public class RightItemAdapter extends BaseAdapter{
	private Context context;
	List<RightItem> items;

	public RightItemAdapter(Context context,List<RightItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		
		// A null list counts as zero rows.
		if(items != null)
		return items.size();
		else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(items != null)
		return items.get(position);
		else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RightViewHolder holder = null;
		if(convertView == null){
			holder = new RightViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_right_item, null);
			
			holder.dayQtyView = (TextView) convertView.findViewById(R.id.right_item_textview0);
			holder.monthQtyView = (TextView) convertView.findViewById(R.id.right_item_textview1);
			holder.monthOnMonthView = (TextView) convertView.findViewById(R.id.right_item_textview2);
			holder.yearQtyView = (TextView) convertView.findViewById(R.id.right_item_textview3);
			holder.yearOnYearView = (TextView) convertView.findViewById(R.id.right_item_textview4);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.rightback);
			convertView.setTag(holder);
		}else{
			holder = (RightViewHolder) convertView.getTag();
		}
		
		// The band name is used here only to pick the shade; it is not written to any cell in this
		// row.
		if(items.get(position).getBandName().contains("省内")||items.get(position).getBandName().contains("省外")){
			holder.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}else{
			holder.rowLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
		}
		// Values are shown exactly as TableActivity built them, with the percent signs already
		// appended to the two ratio fields.
		holder.dayQtyView.setText(items.get(position).getDayQty());
		holder.monthQtyView.setText(items.get(position).getMonthQty());
		holder.monthOnMonthView.setText(items.get(position).getMonthOnMonth());
		holder.yearQtyView.setText(items.get(position).getYearQty());
		holder.yearOnYearView.setText(items.get(position).getYearOnYear());
		
		return convertView;
	}
	
	static class RightViewHolder{
		TextView dayQtyView;
		TextView monthQtyView;
		TextView monthOnMonthView;
		TextView yearQtyView;
		TextView yearOnYearView;
		LinearLayout rowLayout;
	}

}
