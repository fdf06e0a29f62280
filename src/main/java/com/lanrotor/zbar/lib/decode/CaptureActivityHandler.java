package com.lanrotor.zbar.lib.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanrotor.econnection.R;
import com.lanrotor.zbar.lib.CaptureActivity;
import com.lanrotor.zbar.lib.camera.CameraManager;

/**
 * Runs the scan loop of CaptureActivity on its main thread: starts the preview, sends preview
 * frames to a decode thread, and hands a decoded QR text to activity.handleDecode. After a result
 * no more frames are taken until R.id.restart_preview arrives.
 */
public final class CaptureActivityHandler extends Handler {

	private static final String TAG = "CaptureActivityHandler";

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final QRCodeReader reader = new QRCodeReader();
	private State state;

	public CaptureActivityHandler(CaptureActivity activity) {
		this.activity = activity;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Decoding runs on its own looper so frames don't block the main thread. Results come back
		// to this handler.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case R.id.decode:
					decode((byte[]) message.obj, message.arg1, message.arg2);
					break;
				case R.id.quit:
					decodeThread.quit();
					break;
				default:
					break;
				}
			}
		};
		// The state starts as SUCCESS only because restartPreviewAndDecode acts from SUCCESS,
		// which begins the loop.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// keeps focusing while frames are being decoded
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			activity.handleDecode((String) message.obj);
			break;
		case R.id.decode_failed:
			// nothing found in this frame: take the next one
			if (state == State.PREVIEW) {
				CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the preview and the decode thread (after the frame it may be decoding) and drops any
	 * result still queued.
	 */
	public void quitSynchronously() {
		// DONE is set first, so auto_focus or decode_failed messages already queued ask the camera
		// for nothing more.
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeHandler, R.id.quit).sendToTarget();
		try {
			// Waits at most 500 ms; an interrupt only ends the wait.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops results the decode thread posted before it quit, so handleDecode is not called
		// after this.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		}
	}

	/**
	 * Decode thread: reads a QR code inside the activity's crop frame. The camera frame is
	 * landscape (width x height) while the crop is measured on the portrait preview, so the
	 * luminance plane is turned 90 degrees clockwise first.
	 */
	private void decode(byte[] data, int width, int height) {
		// Pixel (x, y) moves to row x, column height-1-y of an image that is height pixels wide.
		// For example, with width 4 and height 2, (0,0) lands at index 1.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		String text = null;
		try {
			// Width and height are swapped for the rotated plane. A crop reaching outside it
			// throws IllegalArgumentException.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
					activity.getX(), activity.getY(), activity.getCropWidth(), activity.getCropHeight(), false);
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// no code in this frame
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "crop outside the frame", e);
		} finally {
			// The reader is reused for every frame, so it is reset every time.
			reader.reset();
		}
		// Exactly one reply per frame keeps the loop going, and decode_failed asks for the next
		// frame.
		if (text != null) {
			Message.obtain(this, R.id.decode_succeeded, text).sendToTarget();
		} else {
			Message.obtain(this, R.id.decode_failed).sendToTarget();
		}
	}
}
