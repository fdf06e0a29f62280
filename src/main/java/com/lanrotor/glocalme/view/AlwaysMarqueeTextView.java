package com.lanrotor.glocalme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself focused, so a single-line text with
 * ellipsize="marquee" keeps scrolling without taking the focus.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Marquee scrolling only runs while the view reports focus, so returning true keeps it moving
	 * even when another view holds the real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
