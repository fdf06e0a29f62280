/*
 * Draws a drawable with a colored bar sweeping across it. onDraw paints the drawable into an
 * offscreen bitmap and draws a 10 dp wide tilted bar over it with SRC_ATOP, so the bar shows only
 * where the drawable has pixels. It then calls twinkle, which posts one step that moves the bar 5
 * px and invalidates. With no drawable nothing is drawn and no step is posted.
 */
package com.lanrotor.glocalme.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.util.Utils;

public class TwinkleView extends View {
	
	private static final int TWINKLE_COLOR = 0xFF32C27C;
	
	/**
	 * Read from the bg_drawable attribute; when set, its intrinsic size is both the view's
	 * measured size and its drawing area.
	 */
	private Drawable mDrawable;
	
	private Paint mPaint;
	
	private Rect mDrawableRect;
	
	private Runnable mTwinkleRunnable;
	
	private float twinkleWidth;
	
	/**
	 * Left edge of the bar in the rotated canvas coordinates; it wraps to 0 past the view width.
	 */
	private int twinkleX;
	
	private int direction;
	
	public TwinkleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
		
		mDrawable = typedArray.getDrawable(R.styleable.CustomView_bg_drawable);
		
		typedArray.recycle();
		
		init();
	}
	
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(TWINKLE_COLOR);
		mPaint.setStyle(Style.FILL);
		
		if (mDrawable != null) {
			int w = mDrawable.getIntrinsicWidth();
			int h = mDrawable.getIntrinsicHeight();
			
			mDrawableRect = new Rect();
			mDrawableRect.left = 0;
			mDrawableRect.top = 0;
			mDrawableRect.right = w;
			mDrawableRect.bottom = h;
		}
		
		twinkleWidth = Utils.dp2px(getContext(), 10);
		
		direction = 1;//direction > 0 向右移动
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (mDrawable != null) {
			int w = mDrawable.getIntrinsicWidth();
			int h = mDrawable.getIntrinsicHeight();
			// The drawable's intrinsic size replaces whatever the parent's spec allowed.
			setMeasuredDimension(w, h);
		}
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		
		int height =getHeight();
		
		if (mDrawable != null) {
			Bitmap mBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(mBitmap);
			mDrawable.setBounds(mDrawableRect);
			mDrawable.draw(tempCanvas);
			
			tempCanvas.save();
			
			// Rotating 10° about the top-left corner tilts the bar, which spans from −2·height to
			// height, taller than the view.
			tempCanvas.rotate(10);
			// SRC_ATOP keeps the bitmap's alpha, so the bar appears only over pixels the drawable
			// painted.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			tempCanvas.drawRect(twinkleX, -2 * height, twinkleX + twinkleWidth, height, mPaint);
			
			tempCanvas.restore();
			
			canvas.drawBitmap(mBitmap,0, 0, null);
			
			twinkle(width);
		}
		
	}
	
	private void twinkle(final int width) {
		
		if (mTwinkleRunnable == null) {
			mTwinkleRunnable = new Runnable() {
				
				@Override
				public void run() {
					mTwinkleRunnable = null;
					twinkleX = twinkleX + 5 * direction;
					// Example: with width 200 the bar moves 0, 5, …, 200; the next step gives 205,
					// which resets it to 0.
					if (twinkleX > width) twinkleX = 0;
					postInvalidate();
				}
			};
			
			// One step is pending at a time: each run invalidates, and the draw after it posts the
			// next after 3 ms. The loop never stops, and no removal exists on detach.
			postDelayed(mTwinkleRunnable, 3);
		}
	}
}
