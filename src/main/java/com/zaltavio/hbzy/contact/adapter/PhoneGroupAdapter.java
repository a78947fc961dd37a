/*
 * Lists plain strings, one TextView row each, and reuses inflated rows through a holder stored in
 * the view's tag. The constructor keeps the given list as it is; that list must not be null,
 * because getCount calls size() on it.
 */
package com.zaltavio.hbzy.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

import java.util.List;

public class PhoneGroupAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;
	
	public PhoneGroupAdapter(Context context, List<String> mobiles) {
		this.context = context;
		this.items = mobiles;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.phonelistitem, null);
			viewHolder = new GroupViewHolder();
			convertView.setTag(viewHolder);
			
			viewHolder.label = (TextView) convertView.findViewById(R.id.groupItem);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		

		// Reads the string straight from the list on each bind, so changes to the list show after
		// notifyDataSetChanged.
		viewHolder.label.setText(items.get(position));
		
		return convertView;
	}

	class GroupViewHolder {
		TextView label;
	}
}
