package com.zaltavio.hbzy.agent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.model.PersonItem;

import java.util.List;

/**
 * 人员树的列表：每行一个部门或人员，按层级缩进
 */
public class AgentPersonAdapter extends ArrayAdapter<PersonItem> {

	private final int resource;

	public AgentPersonAdapter(Context context, int resource, List<PersonItem> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row; inflating with a null parent drops layout params from the root
		// element.
		View row = convertView != null ? convertView : View.inflate(getContext(), resource, null);
		TextView name = (TextView) row.findViewById(R.id.person_name);
		PersonItem item = getItem(position);
		name.setText(item.getName());
		// Indents 40 px per level and zeroes the other padding; e.g. level 3 gives 120.
		name.setPadding(item.getLevel() * 40, 0, 0, 0);
		return row;
	}
}
