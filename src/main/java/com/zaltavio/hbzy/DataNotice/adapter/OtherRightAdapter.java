/*
 * Binds OtherRightItem entries to rows of seven text cells and shades the rows alternately by
 * position. As in the sibling adapters, a row is inflated only when no recycled view is given. Its
 * eight looked-up views are kept in an OtherRightViewHolder on the tag, so later calls skip the
 * lookups.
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

import com.zaltavio.hbzy.DataNotice.model.OtherRightItem;
import com.zaltavio.hbzy.R;

import java.util.List;

public class OtherRightAdapter extends BaseAdapter{
	private Context context;
	private List<OtherRightItem> items;
	public OtherRightAdapter(Context context,List<OtherRightItem> items) {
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
		if(items!=null)
			return items.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherRightViewHolder holder = null;
		if(convertView == null){
			holder = new OtherRightViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_otright_item, null);
			// The view ids here start at 1, unlike the layout used by RightItemAdapter, which
			// starts at 0; each column number matches its view id number.
			holder.col1View = (TextView) convertView.findViewById(R.id.right_item_textview1);
			holder.col2View = (TextView) convertView.findViewById(R.id.right_item_textview2);
			holder.col3View = (TextView) convertView.findViewById(R.id.right_item_textview3);
			holder.col4View = (TextView) convertView.findViewById(R.id.right_item_textview4);
			holder.col5View = (TextView) convertView.findViewById(R.id.right_item_textview5);
			holder.col6View = (TextView) convertView.findViewById(R.id.right_item_textview6);
			holder.col7View = (TextView) convertView.findViewById(R.id.right_item_textview7);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.rightback);
			convertView.setTag(holder);
		}else{
			holder = (OtherRightViewHolder) convertView.getTag();
		}
		
		
		// All seven cells are written on every call, because a recycled row still holds the text
		// of its previous position.
		holder.col1View.setText(items.get(position).getColumn1());
		holder.col2View.setText(items.get(position).getColumn2());
		holder.col3View.setText(items.get(position).getColumn3());
		holder.col4View.setText(items.get(position).getColumn4());
		holder.col5View.setText(items.get(position).getColumn5());
		holder.col6View.setText(items.get(position).getColumn6());
		holder.col7View.setText(items.get(position).getColumn7());
		// Even positions get #f9f9f9 and odd ones #ffffff, so row 3 is white.
		if(position%2==0){
			holder.rowLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
		}else{
			holder.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}
	
	static class OtherRightViewHolder{
		TextView col1View;
		TextView col2View;
		TextView col3View;
		TextView col4View;
		TextView col5View;
		TextView col6View;
		TextView col7View;
		LinearLayout rowLayout;
	}

}
