package com.ixvolio.hbzydc.view.datepicker;

/** The given items. */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An index out of range gives null. The elements must not be null.
		return index >= 0 && index < items.length ? items[index].toString() : null;
	}
}
