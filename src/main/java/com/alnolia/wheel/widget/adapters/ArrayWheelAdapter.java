/*
 * Adapts a list to a wheel. The count is the list size, and each index in range yields the item
 * itself if it is a CharSequence, otherwise its toString().
 */
package com.alnolia.wheel.widget.adapters;

import android.content.Context;

import java.util.List;

/**
 * Wheel adapter backed by a list of items.
 */
@SuppressWarnings("unused")
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	// items
	private List<T> items;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		CharSequence itemText = null;

		// An index outside the list returns null. For example, index 3 on a three-item list gives
		// null.
		if (index >= 0 && index < this.items.size()) {
			T item = this.items.get(index);
			itemText = (item instanceof CharSequence) ? (CharSequence) item : item.toString();
		}

		return itemText;
	}

	@Override
	public int getItemsCount() {
		return this.items.size();
	}

}
