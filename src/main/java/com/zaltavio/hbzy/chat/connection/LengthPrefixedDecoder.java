/*
 * Splits the incoming byte stream into string messages. Each frame starts with a 16-byte header
 * whose bytes 4 to 7 hold the body length as decimal text, followed by that many body bytes, which
 * are decoded with the charset. Bytes pile up in a per-session DecodeContext stored as a session
 * attribute, so a frame split across reads is finished on a later call. For example, a length
 * field of 12 needs 28 buffered bytes before a 12-byte message is emitted.
 */
package com.zaltavio.hbzy.chat.connection;

import com.ixmelor.android.util.StringUtils;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * A {@link ProtocolDecoder} for strings.
 *
 */
public class LengthPrefixedDecoder implements ProtocolDecoder {
    /**
     * Per-session accumulator; decode reads only its auto-expanding buffer.
     */
    private class DecodeContext {
        private int offset = 0;

        private int length = 0;

        private final CharsetDecoder decoder;

        private IoBuffer buffer;

        public DecodeContext() {
            decoder = charset.newDecoder();
            // Starts at 80 bytes and grows as partial frames accumulate.
            buffer = IoBuffer.allocate(80).setAutoExpand(true);
        }

        public IoBuffer getBuffer() {
            return buffer;
        }

        public void append(IoBuffer buf) {
            getBuffer().put(buf);
        }
    }

    // 解码状态的键。
    private final AttributeKey contextKey =
            new AttributeKey(getClass(), "context");

    private final Charset charset;

    // 可以分配的最大缓冲区长度
    private int maxLength = 100000;

    // 包头长度
    private int headerLength = 16;

    /**
     * Creates the context lazily, so one decoder instance can serve many sessions without sharing
     * buffers.
     */
    private DecodeContext getContext(IoSession session) {
        DecodeContext ctx;
        ctx = (DecodeContext) session.getAttribute(contextKey);
        if (ctx == null) {
            ctx = new DecodeContext();
            session.setAttribute(contextKey, ctx);
        }
        return ctx;
    }

    /**
     * Creates a new instance with the current default Charset.
     */
    public LengthPrefixedDecoder() {
        this(Charset.defaultCharset());
    }

    /**
     * Creates a new instance.
     *
     * @param charset The encodeing to use
     */
    public LengthPrefixedDecoder(Charset charset) {
        this.charset = charset;
    }

    @Override
    public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

        final DecodeContext ctx = getContext(session);
        // Appends the new bytes after any leftover partial frame from earlier calls.
        ctx.append(in);
        IoBuffer buf = ctx.getBuffer();
        // Switches the accumulated buffer from writing to reading, starting at its oldest byte.
        buf.flip();
        // 存在一个有效的报头！
        while (buf.remaining() >= headerLength) {
            // Marks the header start so reset() can rewind here when the body is still incomplete.
            buf.mark();// 标记普通包头位置
            /**
             * 前16个字节为包头，第5到第8个字节为包长度，也就是data内容的长度
             */
            byte[] raw = new byte[headerLength];
            buf.get(raw);// 读取报头，移动position到数据位
            String msgLength = new String(raw).substring(4, 8);// 获取当前数据包的长度
            // A length field that is not numeric makes parseInt throw, ending this decode call.
            int length = Integer.parseInt(StringUtils.trimOrNull(msgLength));

            // From here length is the whole frame size: a body of 12 gives 28.
            length = length + headerLength;// 当前包的长度+16

            // An oversized frame causes everything buffered to be skipped, not just that frame.
            if (length < 0 || length > maxLength) { // 限制包的大小
                buf.position(buf.limit());// 超出范围，不能读取
                break;
            }

            // Body not fully arrived: rewinds to the header and waits for the next read to
            // complete it.
            if (length < headerLength || length - headerLength > buf.remaining()) {
                // 数据空间不足!
                buf.reset();// 返回到包头位置
                break;
            }

            // got a good header (we skip that part while reading the complete)!
            int end = buf.limit();

            /**
             * 读取数据部分，不包括包头
             */
            byte[] dataBuf = new byte[length - headerLength];
            buf.get(dataBuf);
            String data = new String(dataBuf, charset);

            buf.limit(buf.position() + length - headerLength);
            String message = data;
            buf.limit(end);
            // Emits each complete frame as one String; one read can yield several messages.
            out.write(message);// 输出

        }

        // Moves a leftover partial frame to the start of the buffer and leaves the buffer in write
        // mode, so the next append lands right after it.
        if (buf.hasRemaining()) {
            // Make a copy to force automatic buffer shrinking.
            IoBuffer temp = IoBuffer.allocate(maxLength).setAutoExpand(true);
            temp.put(buf);
            temp.flip();
            buf.clear();
            buf.put(temp);
        } else {
            // Nothing left over, so the buffer restarts empty.
            buf.clear();
        }
    }

    @Override
    public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
        // we could do an automatic flush here, but I see no use in this
    }

    @Override
    public void dispose(IoSession session) throws Exception {
        // 如果读写器已经存在，则从会话中删除它。
        // 由IoFilter分配和使用并传递给处理程序。
        DecodeContext ctx = (DecodeContext) session.getAttribute(contextKey);
        if (ctx != null) {
            // Removes the per-session context so no buffered bytes outlive the session.
            session.removeAttribute(contextKey);
        }
    }

}
