/*
 * Renders one row of the person-picker tree with an icon, a name and a check box. Look-ups are
 * cached in a ViewHolder stored in the row's tag so that recycled rows skip findViewById. The base
 * TreeAdapter receives the list and expand settings through the constructor, and this class
 * overrides the per-node getView to decide only how each node looks.
 */
package com.zaltavio.hbzy.agent.VisitPollcy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

import java.util.HashMap;
import java.util.List;

public class PersonTreeAdapter<T> extends TreeAdapter<T> {
	HashMap<String, Boolean> map = new HashMap<String, Boolean>();

	public PersonTreeAdapter(ListView mTree, Context context, List<T> datas,
                             int expandLevel, boolean expand) throws IllegalArgumentException,
			IllegalAccessException {
		super(mTree, context, datas, expandLevel, expand);
	}

	@Override
	public View getView(AgentTreeNode node, int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new layout is inflated only when no recycled view is given; otherwise the holder comes
		// back from the tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.id_treenode_icon);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.id_treenode_name);
			viewHolder.personView = (RelativeLayout) convertView
					.findViewById(R.id.personView);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.id_treeNode_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An order of -1 means no icon and a white background. Any other value is used directly as
		// a drawable resource id for the icon.
		if (node.getOrder() == -1) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
			viewHolder.personView.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.personView.setBackgroundColor(context.getResources().getColor(R.color.back_gorund));
			viewHolder.icon.setImageResource(node.getOrder());
		}
		// When isVisible() is true, the check box is hidden. Otherwise it shows for nodes whose
		// nstate is "1" or whose dataType is "-1", and its background follows isChecked().
		if (node.isVisible()) {
			/**
			 * 隐藏CheckBox
			 */
			viewHolder.checkBox.setVisibility(View.GONE);
		} else {
			if (node.getNstate().equals("1")) {
				/**
				 * 显示CheckBox
				 */
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}  else { 
					if (node.getDataType().equals("-1")) {
							viewHolder.checkBox.setVisibility(View.VISIBLE);
					}else{
						viewHolder.checkBox.setVisibility(View.GONE);
					}
			}
			setCheckBoxBackground(viewHolder.checkBox, node.isChecked());
		}
		viewHolder.nameView.setText(node.getName());
		return convertView;
	}

	private void setCheckBoxBackground(CheckBox cb, boolean checked) {
		if (checked) {
			cb.setBackgroundResource(R.drawable.newlcpersonchanged);
		} else {
			cb.setBackgroundResource(R.drawable.newlcpersonchange);
		}

	}

	private final class ViewHolder {
		ImageView icon;
		TextView nameView;
		RelativeLayout personView;
		CheckBox checkBox;
	}

}
