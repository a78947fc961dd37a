/*
 * Holds three lists of association items and builds filled-in copies of the selection list. Each
 * item is copied, and the copy's title, selectrows and linkagetable have their placeholders
 * replaced with the given caption, selection and change object. The stored items are never
 * altered, because only the copies' fields are reassigned.
 */
package com.ixvolio.hbzydc.data;

import com.ixmelor.android.util.StringUtils;

import java.util.ArrayList;

/**
 * 主要是保存联想模块中的所有数据(header标题数据、满条数据、分条数据)
 */
public class AllThinkData {

	public ArrayList<ThinkData> titleEntersets;
	public ArrayList<ThinkData> totalEntersets;
	public ArrayList<ThinkData> selectEntersets;
	
	public ArrayList<ThinkData> fillThinkDataParams(String objSelect, String objCaption, String objChange) {
		if(selectEntersets != null && selectEntersets.size() > 0) {
			ArrayList<ThinkData> array = new ArrayList<ThinkData>(selectEntersets.size());
			for(ThinkData data : selectEntersets) {
				ThinkData copy = data.copy();
				// The loop breaks here rather than skipping, so when objChange is empty every item
				// after the first change-object item is dropped as well.
				if(ViewType.CHANGE_OBJ.getValue().equals(copy.viewtype) && !StringUtils.hasText(objChange)) {
					// 没有切换对象时不再添加后续的联想项
					break;
				}
				String title = copy.title;
				if(StringUtils.hasText(objCaption))
					copy.title = title.replace("${objCaption}", objCaption);
				String selectrow = copy.selectrows;
				if(StringUtils.hasText(objSelect))
					copy.selectrows = selectrow.replace("${objSelect}", objSelect);
				String linkagetable1 = copy.linkagetable;
				if(StringUtils.hasText(objChange))
					copy.linkagetable = linkagetable1.replace("${objChange}", objChange);
				array.add(copy);
			}
			return array;
		}
		// Returns null, not an empty list, when selectEntersets is null or empty.
		return null;
	}

	@Override
	public String toString() {
		return "AllThinkData{" +
				"titleEntersets=" + titleEntersets +
				", totalEntersets=" + totalEntersets +
				", selectEntersets=" + selectEntersets +
				'}';
	}
}
