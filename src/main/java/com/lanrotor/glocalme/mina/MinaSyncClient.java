/*
 * Does blocking request/response exchanges over its own MINA connection, separate from MinaClient.
 * The constructor builds one connector with the same codec and turns on read operations, so a
 * caller can write a request and then pull the next decoded message with session.read. sendMessage
 * returns either that response or a Throwable describing the failure, so callers must check the
 * result's type. connect must run first to set the remote address that sendMessage's reconnect
 * reuses.
 */
package com.lanrotor.glocalme.mina;

import android.util.Log;

import com.lanrotor.glocalme.mina.msg.ProtocolPackReq;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Description: (MINA客户端同步协议客户端)
 *
 */
public class MinaSyncClient {

    private static final String TAG = MinaSyncClient.class.getSimpleName();
    private SocketConnector connector;
    private ConnectFuture future;

    public MinaSyncClient() {
        System.setProperty("java.net.preferIPv6Addresses", "false");
        connector = new NioSocketConnector();
        // Waits at most 10 seconds per connect attempt.
        connector.setConnectTimeoutMillis(10000L);
        DefaultIoFilterChainBuilder filterChainBuilder = connector.getFilterChain();
        //自定义的编解码器
        filterChainBuilder.addLast("FotaDiagCodec", new ProtocolCodecFilter(new FotaMessageCodecFactory()));
        // Idle time is in seconds, so the session goes reader-idle after 10 s without incoming
        // data.
        connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, 10);
        //长连接
        connector.getSessionConfig().setKeepAlive(true);
        //执行数据传输时，以下read（）仅当读到数据时执行，如果没有执行流，则一直阻塞
        connector.getSessionConfig().setUseReadOperation(true);
    }

    private void setDefaultAddress(String host, int port) {
        SocketAddress soketAddress = new InetSocketAddress(host, port);
        connector.setDefaultRemoteAddress(soketAddress);
    }

    public synchronized boolean connect(String host, int port) {
        setDefaultAddress(host, port);
        // Each call replaces the future, so isConnected and getSession follow the newest attempt.
        future = connector.connect();
        //等待是否连接成功，相当于是转异步执行为同步执行。 否则方法执行完成后，马上执行写，可能连接还没成功，消息无法写
        future.awaitUninterruptibly();// 等待连接创建完成
        boolean status = future.isConnected();
        Throwable e = future.getException();
        if (e != null) {
            e.printStackTrace();
        }
        Log.d(TAG, "connect(ip=" + host + ",port=" + port + ") status=" + status + ",exception:" + future.getException());
        return status;
    }

    public boolean isConnected() {
        boolean flag = false;
        if (future != null) {
            IoSession session = getSession();
            // A future can still report connected while its session is closed or closing, so the
            // session is checked too.
            if (future.isConnected() && session != null && session.isConnected() && !session.isClosing()) {
                flag = true;
            }
        }
        return flag;
    }

    public Object sendMessage(ProtocolPackReq req) {
        // The default of 12 000 ms applies to the write wait and to the read wait separately.
        return sendMessage(req, 12000L);
    }

    public Object sendMessage(ProtocolPackReq req, long timeout) {
        Object object = null;
        // do/while(false) runs once and lets each failure break out with its result already set.
        do {
            // A null request returns null, which is distinct from the Throwable results.
            if (req == null) {
                break;
            }
            boolean isConnected = isConnected();
            if (!isConnected) {
                // The reconnect reuses the address from the last connect; if it fails, a
                // ConnectException is returned.
                isConnected = requestConnect();
            }
            if (!isConnected) {
                object = new ConnectException("connected failed");
                break;
            }
            IoSession session = getSession();
            Log.d(TAG, "sendMessage(),session connect:" + (session.isConnected()) + ", session=" + session + ",req=" + req);
            if ((session != null) && session.isConnected()) {
                WriteFuture writeFuture = session.write(req);
                // Waits up to the timeout for the write. A write still pending after that is not
                // treated as a failure, and the read follows.
                writeFuture.awaitUninterruptibly(timeout);
                if (writeFuture.getException() != null) {
                    object = writeFuture.getException();
                    break;
                }
                // read() yields the next decoded message queued on the session, not one matched to
                // this particular request.
                ReadFuture readFuture = session.read();//读取数据
                // On timeout, the read future's exception is returned, or a new
                // SocketTimeoutException if there is none. With the 12 000 ms default, a slow
                // device can take up to 24 s across the write and read waits before this returns.
                if (readFuture.awaitUninterruptibly(timeout)) {
                    object = readFuture.getMessage();
                } else {
                    Throwable e = readFuture.getException();
                    if (e == null) {
                        e = new SocketTimeoutException();
                    }
                    object = e;
                }
            } else {
                object = new ConnectException("session failed");
            }
        } while (false);
        return object;
    }

    private IoSession getSession() {
        IoSession session = null;
        if (future != null && future.isConnected()) {
            session = future.getSession();
        }
        return session;
    }

    private boolean requestConnect() {
        if (connector != null) {
            try {
                // Any exception from connecting is caught and reported as false.
                ConnectFuture future = connector.connect();
                future.awaitUninterruptibly();
                this.future = future;
                IoSession session = future.getSession();
                if (session == null || !session.isConnected()) {
                    return false;
                } else {
                    System.out.println("断线重连[" + connector.getDefaultRemoteAddress().getHostName() +
                            ":" + connector.getDefaultRemoteAddress().getPort() + "]" + "成功");
                    return true;
                }
            } catch (Exception ex) {
                System.out.println("重连服务器登录失败,5秒再连接一次:" + ex.getMessage());
            }
        }
        return false;
    }

    public void disconnect() {
        IoSession session = getSession();
        if (session != null) {
            session.close(true);
            // Waits at most 10 ms for the close to finish, so the session may still be closing
            // when this returns.
            session.getCloseFuture().awaitUninterruptibly(10L);
        }
    }

    public void close() {
        disconnect();
        if (connector != null) {
            connector.dispose();
            // With the connector null, requestConnect returns false from then on.
            connector = null;
        }
    }

}
