package com.lanrotor.glocalme.mina;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Description: (编解码器工厂) One encoder and one decoder serve every session; the decoder keeps
 * its partial-frame buffer per session.
 */
public class FotaMessageCodecFactory implements ProtocolCodecFactory {

    /**
     * One encoder instance serves every session at once, so it must not keep per-message state in
     * fields.
     */
    private final FotaMessageEncoder encoder = new FotaMessageEncoder();
    private final FotaMessageDecoder decoder = new FotaMessageDecoder();

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        // Every session gets this same decoder; its partial-frame buffer must therefore live in
        // the session.
        return decoder;
    }
}
