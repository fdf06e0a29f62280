package com.lanrotor.glocalme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrotor.glocalme.util.Utils;

/**
 * The A-Z index bar at the right of the country list. Touching or sliding over it reports the
 * letter under the finger once per change, shows it in the text view given by setTextView and
 * hides that view again on release. Type 2 puts "#" on top for the pinned rows of the package
 * list.
 */
public class RightSideLetterBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private static final String[] LETTERS_WITH_SHARP = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private static final int TEXT_COLOR = 0xFF666666;

	private static final int TOUCHED_BG_COLOR = 0x22000000;

	private String[] letters = LETTERS;

	/**
	 * -1 while nothing is touched.
	 */
	private int choose = -1;

	private Paint paint;

	private TextView mTextView;

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public RightSideLetterBar(Context context) {
		super(context);
		init();
	}

	public RightSideLetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RightSideLetterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(Utils.sp2px(getContext(), 12));
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	/**
	 * 2 shows "#" before A-Z; any other value shows A-Z only.
	 */
	public void setType(int type) {
		letters = type == 2 ? LETTERS_WITH_SHARP : LETTERS;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal slice of the height, and the bottom of its slice is its
		// baseline.
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.BLACK : TEXT_COLOR);
			paint.setFakeBoldText(i == choose);
			// Each letter is centred on its own, since glyph widths differ.
			float x = width / 2f - paint.measureText(letters[i]) / 2;
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// The letter index is the touch's share of the bar's height.
		final int c = (int) (event.getY() / getHeight() * letters.length);

		// Release or cancel clears the highlight and hides the popup letter, wherever the finger
		// was.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			return true;
		}

		setBackgroundColor(TOUCHED_BG_COLOR);
		// Only a change to a letter inside the bar is reported. Sliding within one slice, or far
		// enough past either end, fires nothing and keeps the last choice. For example, with 27
		// letters on 540 px, y = 100 gives 5, which is "E".
		if (c != choose && c >= 0 && c < letters.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			if (mTextView != null) {
				mTextView.setText(letters[c]);
				mTextView.setVisibility(View.VISIBLE);
			}
			choose = c;
			invalidate();
		}
		// Every event is consumed so the bar keeps getting the moves and the release of the
		// gesture.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
