/*
 * Splits the byte stream into length-prefixed frames and turns each one into a response object for
 * the session's handler. Every frame starts with a 4-byte length, and the next 4 bytes decide the
 * format. In diagnosis and upgrade/query frames the length counts the whole frame, including
 * itself and a 4-byte trailer; any other frame is treated as G2, whose length counts only a JSON
 * body. An incomplete frame rewinds to the mark and returns false, so the base decoder waits for
 * more bytes. Bytes left over after a frame return true, so it decodes again.
 */
package com.lanrotor.glocalme.mina;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lanrotor.glocalme.mina.msg.FotaDiagRsp;
import com.lanrotor.glocalme.mina.msg.FotaMsg;
import com.lanrotor.glocalme.mina.msg.FotaUpgradeRsp;
import com.lanrotor.glocalme.mina.msg.G2Rsp;
import com.lanrotor.glocalme.util.JsonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Description: (消息解码器)
 *
 */
public class FotaMessageDecoder extends CumulativeProtocolDecoder {

    private static final String TAG = FotaMessageDecoder.class.getSimpleName();
    /**
     * Formats the diagnosis timestamp, read as epoch milliseconds, for the log only.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected boolean doDecode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
        Log.d(TAG, "doDecode() ,data:" + ioBuffer.toString());
        if (ioBuffer.remaining() >= 4) {
            ioBuffer.mark();
            int lenth = ioBuffer.getInt(); //取长度
            if (lenth < 0) {
                throw new ProtocolDecoderException("invalid packet length: " + lenth);
            }
            // The length counts its own 4 bytes, so a FOTA frame is complete once lenth ≤
            // remaining + 4; for example, lenth 30 needs 26 more bytes after the prefix.
            if (lenth > (ioBuffer.remaining() + 4)) {
                //如果消息内容不够，则重置，相当于不读取size
                ioBuffer.reset();
                return false;
            }

            int command = ioBuffer.getInt(); //取指令
            if (FotaMsg.isDiagnosis(command)) {
                long time = ioBuffer.getLong();
                int item = ioBuffer.getInt();

                // A diagnosis frame is length 4 + command 4 + time 8 + item 4 + body + trailer 4,
                // so the body is lenth − 24; for example, lenth 40 leaves a 16-byte text body.
                int msgLen = lenth - 8 - 8 - 8;
                if (msgLen < 0 || msgLen > ioBuffer.remaining()) {
                    throw new ProtocolDecoderException("invalid packet length: " + lenth);
                }
                byte[] msg = new byte[msgLen];
                ioBuffer.get(msg, 0, msgLen);

                // The bytes are decoded with the platform default charset.
                String info = new String(msg);

                // 结束处理
                ioBuffer.getInt();
                // When the factory returns null for an item, nothing is emitted, but the frame is
                // still consumed and logged.
                FotaDiagRsp packet = FotaDiagRsp.getFactory(item, info);
                if (packet != null) {
                    packet.setItem(item);
                    packet.setTime(time);
                    packet.setData(info);
                    protocolDecoderOutput.write(packet);
                }
                Log.d(TAG, "合法Fota诊断数据包，item:" + item + ",time:" + time + "[" + mDateFormat.format(new Date(time)) + "]" + ",data:" + (packet == null ? "" : packet.getData()));
            } else if (FotaMsg.isUpgrade(command) || FotaMsg.isOtherQuery(command)) {
                // An upgrade/query frame is length 4 + command 4 + body + trailer 4, so the body
                // is lenth − 12; the raw bytes go to the factory undecoded.
                int msgLen = lenth - 12;
                if (msgLen < 0 || msgLen > ioBuffer.remaining()) {
                    throw new ProtocolDecoderException("invalid packet length: " + lenth);
                }
                byte[] msg = new byte[msgLen];
                ioBuffer.get(msg, 0, msgLen);
                // 结束处理
                ioBuffer.getInt();
                FotaUpgradeRsp packet = FotaUpgradeRsp.getFactory(command, msg);
                protocolDecoderOutput.write(packet);
                Log.d(TAG, "合法Fota升级数据包，cmd:" + command + ",data:" + packet);
            } else {
                // 回到长度字段之后，按G2的JSON数据包解析
                ioBuffer.reset();
                ioBuffer.getInt();
                // G2 的长度不含自身：内容未到齐则重置等待
                if (ioBuffer.remaining() < lenth) {
                    ioBuffer.reset();
                    return false;
                }
                boolean isG2Rsp = false;
                if (ioBuffer.remaining() >= lenth) {
                    byte[] message = new byte[lenth];
                    ioBuffer.get(message, 0, lenth);
                    String data = new String(message);
                    JSONObject jsonObject = JsonHelper.parseObject(data);
                    if (jsonObject != null) {
                        isG2Rsp = true;
                        // A null here means valid JSON that maps to no known response; it is
                        // dropped but still counts as a G2 packet for the log below.
                        G2Rsp g2Rsp = G2Rsp.getFactory(jsonObject);
                        if (g2Rsp != null) {
                            protocolDecoderOutput.write(g2Rsp);
                        }
                        Log.d(TAG, "合法G2数据包:" + data);
                    }
                }
                // A body that is not JSON has been read above and is discarded, so the stream
                // moves past it.
                if (!isG2Rsp) {
                    Log.d(TAG, "返回数据包不是21004，实际CMD：" + command);
                }
            }
            if (ioBuffer.remaining() > 0) {//如果读取内容后还粘了包，就让父类再重读一次。
                return true;
            }
        } else {
            return false;
        }
        // Reached when the frame used up every byte. The message is already in the output, and
        // returning false ends this pass with nothing left to keep.
        return false;
    }

}
