package com.lanrotor.glocalme.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	private static final String TAG = ImageUtil.class.getSimpleName();

	/**
	 * Decodes the file scaled down by a power of two while both sides stay at least the wanted
	 * size; with no size the file is decoded as it is. Null when the file is no image.
	 */
	public static Bitmap decodeFile(File f, AsyncImageLoader.ImageSize size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size != null) {
			// This first pass reads only the size and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			int scale = 1;
			// For 1000x800 and a wanted 200x200, the scale goes to 2 and then 4 (250x200) and
			// stops before 8 (125 is below 200).
			while (options.outWidth / (scale * 2) >= size.width
					&& options.outHeight / (scale * 2) >= size.height) {
				scale *= 2;
			}
			// Fresh options clear inJustDecodeBounds, so the second pass decodes pixels.
			options = new BitmapFactory.Options();
			// Without a size the scale stays 1; when the file is no image outWidth is -1 and the
			// loop never runs.
			options.inSampleSize = scale;
		}
		return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
	}

	/** Writes the bitmap as PNG, creating the parent directory when missing. */
	public static void writeBitmap2File(Bitmap bm, File f) {
		File parent = f.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality value of 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			// A failed write is only logged; the caller is not told.
			Log.d(TAG, "writeBitmap2File failed: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
