/*
 * Draws a circular gauge: an outer dashed ring, a thin solid ring, a progress arc filled to the
 * fraction in percent and a dashed inner ring, with a title, a large value and a tips line inside.
 * onMeasure sizes the view from radius, derives ring radii and paints through initAttrs and
 * allocates the offscreen bitmap; onDraw paints the rings into that bitmap before copying it to
 * the screen, while text goes straight onto the view canvas. setAnimationContent starts
 * BarAnimation, whose frames move percent and content from a start value to an end value over two
 * seconds. Tips wider than their slot scroll horizontally through onDraw and slideText.
 */
package com.lanrotor.glocalme.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.util.Utils;

import java.text.DecimalFormat;

/**
 * 饼图
 *
 */
public class HomeCircleView extends View {

    private static final int SPACE_RADIUS = 10;
    /**
     *  饼图的半径
     */
    private float radius;
    /**
     *  外层装饰虚线的半径
     */
    private float outerDashRadius;
    /**
     * 折线圈的半径
     */
    private float outerRingRadius;
    /**
     * 百分比大圈的半径
     */
    private float innerProgressRadius;
    /**
     * 百分比内圈的半径
     */
    private float innerRingRadius;
    /**
     * 文字tips的最大宽度
     */
    private float tipsMaxWidth;
    /**
     * 文字tips 滚动文字时x的偏移
     */
    private float tipsLeftOffset;
    private Context mContext;
    /**
     * Pending scroll step, or null when none is queued; slideText schedules a step only while this
     * is null, and the step clears it when it runs so the next draw can queue another.
     */
    private Runnable mTextSlideRunnable;
    /**
     * Offscreen ARGB_8888 surface the size of the measured view, recreated on every onMeasure;
     * onDraw clears it and repaints the rings into it, so onDraw relies on a measure pass having
     * run first.
     */
    private Bitmap bitmap;
    // 初始值时进度条百分比
    private float percent;
    // 标题
    private String title = "";
    // 内容
    private String content = "0";
    // 底部tips
    private String tips = "";
    // 提示信息上限 下限 总信息量
    private String contentStart = "0";
    /**
     * Target value for the animation; BarAnimation parses it as a float, and on the last frame
     * this exact string is shown unformatted.
     */
    private String contentEnd;
    /**
     * Divisor that turns values into percent; when null, BarAnimation shows a full ring for any
     * nonzero end value and an empty ring for zero.
     */
    private String contentTotle;
    /**
     * Drives percent and content; created in the XML constructor and replaced on every initAttrs
     * call.
     */
    private BarAnimation anim;

    // 颜色
    private static final int DASH_COLOR = 0xff17322e;
    private static final int TITLE_COLOR = 0xffd1d2d3;
    private static final int CONTENT_COLOR = 0xffffffff;
    private static final int TIPS_COLOR = 0xff9ba9bb;
    private static final int RING_COLOR = 0xaa4bff7a;
    private static final int INNER_BG_COLOR = 0xaa2f343b;

    // 尺寸
    private static final float DEFUALT_RADIUS = 100;
    /**
     * A full ring until the percent attribute or an animation changes it.
     */
    private static final float DEFUALT_PERCENT = 1f;
    private static final int STROKE_WIDTH = 5;
    /**
     * Dash periods around the outer dashed circle; initAttrs divides that circumference by this
     * count to get each period's length.
     */
    private static final int DASH_NUM = 400;
    private static final int INNER_DASH_NUM = 100;

    // 动画时长
    private static final long ANIMATION_DURATION = 2000;

    // 画笔
    private Paint mTitlePaint;
    private Paint mContentPaint;
    private Paint mTipsPaint;
    private Paint mOuterDashCirclePaint;
    private Paint mInnerProgressPaint;
    private Paint mOuterRingPaint;
    private Paint mInnerBgPaint;
    private Paint mInnerRingPaint;

    /**
     * Code-created instance: uses the default radius and a full ring, and builds the paints and
     * the animation at once through initAttrs.
     */
    public HomeCircleView(Context context) {
        super(context);
        mContext = context;
        radius = DEFUALT_RADIUS ;
        percent = DEFUALT_PERCENT;
        initAttrs();
    }

    /**
     * XML constructor: reads radius and percent from the CustomView styleable. Paints are built
     * later, when onMeasure calls initAttrs; the animation is built
     * here too, so setAnimationContent works before the first measure pass.
     */
    public HomeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
        radius = a.getDimension(R.styleable.CustomView_radius, DEFUALT_RADIUS);
        percent = a.getFloat(R.styleable.CustomView_percent, DEFUALT_PERCENT);
        a.recycle();
        anim = new BarAnimation();
        anim.setDuration(ANIMATION_DURATION);

    }

    /**
     * Derives the nested ring radii from radius, each one step inward by a Utils.dp2px amount (2,
     * then 7, 7 and 7), then builds every paint and a fresh BarAnimation. If each dp2px call
     * returned its argument unchanged and radius were 100, the rings would sit at 98, 91, 84 and
     * 77.
     */
    private void initAttrs() {

        outerDashRadius = radius - Utils.dp2px(getContext(), 2);

        outerRingRadius = outerDashRadius - Utils.dp2px(getContext(), 7);

        innerProgressRadius = outerRingRadius - Utils.dp2px(getContext(), 7);

        innerRingRadius = innerProgressRadius - Utils.dp2px(getContext(), 7);

        // Width of the inner ring's chord at the tips baseline, which onDraw places three quarters
        // of innerRingRadius below the centre: 2 × sqrt(r² − (3r/4)²) = sqrt(7)/2 × r, about
        // 1.32r, so r = 77 gives roughly 102.
        tipsMaxWidth = (float) (Math.sqrt(7) / 2 * innerRingRadius);

        mTitlePaint = new Paint();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setColor(TITLE_COLOR);
        mTitlePaint.setTextSize(Utils.sp2px(getContext(), 15));

        mContentPaint = new Paint();
        mContentPaint.setAntiAlias(true);
        mContentPaint.setStyle(Paint.Style.FILL);
        mContentPaint.setColor(CONTENT_COLOR);
        mContentPaint.setTextAlign(Paint.Align.CENTER);
        // The value text scales with the gauge: a radius of 100 passes about 45.5 to
        // Utils.dp2sp2px.
        mContentPaint.setTextSize(Utils.dp2sp2px(getContext(), radius / 2.2f));

        mTipsPaint = new Paint();
        mTipsPaint.setAntiAlias(true);
        mTipsPaint.setStyle(Paint.Style.FILL);
        mTipsPaint.setColor(TIPS_COLOR);
        mTipsPaint.setTextSize(Utils.sp2px(getContext(), 15));

        mOuterDashCirclePaint = new Paint();
        mOuterDashCirclePaint.setAntiAlias(true);
        mOuterDashCirclePaint.setStyle(Paint.Style.STROKE);
        mOuterDashCirclePaint.setStrokeWidth(Utils.dp2px(getContext(), STROKE_WIDTH));
        mOuterDashCirclePaint.setColor(DASH_COLOR);
        // One dash period is the circumference at outerDashRadius plus the stroke width split into
        // DASH_NUM equal parts; each part is a 1-unit tick followed by the rest of the period as
        // gap.
        float len = (float) (2 * Math.PI * (outerDashRadius + Utils.dp2px(getContext(), STROKE_WIDTH)) / DASH_NUM);
        mOuterDashCirclePaint.setPathEffect(new DashPathEffect(new float[]{Utils.dp2px(getContext(), 1), len - Utils.dp2px(getContext(), 1)}, 0));

        mOuterRingPaint = new Paint();
        mOuterRingPaint.setAntiAlias(true);
        mOuterRingPaint.setStyle(Paint.Style.STROKE);
        mOuterRingPaint.setStrokeWidth(Utils.dp2px(getContext(), 1));
        mOuterRingPaint.setColor(RING_COLOR);

        mInnerProgressPaint = new Paint();
        mInnerProgressPaint.setAntiAlias(true);
        mInnerProgressPaint.setStyle(Paint.Style.STROKE);
        mInnerProgressPaint.setStrokeWidth(Utils.dp2px(getContext(), STROKE_WIDTH));
        mInnerProgressPaint.setColor(RING_COLOR);

        mInnerBgPaint = new Paint();
        mInnerBgPaint.setAntiAlias(true);
        mInnerBgPaint.setStyle(Paint.Style.STROKE);
        mInnerBgPaint.setStrokeWidth(Utils.dp2px(getContext(), STROKE_WIDTH));
        mInnerBgPaint.setColor(INNER_BG_COLOR);

        mInnerRingPaint = new Paint();
        mInnerRingPaint.setAntiAlias(true);
        mInnerRingPaint.setStyle(Paint.Style.STROKE);
        mInnerRingPaint.setColor(DASH_COLOR);
        // Same split with INNER_DASH_NUM parts, but inverted: each period is a long dash followed
        // by a 2-unit gap, so the ring shows as segments rather than ticks.
        float innerLen = (float) (2 * Math.PI * (innerRingRadius + Utils.dp2px(getContext(), STROKE_WIDTH)) / INNER_DASH_NUM);
        mInnerRingPaint.setPathEffect(new DashPathEffect(new float[]{innerLen - Utils.dp2px(getContext(), 2), Utils.dp2px(getContext(), 2)}, 0));


        // Rebuilt on every measure; the XML constructor builds the first one.
        anim = new BarAnimation();
        anim.setDuration(ANIMATION_DURATION);

    }

    /**
     * 返回文字tips
     *
     * @return tips
     */
    public String getTips() {
        return tips;
    }

    public String getContentTotle() {
        return contentTotle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureWidth(widthMeasureSpec);
        int height = measurHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
        initAttrs();
        // Sizes below one are raised only for the bitmap, after setMeasuredDimension, because
        // Bitmap.createBitmap rejects zero or negative dimensions.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {

            height = 1;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    }

    /**
     * Example: radius 100 with 10 px padding on each side asks for 220; under AT_MOST with a limit
     * of 200 the result is 200, and under UNSPECIFIED it stays 220.
     */
    private int measureWidth(int measureSpec) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {

            // We were told how big to be
            result = specSize;
        } else {
            // Diameter of the circle plus padding
            result = Math.round(radius * 2) + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Mirrors measureWidth using top and bottom padding, so an unconstrained view is square apart
     * from padding.
     */
    private int measurHeight(int measureSpec) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {

            // We were told how big to be
            result = specSize;
        } else {
            // Diameter of the circle plus padding
            result = Math.round(radius * 2) + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }


        return result;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int controlWidth = getWidth();
        int controlHeight = getHeight();


        // Every ring and text is centred on the view's midpoint; padding is not subtracted.
        int x = controlWidth / 2;
        int y = controlHeight / 2;

        Rect bounds = new Rect();

        // Rings are painted into the offscreen bitmap, cleared to transparent first so the
        // previous frame's arc does not remain.
        Canvas cv = new Canvas(bitmap);
        cv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        RectF outerDashRF = new RectF(x - outerDashRadius, y - outerDashRadius, x + outerDashRadius, y + outerDashRadius);
        cv.drawArc(outerDashRF, 0, 360, false, mOuterDashCirclePaint);


        cv.drawCircle(x, y, outerRingRadius, mOuterRingPaint);

        RectF innerProgressRF = new RectF(x - innerProgressRadius, y - innerProgressRadius, x + innerProgressRadius, y + innerProgressRadius);
        // The full background track is drawn first, then the progress arc over it.
        cv.drawArc(innerProgressRF, 0, 360, false, mInnerBgPaint);
        if (percent > 0) {
            // Below a quarter the arc uses a different fixed colour; from 0.25 up it uses
            // RING_COLOR.
            if(percent<0.25){
                mInnerProgressPaint.setColor(0xFFFEAA31);
            }else{
                mInnerProgressPaint.setColor(RING_COLOR);
            }
            // Starts at 12 o'clock (-90°) and, since the sweep is negative, runs
            // counter-clockwise: percent 0.5 gives -180°, the left half of the ring.
            cv.drawArc(innerProgressRF, -90, -360 * percent, false, mInnerProgressPaint);
        }

        RectF innerRingRF = new RectF(x - innerRingRadius, y - innerRingRadius, x + innerRingRadius, y + innerRingRadius);
        cv.drawArc(innerRingRF, 0, 360, false, mInnerRingPaint);

        // Rings are copied to the screen before any text, so the text sits above them.
        canvas.drawBitmap(bitmap, 0, 0, null);

        mTitlePaint.getTextBounds(title, 0, title.length(), bounds);
        // The title is centred from its measured width, with its baseline halfway between the
        // centre and the top of the inner ring.
        canvas.drawText(title, x - bounds.width() / 2, y - innerRingRadius / 2, mTitlePaint);

        mContentPaint.getTextBounds(content, 0, content.length(), bounds);
        // CENTER alignment centres the value on x; adding half its bound height lowers the
        // baseline so the digits straddle the centre line.
        canvas.drawText(content, x, y + bounds.height() / 2, mContentPaint);
        canvas.save();
        // Moving the origin to the text's left edge lets the underline reuse the bounds' own left
        // and right, so the line is as wide as the value and sits a dp2px(20) offset below its
        // baseline, drawn with the tips paint.
        canvas.translate(x - bounds.width() / 2, 0);
        canvas.drawLine(bounds.left,y + bounds.height() / 2+Utils.dp2px(getContext(),20),bounds.right, y + bounds.height() / 2+Utils.dp2px(getContext(),20),mTipsPaint);
        canvas.restore();

        mTipsPaint.getTextBounds(tips, 0, tips.length(), bounds);
        int width = bounds.width();
        // Tips wider than the chord at their baseline are drawn inside a clip box exactly
        // tipsMaxWidth wide and shifted left by tipsLeftOffset; narrower tips are centred with no
        // scrolling.
        if (width > tipsMaxWidth) {
            canvas.save();
            int left = (int) (x - tipsMaxWidth / 2);
            int bottom = (int) (y + innerRingRadius * 3 / 4 + bounds.height() / 2);
            // The box is 1.5 text heights tall and ends half a text height below the normal tips
            // baseline; the text baseline sits one text height below its top.
            int top = bottom - bounds.height() * 3 / 2;
            int right = (int) (left + tipsMaxWidth);
            canvas.clipRect(left, top, right, bottom);
            canvas.drawText(tips, left - tipsLeftOffset, top + bounds.height(), mTipsPaint);
            canvas.restore();
            // Called on every draw while the tips overflow, so the redraw after each step schedules
            // the next one. This keeps the scroll running.
            slideText(left, top, right, bottom, width);
        } else {
            canvas.drawText(tips, x - bounds.width() / 2, y + innerRingRadius * 3 / 4, mTipsPaint);
        }
    }

    /**
     * 设置对应文字内容
     *
     * @param title   标题
     * @param content 中间内容
     * @param tips    底部tips
     */
    public void setData(String title, String content, String tips) {
        // A null argument keeps the current value, so callers can update one field at a time;
        // postInvalidate lets this be called from a background thread.
        if (title != null) {
            this.title = title;
        }

        if (tips != null) {
            this.tips = tips;
        }

        if (content != null) {
            this.content =content;
        }
        postInvalidate();
    }

    /**
     * 动画设置
     *
     * @param contentStart 开始数据
     * @param contentEnd   结束数据
     * @param contentTotle 总数据
     */
    public void setAnimationContent(String contentStart, String contentEnd, String contentTotle) {
        this.contentStart = contentStart;
        this.contentEnd = contentEnd;
        this.contentTotle = contentTotle;
        // A zero-to-zero update skips the animation and shows the text at once, leaving percent
        // unchanged. Float.valueOf runs only when contentEnd is exactly "0", and throws
        // NumberFormatException if contentStart is not a number.
        if ("0".equals(contentEnd) && Float.valueOf(contentStart) == 0) {
            this.content = contentEnd;
            postInvalidate();
        } else if (anim != null) {
            this.startAnimation(anim);
        }

    }

    /**
     * 设置默认显示内容
     */
    public void setDefalutContent(String content) {
        // Sets the text without touching percent; a running BarAnimation overwrites it on its next
        // frame.
        this.content = content;
        postInvalidate();
    }

    /**
     * Posts one step at a time: while a step is pending, further draws post nothing, so other
     * redraws do not speed up the scroll. Each step is built with the left, top, right, bottom
     * and width of the draw that posted it, so it follows changed tips or layout.
     */
    private void slideText(final int left, final int top, final int right, final int bottom, final int width) {
        if (mTextSlideRunnable == null) {
            mTextSlideRunnable = new Runnable() {
                @Override
                public void run() {
                    mTextSlideRunnable = null;
                    // One unit left per 50 ms step; once the offset passes the text width it
                    // restarts at zero, so a 300-unit tips line takes 301 steps, about 15 seconds,
                    // per pass.
                    tipsLeftOffset += 1;
                    if (tipsLeftOffset - width > 0) {
                        tipsLeftOffset = 0;
                    }
                    // Only the clip box is invalidated, which is enough to run the draw that posts
                    // the next step.
                    HomeCircleView.this.postInvalidate(left, top, right, bottom);

                }
            };
            postDelayed(mTextSlideRunnable, 50);
        }
    }

    /**
     * Maps interpolatedTime (0 to 1) onto percent and content. Frames before the end interpolate
     * linearly between start and end; the final frame sets the exact end values. contentStart and
     * contentEnd, and contentTotle when present, must parse as floats.
     */
    private class BarAnimation extends Animation {
        public BarAnimation() {
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            DecimalFormat df = new DecimalFormat("#0.00");
            if (interpolatedTime < 1.0f) {
                if (contentTotle != null) {
                    // Linear blend of start/total and end/total: start 20, end 60, total 100 at t
                    // = 0.5 gives 0.4 × 0.5 + 0.2 = 0.4.
                    percent = (Float.parseFloat(contentEnd) - Float.parseFloat(contentStart)) / Float.parseFloat(contentTotle) * interpolatedTime + Float.parseFloat(contentStart) / Float.parseFloat(contentTotle);
                } else {
                    // Without a total there is no fraction, so the ring is either empty or full.
                    if (Float.parseFloat(contentEnd) == 0) {
                        percent = 0;
                    } else {
                        percent = 1;
                    }

                }
                // Shown with two decimals: the same example displays "40.00".
                content = df.format((Float.parseFloat(contentEnd) - Float.parseFloat(contentStart)) * interpolatedTime + Float.parseFloat(contentStart));
            } else {
                if (contentTotle != null) {
                    percent = Float.parseFloat(contentEnd) / Float.parseFloat(contentTotle);
                } else {
                    if (Float.parseFloat(contentEnd) == 0) {
                        percent = 0;
                    } else {
                        percent = 1;
                    }

                }
                content = contentEnd;
            }
            // 每帧刷新以实时显示动画进度
            HomeCircleView.this.postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a queued scroll step; clearing the field lets the first overflowing draw after
        // reattachment schedule a new one.
        if (mTextSlideRunnable != null) {
            removeCallbacks(mTextSlideRunnable);
            mTextSlideRunnable = null;
        }
    }
}
