/*
 * Keeps a cache on external storage with one file per URL, named by Utils.toCharString of the URL.
 * Text goes under Constants.FILES_DIR and images under Constants.IMAGES_DIR. Both store methods do
 * nothing when Utils.isExternalStorageEnable reports false, but getFile has no such check.
 */
package com.lanrotor.glocalme.util.cache;

import android.graphics.Bitmap;
import android.util.Log;

import com.lanrotor.glocalme.constant.Constants;
import com.lanrotor.glocalme.util.Utils;
import com.lanrotor.glocalme.util.image.ImageUtil;

import java.io.File;

public class FileCache extends AbstractFileCache {
	@Override
	public void storeFile(String url, String text) {
		if(!Utils.isExternalStorageEnable())
			return;
		// getFile rebuilds this same directory-plus-toCharString name, so the two must change
		// together or stored entries can no longer be found.
		String filename = Constants.FILES_DIR + File.separator + Utils.toCharString(url);
		File f = new File(filename);
		Utils.writeString2File(text, f);
		Log.d("", "saveFileSDCache:" + text);
	}

	@Override
	public void storeFile(String url, Bitmap bm) {
		// A null bitmap is dropped before the storage check, so nothing is written for it.
		if(bm == null)
			return;
		if(!Utils.isExternalStorageEnable())
			return;
		String filename = Constants.IMAGES_DIR + File.separator + Utils.toCharString(url);
		File f = new File(filename);
		ImageUtil.writeBitmap2File(bm, f);
		Log.d("", "saveImageSDCache:" + url);
	}

	@Override
	public Object getFile(String url, int cacheType) {
		// FILE_CACHE yields the stored text, or null if none. IMAGE_CACHE yields a File, which may
		// not exist yet; callers must check exists() before reading.
		if(cacheType == AbstractFileCache.FILE_CACHE){
			String filename = Constants.FILES_DIR + File.separator + Utils.toCharString(url);
			File f = new File(filename);
			String text = Utils.writeFile2String(f);
			Log.d("", "readFileSDCache:" + text);
			return text;
		}
		else if(cacheType == AbstractFileCache.IMAGE_CACHE){
			String filename = Constants.IMAGES_DIR + File.separator + Utils.toCharString(url);
			return new File(filename);
		}
		// Any cacheType other than the two constants yields null.
		return null;
	}

}
