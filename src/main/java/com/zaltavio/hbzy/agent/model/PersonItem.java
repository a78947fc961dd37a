package com.zaltavio.hbzy.agent.model;

/**
 * 人员树的一项：部门或人员。部门的组是它自己，人员的组是所属部门；level 为所在层级
 */
public class PersonItem {

	private final String parentId;
	private final String groupId;
	private final String name;
	private final int level;
	/**
	 * Fixed at construction: true when the department has employees or sub-departments.
	 */
	private final boolean children;
	/**
	 * Starts false and is the only field that can change.
	 */
	private boolean expanded;

	public PersonItem(String parentId, String groupId, String name, int level, boolean children) {
		this.parentId = parentId;
		this.groupId = groupId;
		this.name = name;
		this.level = level;
		this.children = children;
	}

	public String getParentId() {
		return parentId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public boolean hasChildren() {
		return children;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
