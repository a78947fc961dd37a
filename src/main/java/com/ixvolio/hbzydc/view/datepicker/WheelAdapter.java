package com.ixvolio.hbzydc.view.datepicker;

/** The items a WheelView shows. */
public interface WheelAdapter {
	/**
	 * Both adapters here return null from getItem for any index outside 0 to getItemsCount() - 1.
	 */
	int getItemsCount();

	String getItem(int index);
}
