/*
 * Frames each outgoing request in the formats the decoder reads. The request writes its own body,
 * then a 4-byte length goes in front. Requests other than G2Req also get the same length repeated
 * as a 4-byte trailer, and for them the length counts the whole frame; G2Req frames carry only the
 * body length. Objects that are not a ProtocolPackReq produce no output.
 */
package com.lanrotor.glocalme.mina;

import android.util.Log;

import com.lanrotor.glocalme.mina.msg.G2Req;
import com.lanrotor.glocalme.mina.msg.ProtocolPackReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Description: (消息编码器)
 *
 */
public class FotaMessageEncoder extends ProtocolEncoderAdapter {

    private static final String TAG = FotaMessageEncoder.class.getSimpleName();

    @Override
    public void encode(IoSession ioSession, Object o, ProtocolEncoderOutput protocolEncoderOutput) throws Exception {
        if (o instanceof ProtocolPackReq) {
            ProtocolPackReq req = (ProtocolPackReq) o;
            IoBuffer buffer = IoBuffer.allocate(128);
            buffer.setAutoExpand(true).setAutoShrink(true); // 自动扩充大小和自动缩减大小。
            req.write(buffer);
            // After flip, limit equals the body size, so limit gives the byte count and put copies
            // just the body.
            buffer.flip();

            boolean isG2Req = o instanceof G2Req;
            int len = buffer.limit();
            if (!isG2Req) {
                // For example, a 20-byte body gives len 28, written before and after it, for a
                // 28-byte frame; a 20-byte G2 body gets prefix 20 and a 24-byte frame.
                len = buffer.limit() + 4 + 4; // 报文长度+后面4字节固定
            }
            IoBuffer sendData = IoBuffer.allocate(256);
            sendData.setAutoExpand(true);
            sendData.putInt(len);
            sendData.put(buffer);
            if (!isG2Req) {
                sendData.putInt(len);
            }
            buffer.free();

            sendData.flip();
            protocolEncoderOutput.write(sendData);
            protocolEncoderOutput.flush();
            sendData.free();

            Log.d(TAG, "ProtocolPackReq() ,data=" + req);
        }
    }

}
