/*
 * Contract for requests that serialize themselves into an outgoing IoBuffer.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public interface ProtocolPackReq {
    void write(IoBuffer buf);
}
