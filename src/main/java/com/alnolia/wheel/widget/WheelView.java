package com.alnolia.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.alnolia.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows visibleItems rows of the adapter with the current item in the middle row
 * (between two lines). Dragging by one row height moves the current item by one; tapping a row
 * above or below the middle brings it to the middle. A cyclic wheel wraps around its ends, a
 * plain one stops at them.
 */
public class WheelView extends LinearLayout {

	/** Rows shown when setVisibleItems is never called */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Alpha of the rows around the current one */
	private static final float OUTER_ITEM_ALPHA = 0.4f;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private boolean isScrollingPerformed;
	private float downY;
	private float lastTouchY;
	/**
	 * A move shorter than this from the down point is no drag; lifting then counts as a tap.
	 */
	private final int touchSlop;
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(2);
	}

	/**
	 * Shows the adapter's items; the current item index is kept as it is.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		updateItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		updateItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		updateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item (wrapped when cyclic, else held within the items) and tells the
	 * changing listeners if it changed.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (isCyclic) {
			// Java's % keeps the dividend's sign, hence the added count: -1 of 10 items gives 9.
			index = (index % count + count) % count;
		} else {
			// Plain wheel: 12 of 10 items becomes 9, and -3 becomes 0.
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		// Set before the rebind and the listeners so both see the new index.
		currentItem = index;
		updateItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Rebinds the rows: row visibleItems / 2 shows the current item, the others its neighbours
	 * (empty beyond the ends of a plain wheel).
	 */
	private void updateItems() {
		if (viewAdapter == null) {
			removeAllViews();
			return;
		}
		while (getChildCount() > visibleItems) {
			removeViewAt(getChildCount() - 1);
		}
		int count = viewAdapter.getItemsCount();
		// Current 3 with 5 rows shows items 1 to 5; on a plain wheel, indexes past the ends give
		// empty rows.
		int first = currentItem - visibleItems / 2;
		for (int i = 0; i < visibleItems; i++) {
			int index = first + i;
			// count > 0 keeps % from dividing by zero.
			if (isCyclic && count > 0) {
				index = (index % count + count) % count;
			}
			View convertView = i < getChildCount() ? getChildAt(i) : null;
			View child = viewAdapter.getItem(index, convertView, this);
			// Only a new view replaces the row; a reused convertView stays in place.
			if (child != convertView) {
				if (convertView != null) {
					removeViewAt(i);
				}
				addView(child, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			child.setAlpha(i == visibleItems / 2 ? 1f : OUTER_ITEM_ALPHA);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the lines lie over the middle row.
		if (getChildCount() > visibleItems / 2) {
			View center = getChildAt(visibleItems / 2);
			canvas.drawLine(0, center.getTop(), getWidth(), center.getTop(), linePaint);
			canvas.drawLine(0, center.getBottom(), getWidth(), center.getBottom(), linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A false return on the down event means the rest of the gesture never arrives here.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0 || getChildCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastTouchY = downY;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed && Math.abs(event.getY() - downY) < touchSlop) {
				break;
			}
			startScrolling();
			int itemHeight = getItemHeight();
			// Whole rows, truncated toward zero: with 60 px rows, a 130 px move gives 2 steps and
			// keeps 10 px for later.
			int steps = (int) ((event.getY() - lastTouchY) / itemHeight);
			if (steps != 0) {
				lastTouchY += steps * itemHeight;
				// dragging down brings the earlier items into the middle
				setCurrentItem(currentItem - steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isScrollingPerformed) {
				// Tapping row 4 of 5 gives offset 2; a tap outside all rows gives 0.
				int offset = 0;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
						offset = i - visibleItems / 2;
					}
				}
				if (offset != 0) {
					startScrolling();
					setCurrentItem(currentItem + offset);
				}
			}
			finishScrolling();
			break;
		case MotionEvent.ACTION_CANCEL:
			finishScrolling();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Every row is taken to be as tall as the first; the floor of 1 avoids dividing by zero in a
	 * drag.
	 */
	private int getItemHeight() {
		View child = getChildAt(0);
		if (child.getHeight() > 0) {
			return child.getHeight();
		}
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(1, child.getMeasuredHeight());
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
