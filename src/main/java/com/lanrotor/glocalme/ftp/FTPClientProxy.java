/*
 * Wraps one Apache Commons Net FTPClient for a single FTPCfg. The expected order is connect, then
 * login, then listing or changing directory, then opening a binary download stream and confirming
 * it with isDone, and finally close. The same client instance serves the proxy's whole life, so
 * each step works on the connection the earlier steps left behind.
 */
package com.lanrotor.glocalme.ftp;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP客户端代理: the few FTPClient calls FTPManager makes, each turning failures into a false or
 * null result except changeWorkingDirectory and getRemoteFileStream, whose IOException the caller
 * handles.
 */
public class FTPClientProxy {

    private static final String TAG = FTPClientProxy.class.getSimpleName();
    private final FTPCfg config;
    private final FTPClient ftpClient = new FTPClient();

    public FTPClientProxy(FTPCfg cfg) {
        this.config = cfg;
    }

    public FTPCfg getConfig() {
        return config;
    }

    /**
     * Success needs both a connection without IOException and a 2xx reply to the server's
     * greeting; a 4xx or 5xx greeting gives false while the socket stays open, so close is still
     * needed.
     */
    public boolean connect() {
        try {
            ftpClient.connect(config.address, config.port);
            ftpClient.enterLocalPassiveMode(); // 手机多在NAT后，数据连接由客户端发起
            return FTPReply.isPositiveCompletion(ftpClient.getReplyCode());
        } catch (IOException e) {
            Log.e(TAG, "connect " + config.address + ":" + config.port + " failed", e);
            return false;
        }
    }

    public boolean login() {
        try {
            return ftpClient.login(config.user, config.pass);
        } catch (IOException e) {
            Log.e(TAG, "login failed", e);
            return false;
        }
    }

    /**
     * Null here means the listing failed with an I/O error, which callers must tell apart from an
     * empty array for an empty directory.
     */
    public FTPFile[] getFTPFiles(String path) {
        try {
            return ftpClient.listFiles(path);
        } catch (IOException e) {
            Log.e(TAG, "list " + path + " failed", e);
            return null;
        }
    }

    public boolean changeWorkingDirectory(String path) throws IOException {
        return ftpClient.changeWorkingDirectory(path);
    }

    /**
     * 以二进制方式取远程文件的输入流; isDone must be called after the stream is closed.
     */
    public InputStream getRemoteFileStream(String name) throws IOException {
        // The type is switched before every retrieval because FTP transfers default to ASCII,
        // which could rewrite line endings inside the file.
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        return ftpClient.retrieveFileStream(name);
    }

    /**
     * completePendingCommand reads the server's final reply for the finished transfer; false means
     * the server did not confirm it or the reply could not be read.
     */
    public boolean isDone() {
        try {
            return ftpClient.completePendingCommand();
        } catch (IOException e) {
            Log.e(TAG, "transfer not completed", e);
            return false;
        }
    }

    /**
     * Logout and disconnect are tried separately so that a failed logout, for example on a dropped
     * connection, still closes the socket.
     */
    public void close() {
        try {
            ftpClient.logout();
        } catch (IOException e) {
            Log.d(TAG, "logout: " + e);
        }
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            Log.d(TAG, "disconnect: " + e);
        }
    }
}
