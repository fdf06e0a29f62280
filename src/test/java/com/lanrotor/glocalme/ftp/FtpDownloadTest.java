/*
 * Serves a 5000-byte random file from an on-disk FTP root with UpdateFtpServer, downloads it
 * through FTPManager, and checks both the listener's callbacks and the bytes written. The listener
 * appends the name of each callback to one list, so a single assertion covers their order and that
 * no error or cancel was reported. The server is stopped in finally so that a failed assertion
 * does not leave it running.
 */
package com.lanrotor.glocalme.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrotor.stubs.device.UpdateFtpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Issue 7: the update file named by the update check downloads through FTPManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FtpDownloadTest {

	/**
	 * TemporaryFolder gives each run its own root for the served tree and for the downloaded copy,
	 * and removes both after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadsTheUpdateFile() throws Exception {
		File root = tmp.newFolder("ftp");
		File dir = new File(root, "update");
		dir.mkdirs();
		byte[] apk = new byte[5000];
		// The fixed seed 7 makes the content the same on every run, so a byte mismatch can be
		// reproduced.
		new Random(7).nextBytes(apk);
		Files.write(new File(dir, "app-2.0.apk").toPath(), apk);

		UpdateFtpServer server = new UpdateFtpServer(root, 0);
		server.start();
		try {
			FTPCfg cfg = new FTPCfg("127.0.0.1");
			// The server was built with port 0, so the test reads back the port it is actually
			// listening on.
			cfg.port = server.getPort();
			final List<String> events = new ArrayList<String>();
			FTPManager manager = new FTPManager(cfg);
			manager.setListener(new FTPManager.IRetrieveListener() {
				public void onStart() {
					events.add("start");
				}

				// Progress is not recorded, so any number of onTrack calls leaves the expected
				// list unchanged.
				public void onTrack(int totalLen, int currentPos) {
				}

				public void onDone() {
					events.add("done");
				}

				public void onError() {
					events.add("error");
				}

				public void onCancel() {
					events.add("cancel");
				}
			});
			File out = tmp.newFile("app-2.0.apk");
			// as HomePage splits "FTP=host/update/app-2.0.apk"
			manager.download("update", "app-2.0.apk", new FileOutputStream(out));

			// The check runs as soon as download returns, so the test expects both callbacks to
			// have fired by then.
			assertEquals("[start, done]", events.toString());
			assertArrayEquals(apk, Files.readAllBytes(out.toPath()));
		} finally {
			server.stop();
		}
	}
}
