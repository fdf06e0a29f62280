/*
 * Draws a circular gauge: a dashed outer ring, a thin ring, a progress arc over a background
 * track, a dashed inner ring, and three texts inside (title, large content, tips). Ring radii,
 * text sizes and paints come from radius in initAttrs, which the one-argument constructor calls
 * and every onMeasure calls again, so a radius read from XML takes effect at measure time.
 * setProgress and setData change state and request a redraw. onDraw draws the rings through an
 * offscreen bitmap and then the text; when the tips are wider than their chord it posts slideText
 * steps that scroll them until the view is detached.
 */
package com.lanrotor.glocalme.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.util.Utils;

public class PackageCircleView extends View {

	/**
	 * Fallback radius in pixels, used when the view is built in code or the XML attribute is
	 * absent; measuring asks for 2*radius plus padding.
	 */
	private static final float DEFUALT_RADIUS = 100;
	
	private static final int RING_COLOR = 0xAA4BFF7A;
	
	private static final int TITLE_COLOR = 0xFFD1D2D3;
	
	private static final int CONTENT_COLOR = 0xFFFFFFFF;
	
	private static final int TIPS_COLOR = 0xFF9BA9BB;
	
	private static final int DASH_COLOR = 0xFF17322E;
	
	/**
	 * Number of dash periods around the outer dashed ring; initAttrs divides that ring's
	 * circumference by it to get one period.
	 */
	private static final int DASH_NUM = 400;
	
	/**
	 * Number of dash periods around the inner dashed ring, used the same way in initAttrs.
	 */
	private static final int INNER_DASH_NUM = 100;
	
	private static final int INNER_BG_COLOR = 0xAA2F343B;
	
	/**
	 * A full circle (1) until setProgress sets another fraction.
	 */
	private static final float DEFUALT_PERCENT = 1;
	
	private static final int SPACE_RADIUS = 10;
	
	private static final int STROKE_WIDTH = 5;
	
	private Paint mTitlePaint;
	
	private Paint mContentPaint;
	
	private Paint mTipsPaint;
	
	private float outerDashRadius;
	
	private Paint mOuterDashCirclePaint;
	
	private float outerRingRadius;
	
	private Paint mOuterRingPaint;
	
	private float innerProgressRadius;
	
	private Paint mInnerProgressPaint;
	
	private Paint mInnerBgPaint;
	
	private float innerRingRadius;
	
	private Paint mInnerRingPaint;
	
	private float radius;
	
	/**
	 * Fraction of the circle covered by the progress arc, mProgress / mTotalProgress; at or below
	 * 0 no arc is drawn.
	 */
	private float percent;
	
	private String title;
	
	private String content;
	
	private String tips;
	
	/**
	 * Width of the inner ring's horizontal chord at three quarters of its radius below the center,
	 * where the tips baseline sits; wider tips are scrolled.
	 */
	private float tipsMaxWidth;
	
	/**
	 * Pixels the clipped tips text is shifted left; each slideText step adds 1, and it resets to 0
	 * once it passes the text width.
	 */
	private float tipsLeftOffset;
	
	/**
	 * The one pending scroll step, or null when none is posted; while it is non-null no other step
	 * is posted.
	 */
	private Runnable mTextSlideRunnable;
	
	private float mProgress;
	
	/**
	 * Divisor for setProgress; it starts at 0, so setTotalProgress should be called before
	 * setProgress.
	 */
	private float mTotalProgress;
	
	public PackageCircleView(Context context) {
		super(context);
		
		radius = DEFUALT_RADIUS;
		percent = DEFUALT_PERCENT;
		title = "";
		content = "";
		tips = "";
		
		initAttrs();
	}
	
	public PackageCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
		
		radius = typedArray.getDimension(R.styleable.CustomView_radius, DEFUALT_RADIUS);
		
		percent = typedArray.getFloat(R.styleable.CustomView_percent, DEFUALT_PERCENT);
		
		typedArray.recycle();
		
		// This constructor sets fixed default texts and builds no paints; they come from initAttrs
		// in the first onMeasure, which runs before any onDraw.
		title = "剩余/M";
		
		content = "310";
		
		tips = "72天后过期";
	}
	
	/**
	 * Recomputes every derived size and replaces all paints; it must run before onDraw, which
	 * reads them without null checks.
	 */
	private void initAttrs() {
		
		// Each ring is inset from the one outside it: dash = radius-2dp, ring = dash-7dp, progress
		// = ring-7dp, inner = progress-7dp.
		outerDashRadius = radius - Utils.dp2px(getContext(), 2);
		
		outerRingRadius = outerDashRadius - Utils.dp2px(getContext(), 7);

		innerProgressRadius = outerRingRadius - Utils.dp2px(getContext(), 7);
		
		innerRingRadius = innerProgressRadius - Utils.dp2px(getContext(), 7);
		
		// The tips baseline is 3r/4 below the center, so the half chord there is sqrt(r² − 9r²/16)
		// = r·sqrt(7)/4 and the full chord is r·sqrt(7)/2; for r = 80 px that is about 105.8 px.
		tipsMaxWidth = (float) (Math.sqrt(7) / 2 * innerRingRadius);
		
		mTitlePaint = new Paint();
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setStyle(Style.FILL);
		mTitlePaint.setColor(TITLE_COLOR);
		mTitlePaint.setTextSize(Utils.sp2px(getContext(), 15));
		
		mContentPaint = new Paint();
		mContentPaint.setAntiAlias(true);
		mContentPaint.setStyle(Style.FILL);
		mContentPaint.setColor(CONTENT_COLOR);
		mContentPaint.setTextAlign(Align.CENTER);
		// Content text size scales with radius (a third of it, passed through Utils), so the large
		// number grows with the gauge.
		mContentPaint.setTextSize(Utils.dp2sp2px(getContext(), radius/3));
		
		mTipsPaint = new Paint();
		mTipsPaint.setAntiAlias(true);
		mTipsPaint.setStyle(Style.FILL);
		mTipsPaint.setColor(TIPS_COLOR);
		mTipsPaint.setTextSize(Utils.sp2px(getContext(), 15));
		
		//绘图初始化
		mOuterDashCirclePaint = new Paint();
		mOuterDashCirclePaint.setAntiAlias(true);
		mOuterDashCirclePaint.setStyle(Style.STROKE);
		mOuterDashCirclePaint.setStrokeWidth(Utils.dp2px(getContext(), STROKE_WIDTH));
		mOuterDashCirclePaint.setColor(DASH_COLOR);
		// One dash period is the circumference at outerDashRadius plus stroke width, split 400
		// ways; at 1 px per dp with outerDashRadius 98 px that is 2π·103/400 ≈ 1.62 px, so a 1 px
		// dash and a 0.62 px gap.
		float interval = (float) (Math.PI * 2 * (outerDashRadius + Utils.dp2px(getContext(), STROKE_WIDTH)) / DASH_NUM);
		mOuterDashCirclePaint.setPathEffect(new DashPathEffect(new float[]{Utils.dp2px(getContext(), 1), interval - Utils.dp2px(getContext(), 1)}, 0));
		
		mOuterRingPaint = new Paint();
		mOuterRingPaint.setAntiAlias(true);
		mOuterRingPaint.setStyle(Style.STROKE);
		mOuterRingPaint.setStrokeWidth(Utils.dp2px(getContext(), 1));
		mOuterRingPaint.setColor(RING_COLOR);
		
		mInnerProgressPaint = new Paint();
		mInnerProgressPaint.setAntiAlias(true);
		mInnerProgressPaint.setStyle(Style.STROKE);
		mInnerProgressPaint.setStrokeWidth(Utils.dp2px(getContext(), STROKE_WIDTH));
		mInnerProgressPaint.setColor(RING_COLOR);
		
		mInnerBgPaint = new Paint();
		mInnerBgPaint.setAntiAlias(true);
		mInnerBgPaint.setStyle(Style.STROKE);
		mInnerBgPaint.setStrokeWidth(Utils.dp2px(getContext(), STROKE_WIDTH));
		mInnerBgPaint.setColor(INNER_BG_COLOR);
		
 		mInnerRingPaint = new Paint();
 		mInnerRingPaint.setAntiAlias(true);
 		mInnerRingPaint.setStyle(Style.STROKE);
 		mInnerRingPaint.setColor(DASH_COLOR);
 		float mInnerDashInterval = (float) (Math.PI * 2 * (innerRingRadius + Utils.dp2px(getContext(), STROKE_WIDTH)) / INNER_DASH_NUM);
 		// The pattern is reversed here: a long dash of one period minus 2 dp, then a 2 dp gap, so
 		// the inner ring shows as segments with short breaks.
 		mInnerRingPaint.setPathEffect(new DashPathEffect(new float[]{mInnerDashInterval - Utils.dp2px(getContext(), 2), Utils.dp2px(getContext(), 2)}, 0));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = measureWidth(widthMeasureSpec);
		
		int height = measurHeight(heightMeasureSpec);
		
		setMeasuredDimension(width, height);
		
		// Rebuilding after measuring picks up a radius set from XML; the measured size is not
		// used, so a view laid out larger than 2*radius keeps its rings at radius.
		initAttrs();
	}
	
	private int measureWidth(int widthMeasureSpec) {
		
		int result;
		
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		
		int mode = View.MeasureSpec.getMode(widthMeasureSpec);
		
		// EXACTLY takes the parent's size as is; otherwise the wanted size is the diameter plus
		// horizontal padding, capped under AT_MOST. Example: radius 100, padding 10 on each side
		// and AT_MOST 150 give min(220, 150) = 150.
		if (mode == View.MeasureSpec.EXACTLY) {
			result = width;
		} else {
			result = Math.round(radius * 2) + getPaddingLeft() + getPaddingRight();
			if (mode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, width);
			}
		}
		return result;
	}
	
	private int measurHeight(int heightMeasureSpec) {
		
		int result;
		
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		
		int mode = View.MeasureSpec.getMode(heightMeasureSpec);
		
		// Same rule as measureWidth, with vertical padding.
		if (mode == View.MeasureSpec.EXACTLY) {
			result = height;
		} else {
			result = Math.round(radius * 2) + getPaddingTop() + getPaddingBottom();
			if (mode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, height);
			}
		}
		return result;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		
		int centerX = width / 2;
		int centerY = height / 2;
		
		Rect bounds = new Rect();
		
		// The rings go to a fresh full-size ARGB bitmap on every frame, which is then drawn onto
		// the view canvas at 0,0 in one call.
		Bitmap mBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(mBitmap);
		
		// All circles are centered on the view's center, so padding does not shift them.
		tempCanvas.drawArc(new RectF(centerX - outerDashRadius, centerY - outerDashRadius, centerX + outerDashRadius, centerY + outerDashRadius), 0, 360, false, mOuterDashCirclePaint);
		tempCanvas.drawCircle(centerX, centerY, outerRingRadius, mOuterRingPaint);
		
		// The full-circle track is drawn first so that the progress arc, with the same radius and
		// stroke, covers it.
		tempCanvas.drawArc(new RectF(centerX - innerProgressRadius, centerY - innerProgressRadius, centerX + innerProgressRadius, centerY + innerProgressRadius), 0, 360, false, mInnerBgPaint);
		//当百分比不大于0.25时，进度条设置为橙色
		if (percent > 0 && percent <= 0.25) {
			mInnerProgressPaint.setColor(0xFFFEAA31);
		} else {
			mInnerProgressPaint.setColor(RING_COLOR);
		}
		// The sweep is negative, so from the top the arc runs counterclockwise; percent 0.5 gives
		// −180°, the left half.
		if (percent > 0) {
			//逆时针开始偏移90度，表示百分比以圆顶到圆顶整个圆的百分比
			tempCanvas.drawArc(new RectF(centerX - innerProgressRadius, centerY - innerProgressRadius, centerX + innerProgressRadius, centerY + innerProgressRadius), -90, -360*percent, false, mInnerProgressPaint);
		}
		
		tempCanvas.drawArc(new RectF(centerX - innerRingRadius, centerY - innerRingRadius, centerX + innerRingRadius, centerY + innerRingRadius), 0, 360, false, mInnerRingPaint);
		
		canvas.drawBitmap(mBitmap, 0, 0, null);
		
		// The title is centered by its measured width and placed half the inner radius above the
		// center; it must not be null, since length() is called on it.
		mTitlePaint.getTextBounds(title, 0, title.length(), bounds);
		canvas.drawText(title, centerX - bounds.width()/2, centerY - innerRingRadius/2, mTitlePaint);
		mContentPaint.getTextBounds(content, 0, content.length(), bounds);
		// The paint centers the content horizontally, and adding half its bounds height centers it
		// roughly on centerY.
		canvas.drawText(content, centerX, centerY + bounds.height()/2, mContentPaint);
		
		// bounds still holds the content text's bounds, so the line is as wide as the content and
		// sits 10 dp below its baseline; the translate moves bounds.left and bounds.right to the
		// content's left edge.
		if (!TextUtils.isEmpty(tips)) {
			canvas.save();
			canvas.translate(centerX - bounds.width()/2, 0);
			canvas.drawLine(bounds.left, centerY + bounds.height()/2 + Utils.dp2px(getContext(), 10), 
					bounds.right, centerY + bounds.height()/2 + Utils.dp2px(getContext(), 10), mTipsPaint);
			canvas.restore();
		}
		
		// bounds is reused, now for the tips text.
		mTipsPaint.getTextBounds(tips, 0, tips.length(), bounds);
		int mTipsWidth = bounds.width();
		// Tips wider than the chord are clipped to it and scrolled left by tipsLeftOffset. The draw
		// after each step schedules the next one, which makes an endless animation loop.
		if (mTipsWidth > tipsMaxWidth) {
			canvas.save();
			int left = (int) (centerX - tipsMaxWidth/2);
			// The clip box ends half a text height below the tips baseline and is 1.5 text heights
			// tall; the text baseline inside it is top + height.
			int bottom = (int) (centerY + innerRingRadius * 3 / 4 + bounds.height() / 2);
			int top = bottom - bounds.height() * 3 / 2;
			int right = (int) (left + tipsMaxWidth);
			canvas.clipRect(left, top, right, bottom);
			// Subtracting tipsLeftOffset moves the text left one pixel per step; whatever falls
			// outside the clip is hidden.
			canvas.drawText(tips, left - tipsLeftOffset, top + bounds.height(), mTipsPaint);
			canvas.restore();
			
			slideText(left, top, right, bottom, mTipsWidth);
		} else {
			// Short tips are centered by width, with the baseline 3/4 of the inner radius below
			// the center.
			canvas.drawText(tips, centerX - bounds.width()/2, centerY + innerRingRadius * 3 / 4, mTipsPaint);
		}
		
	}
	
	public void setTotalProgress(float totalProgress) {
		this.mTotalProgress = totalProgress;
	}
	
	/**
	 * No argument may be null, since onDraw calls length() on all three; postInvalidate allows
	 * calls from any thread.
	 */
	public void setData(String title, String content, String tips) {
		this.title = title;
		this.content = content;
		this.tips = tips;
		postInvalidate();
	}
	
	public void setProgress(float progress) {
		this.mProgress = progress;
		// This is float division, so with mTotalProgress still 0 it does not throw; it gives
		// infinity, or NaN for 0/0, and NaN fails percent > 0, so no arc is drawn.
		percent = mProgress / mTotalProgress;
		this.postInvalidate();
	}
	
	/**
	 * Posts one scroll step 50 ms later when none is pending; the clip bounds and text width are
	 * captured from the draw that called it.
	 */
	private void slideText(final int left, final int top, final int right, final int bottom, final int width) {
		if (mTextSlideRunnable == null) {
			mTextSlideRunnable = new Runnable() {
				
				@Override
				public void run() {
					mTextSlideRunnable = null;
					tipsLeftOffset += 1;
					// The offset wraps once it passes the tips width: a 200 px text wraps after
					// 201 steps, about 10 s at 50 ms each.
					if (tipsLeftOffset - width > 0) tipsLeftOffset = 0;
					// Only the tips area is invalidated. onDraw then posts a new step with the
					// bounds and width of that draw, so each frame triggers the next.
					postInvalidate(left, top, right, bottom);
				}
			};
			
			// Only one step is pending at a time, so redraws from other causes do not stack
			// extra posts and speed up the scroll.
			postDelayed(mTextSlideRunnable, 50);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Cancels the pending scroll step so it does not run after detach; clearing the field lets
		// the first draw after reattaching start a new one.
		if (mTextSlideRunnable != null) {
			removeCallbacks(mTextSlideRunnable);
			mTextSlideRunnable = null;
		}
	}
}
