/*
 * Binds OtherLeftItem entries to two-cell rows, title then value, with the same row reuse and
 * even/odd shading as the other adapters in this package. A row is inflated only when no recycled
 * view is given; its two text views and its background layout are cached in an OtherLeftViewHolder
 * on the view's tag.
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

import com.zaltavio.hbzy.DataNotice.model.OtherLeftItem;
import com.zaltavio.hbzy.R;

import java.util.List;

public class OtherLeftAdapter extends BaseAdapter{
	private Context context;
	private List<OtherLeftItem> items;
	public OtherLeftAdapter(Context context,List<OtherLeftItem> items) {
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		if(items !=null)
		return items.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null here, but an index outside a non-null list still throws from
		// List.get.
		if(items!=null)
			return items.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherLeftViewHolder holder = null;
		if(convertView == null){
			holder = new OtherLeftViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_otleft_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.left_container_textview0);
			holder.valueView = (TextView) convertView.findViewById(R.id.left_container_textview1);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.oleftview);
			convertView.setTag(holder);
		}else{
			holder = (OtherLeftViewHolder) convertView.getTag();
		}
		
		// Both cells are set on every call, because a recycled row keeps the text of its earlier
		// position.
		holder.titleView.setText(items.get(position).getTitle());
		holder.valueView.setText(items.get(position).getValue());
		
		// Shading follows the position, so row 0 is #f9f9f9 and row 1 #ffffff.
		if(position%2==0){
			holder.rowLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
		}else{
			holder.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}
	
	static class OtherLeftViewHolder{
		TextView titleView;
		TextView valueView;
		LinearLayout rowLayout;
	}

}
