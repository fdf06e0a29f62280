// Stand-in for the ftp4j library's FTPClient: hands on to commons-net's FTPClient (passive mode). Failures are
// thrown as IOException, a refused login included.
package it.sauronsoftware.ftp4j;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
	private static final String TAG = "FTPClient";
	public static final int TYPE_BINARY = 2;

	private final org.apache.commons.net.ftp.FTPClient mClient = new org.apache.commons.net.ftp.FTPClient();
	private int mType;
	private volatile boolean mConnecting;
	private volatile boolean mAborted;
	private volatile InputStream mDataStream;

	/** TYPE_BINARY makes the transfers after login binary; otherwise the server's default (ASCII) stays. */
	public void setType(int type) {
		mType = type;
	}

	/**
	 * Asks for compressed transfers; commons-net has no compressed transfer mode, so transfers stay
	 * uncompressed.
	 */
	public void setCompressionEnabled(boolean enabled) {
		Log.d(TAG, "compression asked: " + enabled + ", not used");
	}

	/** Port 21. */
	public void connect(String host) throws IOException {
		mConnecting = true;
		try {
			mClient.connect(host);
		} finally {
			mConnecting = false;
		}
		if (!FTPReply.isPositiveCompletion(mClient.getReplyCode())) {
			String reply = mClient.getReplyString();
			mClient.disconnect();
			throw new IOException("connection refused: " + reply);
		}
		mClient.enterLocalPassiveMode();
	}

	public void login(String user, String password) throws IOException {
		if (!mClient.login(user, password)) {
			throw new IOException("login refused: " + mClient.getReplyString());
		}
		// Unlike ftp4j, whose default TYPE_AUTO picks text or binary by file extension, only
		// TYPE_BINARY changes anything here.
		if (mType == TYPE_BINARY) {
			mClient.setFileType(FTP.BINARY_FILE_TYPE);
		}
	}

	/** Ends a connect that is under way, from another thread; does nothing otherwise. */
	public void abortCurrentConnectionAttempt() {
		if (mConnecting) {
			try {
				mClient.disconnect();
			} catch (IOException e) {
				Log.w(TAG, "abort connect", e);
			}
		}
	}

	/**
	 * Ends a download that is under way, from another thread; with sendAbortCommand the server is also sent
	 * ABOR.
	 */
	public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException {
		InputStream stream = mDataStream;
		if (stream == null) {
			return;
		}
		mAborted = true;
		if (sendAbortCommand) {
			mClient.abort();
		}
		stream.close();
	}

	/** Size in bytes, from the server's SIZE reply. */
	public long fileSize(String path) throws IOException {
		String size = mClient.getSize(path);
		if (size == null) {
			throw new IOException("no size for " + path + ": " + mClient.getReplyString());
		}
		return Long.parseLong(size.trim());
	}

	public void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
			throws IOException {
		OutputStream out = new FileOutputStream(localFile);
		try {
			InputStream in = mClient.retrieveFileStream(remoteFileName);
			if (in == null) {
				listener.failed();
				throw new IOException("cannot retrieve " + remoteFileName + ": " + mClient.getReplyString());
			}
			mAborted = false;
			mDataStream = in;
			listener.started();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					listener.transferred(n);
				}
			} catch (IOException e) {
				if (mAborted) {
					listener.aborted();
				} else {
					listener.failed();
				}
				throw e;
			} finally {
				mDataStream = null;
				in.close();
			}
			if (!mClient.completePendingCommand()) {
				listener.failed();
				throw new IOException("transfer failed: " + mClient.getReplyString());
			}
			listener.completed();
		} finally {
			out.close();
		}
	}
}
