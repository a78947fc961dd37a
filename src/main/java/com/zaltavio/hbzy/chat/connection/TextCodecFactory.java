/*
 * Gives every session the same UTF-8 string encoder and length-prefixed decoder; IMConnection
 * installs it as its codec filter.
 */
package com.zaltavio.hbzy.chat.connection;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;

/**
 * {@link ProtocolCodecFactory} implementation.
 */
public class TextCodecFactory implements ProtocolCodecFactory {

    ProtocolEncoderAdapter encoder = new StringEncoder(Charset.forName("UTF-8"));
    /**
     * One shared instance is enough because the decoder keeps its buffered bytes per session in a
     * session attribute.
     */
    ProtocolDecoder decoder = new LengthPrefixedDecoder(Charset.forName("UTF-8"));

    @Override
    public ProtocolDecoder getDecoder(IoSession arg0) throws Exception {
        return decoder;
    }


    @Override
    public ProtocolEncoder getEncoder(IoSession arg0) throws Exception {
        return encoder;
    }

}
