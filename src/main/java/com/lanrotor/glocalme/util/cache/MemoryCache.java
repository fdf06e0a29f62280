package com.lanrotor.glocalme.util.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by URL, held softly so the system can reclaim them when memory runs low. Used from the
 * loader's worker threads and the UI thread.
 */
public class MemoryCache {

	/**
	 * A synchronized map, because worker threads and the UI thread read and write it at the same
	 * time.
	 */
	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		// A reclaimed bitmap gives null, the same as a miss; its entry stays in the map.
		return ref == null ? null : ref.get();
	}

	/** A null bitmap (failed download) is not kept. */
	public void put(String url, Bitmap bitmap) {
		if (bitmap != null) {
			cache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}
}
