/*
 * Supplies the left column of TableActivity's table, one text cell per name string. Rows are
 * reused, with the looked-up text view cached in a RegionViewHolder tag. Shading depends on the
 * name, not on the position.
 */
package com.zaltavio.hbzy.DataNotice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

import java.util.List;

public class RegionNameAdapter extends BaseAdapter{
	private Context context;
	private List<String> items;

	public RegionNameAdapter(Context context,List<String> items) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegionViewHolder holder = null;
		if(convertView == null){
			holder = new RegionViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_left_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.left_container_textview0);
			convertView.setTag(holder);
		}else{
			holder = (RegionViewHolder) convertView.getTag();
		}
		
		// Names containing 省内 or 省外 get white and all others #f9f9f9. RightItemAdapter applies the
		// same test to the band name, so a left cell and its right row get the same shade when
		// both lists are in the same order.
		if(items.get(position).contains("省内")||items.get(position).contains("省外")){
			holder.nameView.setBackgroundColor(Color.parseColor("#ffffff"));
		}else{
			holder.nameView.setBackgroundColor(Color.parseColor("#f9f9f9"));
		}
		// The text and background are both set on every call, because a reused cell still holds
		// its previous name and shade.
		holder.nameView.setText(items.get(position));
		return convertView;
	}
	
	static class RegionViewHolder{
		TextView nameView;
	}

}
