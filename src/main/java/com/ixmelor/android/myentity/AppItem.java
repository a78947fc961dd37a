/*
 * Holds the shared state of a launchable list entry (title, summary, detail, action, order, badge
 * count and type strings) and leaves launching, view binding and the install check to subclasses.
 * Instances sort ascending by order through compareTo.
 */
package com.ixmelor.android.myentity;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class AppItem implements Comparable  {
	private int badgeCount;
	private int order;
	private String title;
	private String summary;
	private String detail;
	private String action;
	private int sortIndex;
	private String itemType;
	private String appType;

	@Override
	public int compareTo(Object another) {
		// Casts without a check, so comparing with anything that is not an AppItem throws
		// ClassCastException.
		return compareByOrder((AppItem) another);
	}

	public void setSortIndex(int arg0) {
		sortIndex = arg0;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBadgeCount(int count) {
		this.badgeCount = count;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

	/** 所属应用的代码（栏目的 OWNERAPP，存于 detail），没有时为空串 */
	public String getParentAppId() {
		// Goes through getDetail, so for ExternalAppItem, which overrides it to return its company
		// field, this yields that value.
		String owner = getDetail();
		return owner == null ? "" : owner;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public int compareByOrder(AppItem another) {
		// Negative when this order is smaller: order 3 against 7 gives -4, so the lower order
		// sorts first.
		return this.order - another.order;
	}

	public abstract void launch(Context context, Class<?> nextIntent);

	public abstract void bindView(Context context, ImageView imageView,
			TextView textView, int resourceId);

	public abstract boolean isInstalled(Context context);

}
