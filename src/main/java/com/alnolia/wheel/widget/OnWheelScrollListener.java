package com.alnolia.wheel.widget;

/**
 * Told when the user starts and ends moving a wheel by touch.
 */
public interface OnWheelScrollListener {

	/**
	 * Comes before the item changes of a drag or tap, at most once per gesture.
	 */
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
