/*
 * Finishes the activity 5 minutes after the last call to onActivity. The constructor arms the
 * first wait, and each onActivity cancels the pending task before scheduling a new one, so only
 * the latest wait can fire. shutdown cancels the wait and stops the executor.
 */
package com.lanrotor.zbar.lib.decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scan screen after some minutes without a scan. onActivity() starts the wait again,
 * shutdown() stops the timer for good.
 */
public final class InactivityTimer {

	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final Activity activity;
	private final ScheduledExecutorService inactivityTimer = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "inactivity");
					// As a daemon, the timer thread does not keep the process alive on its own.
					thread.setDaemon(true);
					return thread;
				}
			});
	private ScheduledFuture<?> inactivityFuture;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		cancel();
		inactivityFuture = inactivityTimer.schedule(new Runnable() {
			@Override
			public void run() {
				// The task fires on the timer thread, so finish is posted to the activity's UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				});
			}
		}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	public void shutdown() {
		cancel();
		inactivityTimer.shutdown();
	}

	private void cancel() {
		if (inactivityFuture != null) {
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}
}
