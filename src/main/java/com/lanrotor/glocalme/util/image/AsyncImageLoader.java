/*
 * Loads images into ImageViews off the UI thread by trying a memory cache, then a file on external
 * storage, then an HTTP download that is written to that file and decoded. loadBitmap records in
 * imageViews the URL each view last asked for and, on a memory miss, queues a DownloadImage task
 * on a pool of five threads shared by all loaders. That task fills memoryCache and posts a
 * BitmapDisplayer to the view's Activity. Each task compares the view's recorded URL with its own
 * and stops if it changed, so a view that was given a new URL does not get the old image. The
 * decode size comes from TYPEMAP, keyed by the loader's type.
 */
package com.lanrotor.glocalme.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.lanrotor.glocalme.util.Utils;
import com.lanrotor.glocalme.util.cache.AbstractFileCache;
import com.lanrotor.glocalme.util.cache.FileCache;
import com.lanrotor.glocalme.util.cache.MemoryCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	
	private Context context;
	
	public static final String TYPE_ARTILE_THUMB = "1";
	public static final String TYPE_USER_ICON = "2";
	public static final String TYPE_FEED_PHOTO_ICON = "3";
	public static final String TYPE_GAME_SCREENSHOT = "4";
	public static final String TYPE_PRODUCT_IMAGE = "5";
	public static final String TYPE_COUNTRY_IMAGE = "6";
	
	/**
	 * Key into TYPEMAP; a type with no entry makes TYPEMAP.get pass null as the decode size.
	 */
	private String type;
	
	/**
	 * Static and filled once by the first loader's init, using that loader's context for the
	 * dip-to-pixel conversion; later loaders reuse it unchanged.
	 */
	public static Map<String, ImageSize> TYPEMAP;
	
	private MemoryCache memoryCache;
	private AbstractFileCache fileCache;
	/**
	 * Weak keys let discarded views drop out, and the synchronized wrapper is needed because the
	 * worker threads and the UI thread both read it.
	 */
	private Map<ImageView, String> imageViews;
	
	public static final int MAX_THREAD_LENGTH = 5;
	/**
	 * One pool for all loaders, built by the first; its threads are reused by every later loader.
	 */
	private static ExecutorService executorService;
	
	private void init() {
		if (null == TYPEMAP){
			TYPEMAP = new HashMap<String, ImageSize>();
			//artile thumb
			TYPEMAP.put(TYPE_ARTILE_THUMB, new ImageSize(Utils.dip2px(context, 70), Utils.dip2px(context, 70)));
			//user icon
			TYPEMAP.put(TYPE_USER_ICON, new ImageSize(Utils.dip2px(context, 100), Utils.dip2px(context, 150)));
			//game screenshot
			TYPEMAP.put(TYPE_GAME_SCREENSHOT, new ImageSize(Utils.dip2px(context, 120), Utils.dip2px(context, 170)));
			//photo thumb
			TYPEMAP.put(TYPE_FEED_PHOTO_ICON, new ImageSize(Utils.dip2px(context, 150), Utils.dip2px(context, 200)));
			//product thumb
			TYPEMAP.put(TYPE_PRODUCT_IMAGE, new ImageSize(Utils.dip2px(context, 250), Utils.dip2px(context, 300)));
			//country flag
			TYPEMAP.put(TYPE_COUNTRY_IMAGE, new ImageSize(Utils.dip2px(context, 20), Utils.dip2px(context, 20)));
		}
	}
	
	public AsyncImageLoader(Context context,String type){
		this.type = type;
		this.context = context;
		memoryCache = new MemoryCache();
		fileCache = new FileCache();
		imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(MAX_THREAD_LENGTH);
		}
		
		init();
	}
	
	
	public void loadBitmap(String url, ImageView imageView, boolean IsLoadOnlyFromMemoryCache) {
		if (null == url) {
			return;
		}
		// Recording the URL before any lookup makes every earlier pending task for this view treat
		// itself as outdated.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null){
			imageView.setImageBitmap(bitmap);
		}else if(!IsLoadOnlyFromMemoryCache){
			 queueDownloadImage(url, imageView);
		}
		
	}
	
	private void queueDownloadImage(String url, ImageView imageView){
		executorService.submit(new DownloadImage(url, imageView));
	}

	/**
	 * True when the view was never registered or has since been given another URL; for example, if
	 * a view asked for A and then B, a task for A finds tag B and gives up.
	 */
	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		if (tag == null || !tag.equals(url)) {
			return true;
		}
		return false;
	}

	// 供子线程downloadImage调用
	private Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		// With IMAGE_CACHE, getFile returns a File even when nothing is stored, and that same path
		// is the download target below.
		File f = (File) fileCache.getFile(url, AbstractFileCache.IMAGE_CACHE);
		// 先从SD卡中读取Bitmap
		if (f != null && f.exists()){
			bitmap = ImageUtil.decodeFile(f, TYPEMAP.get(type));
		}
	
		// Also reached when a cached file exists but fails to decode, in which case the image is
		// downloaded again and the file is overwritten.
		if (bitmap == null){
			// from Web
			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream os = null;
			try {
				URL imageUrl = new URL(url);
				conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				is = conn.getInputStream();
				
				// Utils.initExternalDir is called only when the parent directory is missing, just
				// before the file is opened for writing.
				File parentFile = f.getParentFile();
				if (parentFile != null) {
					if (!parentFile.exists()) {
						Utils.initExternalDir();
					}
				}
				os = new FileOutputStream(f);
				Utils.copyStream(is, os);
				// Closing before decoding makes sure all copied bytes are in the file; the close
				// in finally then repeats on an already closed stream.
				os.close();
				bitmap = ImageUtil.decodeFile(f, TYPEMAP.get(type));
			} catch (Exception ex) {
			   // Any failure, such as a malformed URL or a 30 second connect or read timeout,
			   // yields null instead of propagating out of the worker.
			   Log.d("", "getBitmap catch Exception...\nmessage = " + ex.getMessage());
			   bitmap = null;
			} finally {
				// The streams and the connection are released whether the download worked or not.
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception ex) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return bitmap;
	}

	/**
	 * DownloadImage下载图片,主要供从网络上获取bitmap或者从FileCache中获取,并设置到对应的ImageView上
	 */
	private class DownloadImage implements Runnable {
		private String url;
		private ImageView imageView;

		public DownloadImage(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Checked first to skip the disk and network work for a view that has moved on.
			if (imageViewReused(url, imageView)){
				return;
			}
			
			Bitmap bmp = getBitmap(url);
			// Stored before the second check, so the work is kept for a later loadBitmap even if
			// this view has moved on.
			memoryCache.put(url, bmp);
			if (imageViewReused(url, imageView)){
				return;
			}
			// 更新的操作放在UI线程中
			BitmapDisplayer bd = new BitmapDisplayer(bmp, url, imageView);
			// The view's context must be an Activity or the cast throws; the displayer then runs
			// on that Activity's UI thread, where the ImageView can be updated.
			Activity a = (Activity) imageView.getContext();
			a.runOnUiThread(bd);
		}
	}

	// 用于在UI线程中更新界面
	private class BitmapDisplayer implements Runnable {
		private Bitmap bitmap;
		private ImageView imageView;
		private String url;

		public BitmapDisplayer(Bitmap b, String url, ImageView imageView) {
			bitmap = b;
			this.url = url;
			this.imageView = imageView;
		}

		public void run() {
			// Checked again on the UI thread because the view may have been rebound while this was
			// queued; a null bitmap leaves the current image in place.
			if (imageViewReused(url, imageView))
				return;
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Target width and height in pixels, already converted from dip by init.
	 */
	public class ImageSize{
		public int width ;
		public int height ;
		
		public ImageSize(int width,int height){
			this.width = width;
			this.height = height;
		}
	}
	
}
