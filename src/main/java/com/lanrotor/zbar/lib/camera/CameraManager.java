package com.lanrotor.zbar.lib.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Drives the phone's back camera for the QR scanner: shows the preview on the scan surface in
 * portrait and hands single preview frames (NV21) to the decoder.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static final String TAG = "CameraManager";
	/** Delay before the next auto focus, in ms */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * There is one instance per process. get() gives null until init() has run, and later init()
	 * calls keep the first context.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	/** Preview size as the camera gives it (landscape: x = width, y = height) */
	private Point cameraResolution;
	private boolean previewing;

	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/**
	 * A frame goes to the handler once (message previewMessage, arg1 = width, arg2 = height, obj =
	 * the NV21 bytes); the next frame has to be asked for again.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				// cameraResolution is set in openDriver, which runs before any preview can start.
				previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data)
						.sendToTarget();
				// Clearing the handler drops later frames until requestPreviewFrame sets a handler
				// again.
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				// The result (a Boolean) is posted AUTO_FOCUS_INTERVAL_MS late, so a handler that
				// asks again does not refocus at once.
				autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success),
						AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the back camera (once), shows its preview on holder in portrait and picks the preview
	 * size nearest the screen's.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() gives the first back-facing camera, or null when there is none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = findPreviewSize(parameters);
			parameters.setPreviewSize(size.width, size.height);
			camera.setParameters(parameters);
			// This turns only the shown preview to portrait. Frames still arrive landscape, so the
			// decoder rotates them.
			camera.setDisplayOrientation(90);
			cameraResolution = new Point(size.width, size.height);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Frame and focus handlers are dropped, so callbacks that arrive after the stop send
			// nothing.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * Asks for one preview frame, delivered to handler as message.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Focuses once; handler gets message a little after the focus ends.
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			// autoFocus can throw. Then no auto_focus message comes back, and focusing stops until
			// the next request.
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				Log.w(TAG, "auto focus failed", e);
			}
		}
	}

	/** Turns the torch on. */
	public void openLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/** Turns the torch off. */
	public void offLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * The supported preview size closest to the screen turned landscape, or the camera's current
	 * one if it lists none.
	 */
	private Camera.Size findPreviewSize(Camera.Parameters parameters) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The screen is turned landscape to match how the camera lists its sizes.
		int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
		int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
		Camera.Size best = parameters.getPreviewSize();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			int bestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				// The distance is the sum of both side differences. On a 1920x1080 screen,
				// 1280x720 scores 1000 and 1920x1088 scores 8. On a tie, the first listed size
				// stays.
				int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = size;
				}
			}
		}
		return best;
	}
}
