/*
 * Shows a person tree as a flat expandable list: the JSON array passed in the "info" extra is
 * turned by PersonTreeBuilder into allItems, and only root entries start out in visibleItems,
 * which backs the adapter. Tapping a leaf shows its name in a toast. Tapping a parent either
 * splices matching entries from allItems in after it or removes the deeper-level rows that follow
 * it, then refreshes the adapter.
 */
package com.zaltavio.hbzy.agent;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.adapter.AgentPersonAdapter;
import com.zaltavio.hbzy.agent.model.PersonItem;
import com.zaltavio.hbzy.agent.model.PersonTreeBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AgentPersonActivity extends ListActivity {

	private AgentPersonAdapter adapter = null;

	private List<PersonItem> visibleItems = new ArrayList<PersonItem>(); //用来显示的数据集合
	private List<PersonItem> allItems = new ArrayList<PersonItem>(); //全部
	
	private JSONArray jsonData; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String info  = getIntent().getStringExtra("info");
		try {
			jsonData = new JSONArray(info);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		allItems = (ArrayList<PersonItem>) PersonTreeBuilder.build("", 0, jsonData);
		for (int i =0;i < allItems.size(); i++ ) {
			PersonItem tp = allItems.get(i);
			// Roots are entries with a null or empty parent id; every other entry stays hidden at
			// start.
			if (tp.getParentId() == null || "".equals(tp.getParentId())) {
				visibleItems.add(tp);
			}
		}
		adapter = new AgentPersonAdapter(AgentPersonActivity.this,
				R.layout.activity_agent_person, visibleItems);
		setListAdapter(adapter);
		registerForContextMenu(getListView());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		PersonItem tp = visibleItems.get(position);
		if (!tp.hasChildren()) {
			Toast.makeText(AgentPersonActivity.this, visibleItems.get(position).getName(), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (visibleItems.get(position).isExpanded()) {
			visibleItems.get(position).setExpanded(false);
			//点击的项目已经打开，关闭它并移除所有子节点
			PersonItem item = visibleItems.get(position);
			int itemLevel = item.getLevel();
			List<PersonItem> tempItemList = new ArrayList<PersonItem>();
			// Collects the run of following rows deeper than the clicked one and stops at the
			// first row at the same or a higher level; e.g. a level-0 row at position 2, level-1
			// rows at 3 and 4 and a level-0 row at 5 removes rows 3 and 4.
			for (int i = position + 1; i < visibleItems.size(); i++) {
				if (itemLevel < visibleItems.get(i).getLevel()) {
					tempItemList.add(visibleItems.get(i));
				} else {
					break;
				}
			}

			visibleItems.removeAll(tempItemList);
			adapter.notifyDataSetChanged();

		} else {
			PersonItem item = visibleItems.get(position);
			item.setExpanded(true);
			// insertAt advances after each insert, so matches keep their allItems order directly
			// below the clicked row; two matches for a row at position 2 land at 3 and 4.
			int insertAt = position + 1;
			for(PersonItem p : allItems){
				Log.e("ddd==", p.getParentId()+"--"+p.getGroupId()+"=="+p.getName());
				// Matches on group id alone, so getGroupId must be non-null for each entry in
				// allItems.
				if(p != item && p.getGroupId().equals(item.getGroupId()))
					visibleItems.add(insertAt++, p);
			} 
			Log.e("222",visibleItems.toString());
			adapter.notifyDataSetChanged();
		}
	}
}
