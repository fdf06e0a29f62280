/*
 * Draws a horizontal progress bar with four circle markers at 20%, 40%, 60% and 80% of the width,
 * each drawn green once progress reaches it, and a face bitmap riding at the current progress
 * position. moveNextPoint advances progress in 80 ms steps until the next marker and then calls
 * its listener. showUpTextAndAnimation shows text above the face that fades in and out and calls
 * its listener when the fade ends, or after 100 ms when there is no text. reset, which init also
 * calls, restores a max of 1000, zero progress and the first face.
 */
package com.lanrotor.glocalme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.util.DensityUtil;

public class CyclePointProgressBar extends ProgressBar {

	public static final int POINT_3 = 3;
	public static final int POINT_4 = 4;
	/**
	 * Index of the last marker reached, 0 before any; the step task raises it by one each time it
	 * reaches a marker.
	 */
	private int mCurrentPoint;
	private Paint mPaint;
	private Paint mCharacterPaint;

	private String mFaceText;
	private Rect rect = new Rect();

	private Bitmap mFaceBitmap1;
	private Bitmap mCycleBitmap;
	private Bitmap mCycleGreenBitmap;

	private Bitmap mCurrentFaceBitmap;

	private Transformation mTransformation;
	/**
	 * Never attached to the view: onDraw pulls its alpha by calling getTransformation itself.
	 */
	private Animation mFadeOut;

	public CyclePointProgressBar(Context context) {
		super(context);
		init();
	}

	public CyclePointProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CyclePointProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mFaceBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.upgrade_face_1);
		mCycleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.upgrade_progress_cycle);
		mCycleGreenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.upgrade_progress_cycle_green);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		initAlphaAnimation();
		reset();
	}

	private void initAlphaAnimation() {
		mCharacterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCharacterPaint.setColor(Color.BLACK);
		mCharacterPaint.setTextSize(DensityUtil.sp2px(getContext(), 14));
		mTransformation = new Transformation();
		Animation alphaIn = new AlphaAnimation(0.0f, 1.0f);
		alphaIn.setInterpolator(new DecelerateInterpolator());
		alphaIn.setDuration(500);
		Animation alphaOut = new AlphaAnimation(1.0f, 0.0f);
		alphaOut.setInterpolator(new AccelerateInterpolator());
		// The fade-out begins when the 500 ms fade-in ends, so the text goes from appearing to
		// gone in 2000 ms.
		alphaOut.setStartOffset(500);
		alphaOut.setDuration(1500);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaIn);
		animationSet.addAnimation(alphaOut);
		mFadeOut = animationSet;
	}

	/**
	 * currentPoint overrides the stored marker index, and any pending step is cancelled before a
	 * new run starts 80 ms later.
	 */
	public void moveNextPoint(final int currentPoint, OnClickListener listener) {
		mCurrentPoint = currentPoint;
		mCompleteListener = listener;
		removeCallbacks(mMoveRunnable);
		postDelayed(mMoveRunnable, 80);
	}
	
	private OnClickListener mCompleteListener;

	private Runnable mMoveRunnable = new Runnable() {
		@Override
		public void run() {
			int currentPoint = mCurrentPoint + 1;
			boolean complete = false;
			// Each step adds 0.6/80 of max, i.e. 7 of 1000 after truncating 7.5, and each marker
			// sits at 20% of max, so going from marker 0 to marker 1 takes 29 steps: 196 is still
			// short of 200, and 203 is clamped to 200.
			int progress = getProgress() + (int) (getMax() * 0.6f / 80);
			if (progress >= getMax() * 0.2f * currentPoint) {
				complete = true;
				progress = (int) (getMax() * 0.2f * currentPoint);
			}
			setProgress(progress);
			postInvalidate();
			if (complete) {
				if (mCompleteListener != null) {
					mCompleteListener.onClick(CyclePointProgressBar.this);
				}
				// Advanced only on completion, so a later moveNextPoint(getCurrentPoint(), ...)
				// heads for the following marker.
				mCurrentPoint++;
				removeCallbacks(this);
			} else {
				postDelayed(this, 80);
			}
		}
	};

	public int getCurrentPoint() {
		return mCurrentPoint;
	}
	
	/**
	 * A resource id of 0 is ignored; otherwise the face is decoded anew on every call.
	 */
	public void updateCurrentFace (int drawable){
		if (drawable != 0) {
			mCurrentFaceBitmap = BitmapFactory.decodeResource(getResources(), drawable);
			postInvalidate();
		}
	}
	
	public void showUpTextAndAnimation(String text, final OnClickListener listener) {
		mFaceText = text;
		// With no text there is nothing to fade, but the listener still fires after 100 ms.
		if (TextUtils.isEmpty(text)) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listener != null){
						listener.onClick(CyclePointProgressBar.this);
					}
				}
			}, 100);
		} else {
			// Each call replaces the listener, so only the latest caller is notified when the fade
			// ends.
			mFadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (listener != null) {
						listener.onClick(CyclePointProgressBar.this);
					}
				}
			});
			mFadeOut.start();
			// Sampling once right after start fixes the start time and lets hasStarted report
			// true, which onDraw requires before it draws the text.
			mFadeOut.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
			postInvalidate();
		}
	}

	public void reset() {
		removeCallbacks(mMoveRunnable);
		mCurrentFaceBitmap = mFaceBitmap1;
		mCurrentPoint = 0;
		setProgress(0);
		// A max of 1000 gives each marker 200 units of progress.
		setMax(1000);
		mFaceText = null;
		mFadeOut.cancel();
		mFadeOut.reset();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float progress = (getProgress() * 1.0f / getMax());
		for (int i = 1; i <= 4; i++) {
			Bitmap cycleBitmap;
			if (progress >= i * 0.2f) {
				cycleBitmap = mCycleGreenBitmap;
			} else {
				cycleBitmap = mCycleBitmap;
			}
			// Centres the bitmap vertically within the padded area; for example, a height of 100,
			// a bitmap of 40 and padding of 10 on top and 0 at the bottom give (100 - 40 + 10) / 2
			// = 35.
			float top = (getMeasuredHeight() - cycleBitmap.getHeight() + getPaddingTop() - getPaddingBottom()) / 2.0f;
			// Marker i is centred on i * 20% of the width, so on a 500 px view marker 2 is centred
			// at x = 200.
			canvas.drawBitmap(cycleBitmap, getMeasuredWidth() * (i * 0.2f) - (cycleBitmap.getWidth() * 0.5f), top, mPaint);
		}
		if (mCurrentFaceBitmap == null){
			mCurrentFaceBitmap = mFaceBitmap1;
		}
		float border = mCurrentFaceBitmap.getWidth() / 2.0F;
		float faceY = (getMeasuredHeight() - mCurrentFaceBitmap.getHeight() + getPaddingTop() - getPaddingBottom()) / 2.0F;
		float faceX = getMeasuredWidth() * progress;
		// Keeps the face centre at least half the face width from both edges, so at progress 0 the
		// face sits fully inside the view rather than half outside it.
		if (faceX < border) {
			faceX = border;
		}
		
		else if (faceX > getMeasuredWidth() -(mCurrentFaceBitmap.getWidth() / 2)) {
			faceX = getMeasuredWidth() -(mCurrentFaceBitmap.getWidth() / 2);
		}
		canvas.drawBitmap(mCurrentFaceBitmap, faceX - (mCurrentFaceBitmap.getWidth() / 2.0f), faceY, mPaint);
		// Text is drawn only while the fade runs, and invalidate then requests the next frame,
		// which is what advances the fade since the animation is not attached to the view.
		if (mFadeOut.hasStarted() && !mFadeOut.hasEnded()) {
			mFadeOut.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
			mCharacterPaint.setAlpha((int) (255 * mTransformation.getAlpha()));
			if (!TextUtils.isEmpty(mFaceText)) {
				mCharacterPaint.getTextBounds(mFaceText, 0, mFaceText.length(), rect);
				// Centres the text over the face but clamps it to 0 on the left, and to 3 px short
				// of the right edge when its right half would overflow.
				float x = faceX - (rect.width() / 2);
				if (x < 0) {
					x = 0;
				} else {
					if (faceX + rect.width() / 2 > getMeasuredWidth()) {
						x = getMeasuredWidth() - rect.width() - 3;
					}
				}

				// The baseline sits 0.7 text heights above the top of the face.
				canvas.drawText(mFaceText, x, faceY - rect.height() * 0.7f, mCharacterPaint);

			}

			invalidate();
		} else {
			mCharacterPaint.setAlpha(255);
		}
	}

}
