package com.ixvolio.hbzydc.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.BaseData;
import com.ixvolio.hbzydc.data.ObjectData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups (views or dimension members) whose children are loaded on first expand and put here under the
 * group's key (an ObjectData's code, else the id). The selected child is highlighted.
 */
public class ExpandableDimensionAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final String selectedId;
	private ArrayList<BaseData> groups;
	private final HashMap<String, ArrayList<BaseData>> children = new HashMap<String, ArrayList<BaseData>>();
	private int selectedGroup = -1;
	private int selectedChild = -1;

	public ExpandableDimensionAdapter(ArrayList<BaseData> groups, Context context, String selectedId) {
		this.groups = groups;
		this.context = context;
		this.selectedId = selectedId;
	}

	/**
	 * Children are stored under this key, so setChildren must get the group's code when it has
	 * one, else its id.
	 */
	private static String keyOf(BaseData group) {
		if (group instanceof ObjectData && ((ObjectData) group).code != null) {
			return ((ObjectData) group).code;
		}
		return group.id;
	}

	public void setGroups(ArrayList<BaseData> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	public void setChildren(String key, ArrayList<BaseData> list) {
		// Replaces any earlier list for the key and does not refresh the view by itself.
		children.put(key, list);
	}

	public void putChildren(String key, ArrayList<BaseData> list) {
		setChildren(key, list);
	}

	public ArrayList<BaseData> getChildren(int groupPosition) {
		// Null until children for this group's key have been put.
		return children.get(keyOf(getGroupData(groupPosition)));
	}

	public BaseData getGroupData(int groupPosition) {
		return groups.get(groupPosition);
	}

	public BaseData getChildData(int groupPosition, int childPosition) {
		// Throws if the group's children are not loaded. getChildrenCount reports 0 then, so the
		// list does not ask for them.
		return getChildren(groupPosition).get(childPosition);
	}

	public int indexOfGroup(String id) {
		for (int i = 0; i < getGroupCount(); i++) {
			// Matches on id only, not on the code key used for children. A null id finds nothing.
			if (id != null && id.equals(getGroupData(i).id)) {
				return i;
			}
		}
		return -1;
	}

	public void setSelectedPosition(int groupPosition, int childPosition) {
		selectedGroup = groupPosition;
		selectedChild = childPosition;
		notifyDataSetChanged();
	}

	public void setSelectedChild(int groupPosition, int childPosition) {
		setSelectedPosition(groupPosition, childPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<BaseData> list = getChildren(groupPosition);
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupData(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildData(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids and hasStableIds is false, so ids shift whenever the lists
		// change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled group view must come from expander_group_item, which has both text and
		// indicator.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.expander_group_item, null);
		((TextView) view.findViewById(R.id.text)).setText(getGroupData(groupPosition).name);
		view.findViewById(R.id.indicator).setSelected(isExpanded);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: View.inflate(context, android.R.layout.simple_list_item_1, null));
		BaseData child = getChildData(groupPosition, childPosition);
		view.setText(child.name);
		// A child is lit either by the last set position or by matching the id given at
		// construction, so two children can be lit at once.
		boolean selected = (groupPosition == selectedGroup && childPosition == selectedChild)
				|| (child.id != null && child.id.equals(selectedId));
		view.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
