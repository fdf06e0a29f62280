/*
 * Draws a ring gauge: a full circle in the circle colour, then an arc in the ring colour sweeping
 * clockwise from 12 o'clock over the share progress/total, then the label centred over both. The
 * constructor reads the size and colours from XML attributes once and builds three paints.
 * setTotalProgress and setData only store values and invalidate, so onDraw works the share out
 * again on each redraw from whatever was last set.
 */
package com.lanrotor.glocalme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.util.Utils;

/**
 * A ring with a label in its middle. The arc, drawn clockwise from the top in ringColor over a
 * full circle in circleColor, covers progress / total progress (for a package: remaining / total
 * traffic).
 */
public class ProgressView extends View {

	private static final int DEFAULT_CIRCLE_COLOR = 0xFFE5E5E5;

	private static final int DEFAULT_RING_COLOR = 0xFF32C27C;

	private float radius;

	private float strokeWidth;

	private Paint mCirclePaint;

	private Paint mRingPaint;

	private Paint mTextPaint;

	private String text = "";

	private float mProgress;

	private long mTotalProgress;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Any attribute left out of the XML falls back to a 30dp radius, a 4dp stroke and the two
		// default colours; recycle must come after the last read.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);
		radius = typedArray.getDimension(R.styleable.ProgressView_pRadius, Utils.dp2px(context, 30));
		strokeWidth = typedArray.getDimension(R.styleable.ProgressView_strokeWidth, Utils.dp2px(context, 4));
		int circleColor = typedArray.getColor(R.styleable.ProgressView_circleColor, DEFAULT_CIRCLE_COLOR);
		int ringColor = typedArray.getColor(R.styleable.ProgressView_ringColor, DEFAULT_RING_COLOR);
		typedArray.recycle();

		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Style.STROKE);
		mCirclePaint.setStrokeWidth(strokeWidth);
		mCirclePaint.setColor(circleColor);

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setStyle(Style.STROKE);
		mRingPaint.setStrokeWidth(strokeWidth);
		mRingPaint.setColor(ringColor);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(ringColor);
		mTextPaint.setTextAlign(Align.CENTER);
		// The label scales with the ring, e.g. a 60px radius gives 30px text.
		mTextPaint.setTextSize(radius / 2);
	}

	public void setTotalProgress(long totalProgress) {
		mTotalProgress = totalProgress;
		invalidate();
	}

	/**
	 * The progress text must be a number; otherwise this throws and nothing changes.
	 */
	public void setData(String text, String progress) {
		setData(text, Float.valueOf(progress));
	}

	public void setData(String text, float progress) {
		this.text = text;
		mProgress = progress;
		invalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stroke is centred on the radius, so only half of it spills outside; counting a whole
		// stroke on each side leaves a margin, e.g. radius 60px and stroke 8px give 136px plus
		// padding, which resolveSize then fits to the parent's limits.
		int size = Math.round((radius + strokeWidth) * 2);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// The oval is centred in the view's full size, so padding only enlarges the measured size
		// and does not shift the ring.
		RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

		canvas.drawArc(oval, 0, 360, false, mCirclePaint);

		// No total (0) draws no arc; progress beyond the total fills the ring.
		if (mTotalProgress > 0 && mProgress > 0) {
			// mProgress is a float, so this divides in floating point: progress 250 of total 1000
			// gives 0.25, a 90-degree sweep starting at -90 (the top).
			float percent = Math.min(mProgress / mTotalProgress, 1);
			canvas.drawArc(oval, -90, 360 * percent, false, mRingPaint);
		}

		if (text != null) {
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Ascent is negative and descent positive, so this moves the baseline down by half the
			// glyph height, e.g. ascent -28 and descent 7 put the baseline 10.5px below the centre
			// and centre the text vertically.
			canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
	}
}
