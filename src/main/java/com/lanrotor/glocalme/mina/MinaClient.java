/*
 * Keeps one asynchronous MINA connection and relays everything it hears onto the EventBus. connect
 * lazily builds a single connector with the codec filter and this object as handler. It points the
 * connector at the given host and port and blocks until the attempt ends. Decoded responses,
 * caught exceptions, failed connects and idle timeouts all go to the default EventBus, so
 * subscribers tell results from errors by type. The remote address set by the last connect is
 * reused by the reconnect inside sendMessage and by isG2Device, until close disposes the
 * connector.
 */
package com.lanrotor.glocalme.mina;

import android.util.Log;

import com.lanrotor.glocalme.mina.msg.FotaMsg;
import com.lanrotor.glocalme.mina.msg.ProtocolPackReq;

import de.greenrobot.event.EventBus;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Description: (MINA客户端)
 *
 */
public class MinaClient extends IoHandlerAdapter {

    private static final String TAG = MinaClient.class.getSimpleName();
    private SocketConnector connector;
    private ConnectFuture future;

    public MinaClient() {
        // A JVM-wide setting that makes name lookups prefer IPv4 addresses when the host string is
        // resolved.
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    public synchronized boolean connect(String host, int port) {
        boolean status = false;
        try {
            if (connector == null) {
                connector = new NioSocketConnector();
                // The 5-second connect timeout bounds how long awaitUninterruptibly below can
                // block.
                connector.setConnectTimeoutMillis(5000);
                DefaultIoFilterChainBuilder filterChainBuilder = connector.getFilterChain();
                filterChainBuilder.addLast("FotaDiagCodec", new ProtocolCodecFilter(new FotaMessageCodecFactory()));
                connector.setHandler(this);
            }
            // MINA idle times are in seconds: after 20 s with nothing read, sessionIdle closes the
            // session.
            connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, 20);
            SocketAddress soketAddress = new InetSocketAddress(host, port);
            connector.setDefaultRemoteAddress(soketAddress);
            // The new future replaces the old one, so isConnected and getSession now refer to this
            // attempt.
            future = connector.connect();
            future.awaitUninterruptibly();// 等待连接创建完成
            status = isConnected();
            Throwable e = future.getException();
            if (e != null) {
                e.printStackTrace();
            }
            // A failed attempt always posts a Throwable: the future's own exception, or a
            // ConnectException when there is none.
            if (!status) {
                if (e == null) {
                    e = new ConnectException("connnect glocalme device failed");
                }
                EventBus.getDefault().post(e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If building the connector or the address threw before connect(), future can still be
        // null here.
        Log.d(TAG, "connect(ip=" + host + ",port=" + port + ") status=" + status + ",exception:" + (future == null ? null : future.getException()));
        return status;
    }

    /**
     * 是否是G2设备：G2设备固定端口是8012
     */
    public boolean isG2Device() {
        // With no connector or address the port is 0, so the result is false before the first
        // connect and after close.
        boolean status = false;
        InetSocketAddress addr = null;
        if (connector != null) {
            addr = connector.getDefaultRemoteAddress();
        }
        int port = addr != null ? addr.getPort() : 0;
        if (FotaMsg.PORT_G2 == port) {
            status = true;
        }
        return status;
    }

    public boolean isConnected() {
        boolean flag = false;
        try {
            if (future != null) {
                IoSession session = getSession();
                // All checks are needed, because a future can still report connected while its
                // session is already closing after an error or an idle close.
                if (future.isConnected() && session != null && session.isConnected() && !session.isClosing()) {
                    flag = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void sendMessage(ProtocolPackReq req) {
        try {
            // Reconnects to the address from the last connect; if that fails, the request is not
            // written and any exception is only logged.
            if (!isConnected()) {
                requestConnect();
            }
            IoSession session = getSession();
            Log.d(TAG, "sendMsg(),session connect:" + (session.isConnected()) + ", session=" + session + ",req=" + req);
            if ((session != null) && session.isConnected() && !session.isClosing() && (req != null)) {
                // The write is asynchronous and its result is not awaited here; success shows up
                // only in the messageSent log.
                session.write(req);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private IoSession getSession() {
        IoSession session = null;
        if (future != null && future.isConnected()) {
            session = future.getSession();
        }
        return session;
    }

    public void disconnect() {
        try {
            IoSession session = getSession();
            if (session != null) {
                session.close(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            disconnect();
            if (connector != null) {
                // Disposing frees the connector's I/O resources. Setting it to null makes the next
                // connect build a fresh connector and makes isG2Device false.
                connector.dispose();
                connector = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接建立后会调用该方法
     */
    @Override
    public void sessionOpened(final IoSession session) throws Exception {
        super.sessionOpened(session);
        Log.d(TAG, "sessionOpened(), session=" + session);
    }

    /**
     * 连接接收消息
     *
     * @param msg 接收到的消息
     */
    @Override
    public void messageReceived(IoSession session, Object msg) throws Exception {
        // Every object the decoder wrote arrives here and is posted unchanged.
        Log.d(TAG, "messageReceived(), session=" + session + ",message=" + msg);
        // 直接消费
        EventBus.getDefault().post(msg);
    }

    /**
     * 消息发送出去后会调用该方法
     */
    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
        Log.d(TAG, "messageSent(), session=" + session + ",message=" + message);
    }

    /**
     * 链接断开时会调用该方法
     */
    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);
        Log.d(TAG, "sessionClosed(), session=" + session);
    }

    /**
     * 异常处理方法
     */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        super.exceptionCaught(session, cause);
        Log.d(TAG, "exceptionCaught(), session=" + session + ",message=" + cause);
        cause.printStackTrace();
        // Closing at once makes isConnected false, so the next request through sendMessage or
        // ConnectManager reconnects.
        session.close(true);
        EventBus.getDefault().post(cause);
    }

    /**
     * 空闲处理方法
     */
    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        super.sessionIdle(session, status);
        if (session != null) {
            session.close(true);
        }
        // Posted after closing, so listeners see the drop as an error event like any other
        // exception.
        EventBus.getDefault().post(new RuntimeException("sessionIdle"));
        Log.d(TAG, "sessionIdle(), session=" + session + ",IdleStatus=" + status);
    }

    private boolean requestConnect() {
        if (connector != null) {
            try {
                // Uses the default remote address from the last connect; the idle time and the
                // codec stay as set before.
                ConnectFuture future = connector.connect();
                future.awaitUninterruptibly();
                // Stored even on failure, so isConnected reports the latest attempt.
                this.future = future;
                IoSession session = future.getSession();
                if (session == null || !session.isConnected()) {
                    return false;
                } else {
                    System.out.println("断线重连[" + connector.getDefaultRemoteAddress().getHostName() +
                            ":" + connector.getDefaultRemoteAddress().getPort() + "]" + "成功");
                    return true;
                }
            } catch (Throwable ex) {
                System.out.println("重连服务器登录失败,5秒再连接一次:" + ex.getMessage());
            }
        }
        return false;
    }

}
