/*
 * Stand-in for the app-update FTP server (the host named in the update check's "FTP=host/dir/file"
 * answer): an anonymous, read-only Apache FtpServer on 127.0.0.1 serving a local directory, so
 * ftp/FTPManager can download the update file from it.
 */
package com.lanrotor.stubs.device;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class UpdateFtpServer {

	private final File root;
	private final int port;
	private FtpServer server;
	private Listener listener;

	/** root: the directory served as "/"; port 0 takes a free port (see getPort). */
	public UpdateFtpServer(File root, int port) {
		this.root = root;
		this.port = port;
	}

	public void start() throws FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		listener = lf.createListener();
		factory.addListener("default", listener);

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(root.getAbsolutePath());
		users.save(anonymous);
		factory.setUserManager(users);

		server = factory.createServer();
		server.start();
	}

	public int getPort() {
		return server.isStopped() ? -1 : listener.getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	public static void main(String[] args) throws Exception {
		UpdateFtpServer ftp = new UpdateFtpServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		ftp.start();
		System.out.println("update FTP stand-in on 127.0.0.1:" + ftp.getPort() + " serving " + args[0]);
	}
}
