/*
 * Declares a URL-keyed cache in which text or bitmaps are stored per URL and read back by cache
 * kind.
 */
package com.lanrotor.glocalme.util.cache;

import android.graphics.Bitmap;

public abstract class AbstractFileCache {
	public static final int IMAGE_CACHE = 1;
	public static final int FILE_CACHE = 2;
	public abstract void storeFile(String url, String text);
	public abstract void storeFile(String url, Bitmap bm);
	
	public abstract Object getFile(String url, int cacheType);
}
