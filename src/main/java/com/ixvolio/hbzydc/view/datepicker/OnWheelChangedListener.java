package com.ixvolio.hbzydc.view.datepicker;

/**
 * Called with the old and new item index each time the wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
