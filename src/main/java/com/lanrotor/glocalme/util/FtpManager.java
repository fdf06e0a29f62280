/*
 * Downloads files over FTP through one ftp4j client and reports transfer events to an Android
 * Handler. A caller connects with connectByAnonymous, then calls download, which blocks while the
 * inner listener turns each event into a message whose obj is the remote file name. close aborts a
 * connection attempt or transfer in progress.
 */
package com.lanrotor.glocalme.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;

public class FtpManager {
	public final static int MSG_DOWNLOAD_ABORTED = 1;
	public final static int MSG_DOWNLOAD_COMPLETED = 2;
	public final static int MSG_DOWNLOAD_FAILED = 3;
	public final static int MSG_DOWNLOAD_STARTED = 4;
	public final static int MSG_DOWNLOAD_PROGRESS = 5;

	private FTPClient mClient = new FTPClient();
	{
		// Runs for each instance before any call, so every transfer uses binary mode and asks for
		// compression.
		mClient.setType(FTPClient.TYPE_BINARY);
		mClient.setCompressionEnabled(true);
	}

	public void close() {
		if (mClient == null) {
			return;
		}
		mClient.abortCurrentConnectionAttempt();
		try {
			mClient.abortCurrentDataTransfer(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure in connecting or logging in is printed and reported as false.
	 */
	public boolean connectByAnonymous(String host) {
		boolean success = false;
		try {
			mClient.connect(host);
			mClient.login("anonymous","ftp4j");
			success = true;
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	public boolean download(String remoteFile, File localDestFile,
			Handler statusHander) {
		boolean result = false;
		if (localDestFile == null || remoteFile == null) {
			result = false;
		} else {

			long remoteSize = 0;
			try {
				// If the size lookup throws, remoteSize stays 0 and the result below is false.
				remoteSize = mClient.fileSize(remoteFile);
				mClient.download(remoteFile, localDestFile,
						new FtpDownloadListener(remoteFile, remoteSize,
								statusHander));
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			// A 1000-byte remote file succeeds only if the local file also has 1000 bytes; a
			// remote size of 0 always fails, and the local file of a failed download is deleted.
			result = (remoteSize != 0 && localDestFile.length() == remoteSize);
			if (!result) {
				localDestFile.delete();
			}
		}
		return result;
	}

	private class FtpDownloadListener implements FTPDataTransferListener {

		private String name;
		private long totalSize;
		private long mDownloadSize;
		private Handler mHandler;

		public FtpDownloadListener(String name, long totalSize, Handler handler) {
			this.name = name;
			this.totalSize = totalSize;
			this.mHandler = handler;
		}

		private void sendMessage(int msg, Bundle data) {
			if (mHandler == null) {
				return;
			}
			Message msgObj = mHandler.obtainMessage(msg);
			msgObj.obj = name;
			if (data != null) {
				msgObj.getData().putAll(data);
			}
			msgObj.sendToTarget();
		}

		private void sendMessage(int msg) {
			sendMessage(msg, null);
		}

		@Override
		public void aborted() {
			sendMessage(MSG_DOWNLOAD_ABORTED);
		}

		@Override
		public void completed() {
			sendMessage(MSG_DOWNLOAD_COMPLETED);
		}

		@Override
		public void failed() {
			sendMessage(MSG_DOWNLOAD_FAILED);
		}

		@Override
		public void started() {
			sendMessage(MSG_DOWNLOAD_STARTED);
		}

		@Override
		public void transferred(int length) {
			// Running total: two callbacks of 512 bytes report downSize 1024 against the totalSize
			// fixed when the listener was built.
			mDownloadSize += length;
			Bundle data = new Bundle(2);
			data.putLong("downSize", mDownloadSize);
			data.putLong("totalSize", totalSize);
			data.putString("name", name);
			sendMessage(MSG_DOWNLOAD_PROGRESS, data);
		}
	}
}
