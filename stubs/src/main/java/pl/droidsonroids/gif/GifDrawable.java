// Stand-in for the android-gif-drawable library's GifDrawable: a GIF from a raw resource, decoded by the
// framework's android.graphics.Movie and played by time from when it is made; where Movie cannot decode it,
// BitmapFactory's still first frame is drawn instead.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Movie mMovie;
	private Bitmap mFrame;
	private int mLoopCount;
	private boolean mRunning;
	/** Uptime at which the movie's time 0 was; the frame drawn is (now - start) in the movie. */
	private long mStartTime;
	/** Movie time of the frame shown while not running. */
	private int mPosition;
	/** Set when the loops have all played; the next start plays from the beginning. */
	private boolean mDone;

	public GifDrawable(Resources res, int id) throws IOException {
		InputStream in = res.openRawResource(id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] data = out.toByteArray();
		mMovie = Movie.decodeByteArray(data, 0, data.length);
		if (mMovie == null) {
			mFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (mFrame == null) {
				throw new IOException("not an image: " + res.getResourceName(id));
			}
		}
		// plays from the start: SaveTrafficGuidePage calls start() only when a page is selected, not for its first page
		start();
	}

	/** How many times start plays the animation; 0 plays it until stop. */
	public void setLoopCount(int loopCount) {
		mLoopCount = loopCount;
	}

	@Override
	public void start() {
		if (mDone) {
			mDone = false;
			mPosition = 0;
		}
		mRunning = true;
		mStartTime = SystemClock.uptimeMillis() - mPosition;
		invalidateSelf();
	}

	@Override
	public void stop() {
		mRunning = false;
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	/** Stops and lets the decoded image go; nothing is drawn afterwards. */
	public void recycle() {
		mRunning = false;
		mMovie = null;
		if (mFrame != null) {
			mFrame.recycle();
			mFrame = null;
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mMovie != null ? mMovie.width() : (mFrame != null ? mFrame.getWidth() : -1);
	}

	@Override
	public int getIntrinsicHeight() {
		return mMovie != null ? mMovie.height() : (mFrame != null ? mFrame.getHeight() : -1);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (mFrame != null) {
			canvas.drawBitmap(mFrame, null, bounds, mPaint);
			return;
		}
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		int duration = mMovie.duration();
		if (mRunning && duration > 0) {
			long elapsed = SystemClock.uptimeMillis() - mStartTime;
			if (mLoopCount != 0 && elapsed >= (long) duration * mLoopCount) {
				// The last loop has played: stay on its last frame.
				mRunning = false;
				mDone = true;
				mPosition = duration - 1;
			} else {
				mPosition = (int) (elapsed % duration);
			}
		}
		mMovie.setTime(mPosition);
		int save = canvas.save();
		canvas.translate(bounds.left, bounds.top);
		canvas.scale(bounds.width() / (float) mMovie.width(), bounds.height() / (float) mMovie.height());
		mMovie.draw(canvas, 0, 0, mPaint);
		canvas.restoreToCount(save);
		if (mRunning) {
			invalidateSelf();
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
