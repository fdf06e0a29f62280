/*
 * Downloads one remote file over FTP into a caller-supplied stream and reports progress through a
 * listener. download connects and logs in, then finds the file's size in a directory listing. It
 * then streams the file and reports cancel, done or error before closing the connection. A
 * volatile stop flag lets another thread end the copy. setListener must be called before download,
 * because the listener is used without a null check.
 */
package com.lanrotor.glocalme.ftp;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPFile;

/**
 * FTP文件下载管理类
 *
 */
public class FTPManager {
    
    private FTPClientProxy ftpProxy;
    private IRetrieveListener listener;
    /**停止下载*/
    private volatile boolean stopDownload = false;
    
    public FTPManager(FTPCfg cfg) {
        ftpProxy = new FTPClientProxy(cfg);
    }
    
    public interface IRetrieveListener {
        void onStart();

        /**
         * 返回提取下载进度
         * 
         * @param totalLen
         *            文件总长度
         * @param currentPos
         *            当前下载到的位置
         */
        void onTrack(int totalLen, int currentPos);

        /**已经下载完了*/
        void onDone();

        void onError();
        
        void onCancel();
    }
    
    public void setListener(IRetrieveListener listener) {
        this.listener = listener;
    }
    
    public void setStopDownload(boolean stopDownload) {
        this.stopDownload = stopDownload;
    }
    
    /**连接并登录FTP**/
    private boolean connectLogin(){
        // A failed login closes the connection that connect opened; a failed connect returns false
        // directly.
        boolean ok = false;
        if(ftpProxy.connect()){
            ok = ftpProxy.login();
            if(!ok){
                close();
            }
        }
        return ok;
    }
    
    /**作用：显示远程文件列表
     * @param path */
    public FTPFile[] showListFile(String path) {
        return ftpProxy.getFTPFiles(path);
    }
    
    
    /**下载远程文件
     * @param path 远程文件夹路径
     * @param filename 远程文件名
     * @param ous 输出流 */
    public void download(String path, String filename, FileOutputStream ous){
        listener.onStart();
        if(!connectLogin()){
            // The output stream is left open on this path, so the caller still owns it.
            listener.onError();
        }else{
            // With the default config, each read copies at most 1024 bytes.
            byte[] buffer = new byte[ftpProxy.getConfig().bufferSize];

            int now = 0;// 已经下载的字节数目
            // Stays 0 when the listing is null or has no matching name; any download that then
            // writes bytes ends in onError.
            int max = 0;
            
            FTPFile[] fs = showListFile(path);
            if(fs!=null){
                for(FTPFile f:fs){
                    // 获取远程文件的尺寸，以便显示下载进度
                    if(filename.equalsIgnoreCase(f.getName())){
                        // The long size is cast to int, so it is exact only up to
                        // Integer.MAX_VALUE bytes.
                        max = (int) f.getSize();
                        System.out.println("FTP文件大小"+max);
                    }
                }
            }
            
            long currentTime = System.currentTimeMillis();
            try {
                // 定位到远程文件夹
                ftpProxy.changeWorkingDirectory(path);
                // 取得远程文件输入流
                InputStream ins = ftpProxy.getRemoteFileStream(filename);
                // The stop flag is checked only after a read returns, so a cancel takes effect on
                // the next chunk. The loop then ends and reports onCancel.
                while (true) {
                    int len = ins.read(buffer);
                    if (len == -1||stopDownload) {
                        break;
                    }
                    ous.write(buffer, 0, len);
                    now += len;
                    // Progress is throttled to at most one onTrack per second; for example, a
                    // transfer that finishes in 0.8 s never calls onTrack.
                    if (System.currentTimeMillis() - currentTime > 1000) {
                        listener.onTrack(max, now);
                        currentTime = System.currentTimeMillis();
                    }
                    System.out.println("已下载" + now);
                }
                // 关闭输出流和远程文件输入流
                try {
                    if (ous != null) {
                        ous.flush();
                        ous.close();
                    }
                    if (ins != null) {
                        ins.close();
                    }
                } catch (Exception eout) {
                    // The status check below still runs after this, so the listener can receive
                    // onError followed by onDone or onCancel.
                    listener.onError();
                }
                System.out.println("总共下载" + now);

                // Cancel takes priority. Done requires the proxy's completion check and a byte
                // count equal to the listed size: with max 2048, now 2048 gives onDone and now
                // 1024 gives onError.
                if(stopDownload){
                    listener.onCancel();
                }else if(ftpProxy.isDone()&&now==max){
                    listener.onDone();
                }else{
                    listener.onError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError();
            } finally {
                // Runs on every path after a successful login, so the connection is closed whether
                // the transfer succeeded, failed or was cancelled.
                close();
            }
        }
    }
    
    public void close(){
        ftpProxy.close();
    }
}
