/*
 * Decodes binary command responses from a MINA IoBuffer into typed objects. getFactory wraps the
 * raw bytes and picks a class by command code. That class's constructor then reads fields in order
 * from the same buffer position: this base constructor reads the 4-byte status first, and a
 * subclass such as FotaUpdateProgressRsp reads its own fields next. The static parseInt and
 * parseString helpers do the reading. They return 0 or null instead of throwing when bytes run
 * short.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaUpgradeRsp {
    // 随便一条响应消息结构一样，都以状态码开头
    private int STA;

    public int getSTA() {
        return STA;
    }

    public void setSTA(int sTA) {
        STA = sTA;
    }

    public FotaUpgradeRsp(IoBuffer buf) {
        if (null != buf) {
            setSTA(parseInt(buf));
        }
    }

    /**
     * Success means the status word equals 100. A status that was never read leaves STA at 0,
     * which counts as failure.
     */
    public boolean isSuccess() {
        return (100 == STA);
    }

    /**
     * Reads a 4-byte length n, then n bytes, decoded with the platform default charset and
     * trimmed. It returns null when fewer than 4 bytes remain, or when n is negative or larger
     * than what is left; in that second case the 4 length bytes have already been consumed.
     */
    public static String parseString(IoBuffer buf) {
        String s = null;
        if (null != buf) {
            if (buf.remaining() >= 4) {
                int n = buf.getInt();
                if (n >= 0 && n <= buf.remaining()) {
                    byte[] array = new byte[n];
                    buf.get(array, 0, n);
                    s = new String(array).trim();
                }
            }
        }
        return s;
    }

    /**
     * Reads in the buffer's byte order. With fewer than 4 bytes left, for example a 2-byte tail,
     * it returns 0 and does not move the position.
     */
    public static int parseInt(IoBuffer buf) {
        int n = 0;
        if (null != buf) {
            if (buf.remaining() >= 4) {
                n = buf.getInt();
            }
        }
        return n;
    }

    public static FotaUpgradeRsp getFactory(int cmd, byte[] array) {
        FotaUpgradeRsp rsp;
        IoBuffer buf = IoBuffer.wrap(array);
        switch (cmd) {
            case FotaMsg.CMD_RSP_GET_VERSION_INFO_FOTA:
            case FotaMsg.CMD_RSP_GET_VERSION_INFO_HUME: {
                // 获取版本信息响应
                rsp = new FotaGetVersionRsp(buf);
                break;
            }
            case FotaMsg.CMD_RSP_PACK_UPLOAD_BEG: {
                rsp = new FotaPackUploadBegRsp(buf);
                break;
            }
            case FotaMsg.CMD_RSP_PACK_UPLOAD_DAT: {
                rsp = new FotaPackUploadDatRsp(buf);
                break;
            }
            case FotaMsg.CMD_RSP_PACK_UPLOAD_END: {
                rsp = new FotaPackUploadEndRsp(buf);
                break;
            }
            case FotaMsg.CMD_RSP_UPDATE_PROGRESS: {
                rsp = new FotaUpdateProgressRsp(buf);
                break;
            }
            case FotaMsg.CMD_RSP_WIFI_MODIFY: {
                rsp = new FotaWifiModifyRsp(buf);
                break;
            }
            case FotaMsg.CMD_RSP_HALT_DEVICE: {
                rsp = new FotaHaltDeviceRsp(buf);
                break;
            }
            case FotaMsg.CMD_RSP_GET_BATTERY: {
                rsp = new FotaGetBatteryRsp(buf);
                break;
            }
            case FotaMsg.CMD_RSP_CONNECTED_NUM: {
                rsp = new FotaConnectedNumRsp(buf);
                break;
            }

            // Unknown codes still produce a base response that carries only the status.
            default:
                rsp = new FotaUpgradeRsp(buf);
                break;
        }
        // Freed only after the chosen constructor has finished reading, since the response keeps
        // parsed values rather than the buffer.
        buf.free();
        return rsp;
    }
}
