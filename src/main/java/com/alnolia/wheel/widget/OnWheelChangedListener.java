package com.alnolia.wheel.widget;

/**
 * Told whenever the current item of a wheel changes, by a drag or by setCurrentItem.
 */
public interface OnWheelChangedListener {

	/**
	 * Called only after the current item really moved, so oldValue and newValue always differ.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
