package com.zaltavio.hbzy.agent.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 由下一环节的部门人员（approveOrgs：orgName、nodeId/orgId，人员 emps，下级部门 dataList/childrens）建人员树，
 * 逐层排列：先是这一层的部门，再是各部门的人员和下级部门
 */
public class PersonTreeBuilder {

	public static List<PersonItem> build(String parentId, int level, JSONArray orgs) {
		List<PersonItem> items = new ArrayList<PersonItem>();
		List<PersonItem> below = new ArrayList<PersonItem>();
		for (int i = 0; orgs != null && i < orgs.length(); i++) {
			JSONObject org = orgs.optJSONObject(i);
			// nodeId wins; orgId is read only when nodeId is absent.
			String key = org.optString("nodeId", org.optString("orgId"));
			JSONArray emps = org.optJSONArray("emps");
			// dataList is taken whenever that key exists, even if it is not an array; childrens
			// only when dataList is absent.
			JSONArray subOrgs = org.has("dataList") ? org.optJSONArray("dataList") : org.optJSONArray("childrens");
			items.add(new PersonItem(parentId, key, org.optString("orgName"), level,
					(emps != null && emps.length() > 0) || (subOrgs != null && subOrgs.length() > 0)));
			for (int j = 0; emps != null && j < emps.length(); j++) {
				// Employees get their department as both parent and group, one level deeper.
				below.add(new PersonItem(key, key, emps.optJSONObject(j).optString("empName"), level + 1, false));
			}
			// Sub-departments go one level deeper, after this department's employees.
			below.addAll(build(key, level + 1, subOrgs));
		}
		// This level's departments come first, e.g. A and B give A, B, A's people, A's subtree,
		// B's people, B's subtree.
		items.addAll(below);
		return items;
	}
}
