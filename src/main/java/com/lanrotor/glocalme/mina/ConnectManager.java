/*
 * Funnels every outgoing request through one background handler thread that owns a single
 * MinaClient connection to the Wi-Fi gateway. sendMessage only queues a message. The callback
 * later checks the Wi-Fi state and connects on demand, trying the G2 port first unless the device
 * is a G1P/G1S and otherwise the FOTA port. It then sends the request only if its type matches the
 * kind of device it connected to. setApplication must be called first: with no Application, every
 * queued request is dropped. Requests are handled one at a time in queue order, so connecting and
 * sending never overlap on this path.
 */
package com.lanrotor.glocalme.mina;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.lanrotor.glocalme.mina.msg.FotaMsg;
import com.lanrotor.glocalme.mina.msg.G2Req;
import com.lanrotor.glocalme.mina.msg.ProtocolPackReq;
import com.lanrotor.glocalme.util.DeviceUtil;
import com.lanrotor.glocalme.util.WifiUtil;

/**
 * Description: (长连接控制对象，唯一连接接口，控制所有的长连接发送)
 *
 */
public class ConnectManager {

    private static final String TAG = ConnectManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so the handler thread starts then and lives for the
     * rest of the process.
     */
    private static ConnectManager mInstance = new ConnectManager();

    public static ConnectManager get() {
        return mInstance;
    }

    private MinaClient mMinaClient;
    private HandlerThread mHandlerThread;
    private Handler mHandler;   // 消息发送处理器

    protected Application mApplication;

    public void setApplication(Application application) {
        mApplication = application;
    }

    private ConnectManager() {
        mMinaClient = new MinaClient();
        mHandlerThread = new HandlerThread("connect thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), mCallback);
    }

    /**
     * True only while the client's remote address uses the G2 port; it still reflects the last
     * address after a disconnect, but not after close.
     */
    public boolean isG2Device() {
        return mMinaClient != null && mMinaClient.isG2Device();
    }

    /**
     * Posts with what = 1, the only code the callback acts on; a null request is still queued but
     * is then dropped because null fails the instanceof check.
     */
    public void sendMessage(ProtocolPackReq protocalPackReq) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(1, protocalPackReq);
            message.sendToTarget();
        }
    }

    /**
     * Runs on the caller's thread, not the connect thread; the next queued request connects again,
     * after either disconnect or close.
     */
    public void disconnect() {
        mMinaClient.disconnect();
    }

    public void close() {
        mMinaClient.close();
    }

    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof ProtocolPackReq) {
                        try {
                            // Nothing is sent unless the phone is on the device's Wi-Fi with an
                            // IP; otherwise the request is silently dropped.
                            if (mApplication != null && DeviceUtil.isGlocalMeWifiAndGetIP(mApplication)) {
                                if (!mMinaClient.isConnected()) {
                                    boolean isG2Connected = false;
                                    // Port 8012 is tried first unless the device is a G1P/G1S. If it
                                    // fails or is skipped, 8001 is used on the same gateway.
                                    if (!DeviceUtil.isG1POrG1S_Wifi(mApplication)) {
                                        // G2接口连接8012
                                        isG2Connected = mMinaClient.connect(WifiUtil.getGateWay(mApplication), FotaMsg.PORT_G2);
                                        Log.d(TAG, "非G1S设备，尝试连接G2接口，状态：" + isG2Connected);
                                    }
                                    // A failed G2 attempt has already posted its error on the
                                    // EventBus, even if this fallback then succeeds.
                                    if (!isG2Connected) {
                                        mMinaClient.connect(WifiUtil.getGateWay(mApplication), FotaMsg.PORT); // Fota接口连接8001
                                    }
                                }
                                if (mMinaClient.isConnected()) {
                                    ProtocolPackReq protocolPackReq = (ProtocolPackReq) msg.obj;
                                    if (protocolPackReq != null) {
                                        // Each connection carries only one message family: on the
                                        // FOTA port a G2Req is dropped, and on the G2 port any
                                        // request that is not a G2Req is dropped.
                                        if (!mMinaClient.isG2Device() && protocolPackReq instanceof G2Req) {
                                            Log.d(TAG, "当前连接非G2设备，抛弃G2消息请求：" + protocolPackReq);
                                            return true;
                                        }
                                        if (mMinaClient.isG2Device() && !(protocolPackReq instanceof G2Req)) {
                                            Log.d(TAG, "当前连接G2设备，抛弃非G2消息请求：" + protocolPackReq);
                                            return true;
                                        }
                                        mMinaClient.sendMessage(protocolPackReq);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception drops just this request; the thread goes on serving
                            // the queue.
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

}
