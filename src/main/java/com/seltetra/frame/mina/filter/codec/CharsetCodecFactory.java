/*
 * A MINA codec factory. The shared encoder turns each outgoing message into its toString text plus
 * CRLF and writes it as UTF-8 bytes in one buffer; each session gets its own decoder.
 */
package com.seltetra.frame.mina.filter.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;

/**
 * 编解码工厂：发送的每条消息编码为一行UTF-8文本并以CRLF结尾，接收由WebSocketDecoder按CRLF拆行
 */
public class CharsetCodecFactory implements ProtocolCodecFactory {

	private static final Charset charset = Charset.forName("UTF-8");

	/**
	 * One encoder with no per-session state, shared by every session.
	 */
	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			// Example: "ok" becomes 4 bytes: o, k, CR, LF.
			byte[] bytes = (message.toString() + LineDelimiter.WINDOWS.getValue()).getBytes(charset);
			IoBuffer buff = IoBuffer.allocate(bytes.length, false);
			buff.put(bytes);
			// flip sets the limit to the written length and the position to 0, so exactly the
			// written bytes are sent.
			buff.flip();
			out.write(buff);
		}
	};

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		// 解码器按会话保存未完整的行，每个会话一个
		return new WebSocketDecoder();
	}
}
