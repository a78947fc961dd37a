package com.ixvolio.hbzydc.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvolio.hbzydc.data.ObjectData;

import java.util.ArrayList;

/** The members of a dimension (industries, brands, ...) to pick from. */
public class DimensionListAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<ObjectData> data;

	public DimensionListAdapter(Context context, ArrayList<ObjectData> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(ArrayList<ObjectData> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public ObjectData getItemData(int position) {
		return data.get(position);
	}

	public String getDimCode(int position) {
		return getItemData(position).code;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: View.inflate(context, android.R.layout.simple_list_item_1, null));
		view.setText(getItemData(position).name);
		return view;
	}
}
