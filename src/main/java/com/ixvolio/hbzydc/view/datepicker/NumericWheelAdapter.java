package com.ixvolio.hbzydc.view.datepicker;

/** The numbers from minValue to maxValue. */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are counted: 1 to 12 gives 12 items. If maxValue is below minValue, the count
		// is zero or negative.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Index 0 is minValue. With 1900 to 2100, index 5 is "1905".
		return index >= 0 && index < getItemsCount() ? Integer.toString(minValue + index) : null;
	}
}
