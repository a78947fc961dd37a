/*
 * Encodes an object's string form into bytes in the given charset. It adds no header, length or
 * terminator, so any framing the server expects has to be part of the string itself.
 */
package com.zaltavio.hbzy.chat.connection;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * {@link StringEncoder} 类用于将对象的字符串形式编码为字节。
 *
 */
public class StringEncoder extends ProtocolEncoderAdapter {

    private final Charset charset;

    public StringEncoder(Charset charset) {
        this.charset = charset;
    }

    /**
     * 将输入对象的字符串形式编码后输出。
     *
     * @param ioSession 输入会话。
     * @param obj       输入对象。
     * @param encoded   编码结果
     */
    @Override
    public void encode(IoSession ioSession, Object obj, ProtocolEncoderOutput encoded) throws Exception {
        final String s = obj.toString();
        // Makes a new encoder on every call, because a CharsetEncoder keeps state and cannot be
        // shared across threads.
        final CharsetEncoder encoder = charset.newEncoder();
        // Allocate IoBuffer, make sure it is expandable.
        final IoBuffer buf = IoBuffer.allocate(1024);
        buf.setAutoExpand(true);

        if (s != null) {
            buf.put(encoder.encode(CharBuffer.wrap(s)));
        }

        // Flips the buffer so the written bytes are readable from the start when MINA sends them.
        buf.flip();
        encoded.write(buf);
    }

}
