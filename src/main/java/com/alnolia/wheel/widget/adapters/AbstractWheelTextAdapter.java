package com.alnolia.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that shows each item as one centred line of text.
 */
public abstract class AbstractWheelTextAdapter {

	/** Item text colour */
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	/** Item text size in sp */
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;

	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Sets the item text size in sp.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Text of the item at index; null shows an empty row.
	 */
	public abstract CharSequence getItemText(int index);

	public abstract int getItemsCount();

	/**
	 * Builds (or rebinds convertView as) the TextView of the item at index. An index outside the
	 * items gives an empty row.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view;
		// Any TextView passed back is reused as it is; only a new one gets the gravity, colour and
		// padding below.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			view.setTextColor(DEFAULT_TEXT_COLOR);
			// 6 dp of vertical padding, converted to pixels for the screen density.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
					context.getResources().getDisplayMetrics());
			view.setPadding(0, pad, 0, pad);
		}
		// Set on every bind, so a new text size shows on rows rebound after setTextSize.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		CharSequence text = getItemText(index);
		view.setText(text == null ? "" : text);
		return view;
	}
}
