/*
 * Checks the codec factory's two directions on one ProtocolCodecSession, whose encoder and decoder
 * output queues the test polls. A login string is encoded and compared byte for byte. Three lines
 * are then fed to one decoder in three slices, and the test checks that it emits them whole and in
 * order.
 */
package com.seltetra.frame.mina.filter.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CIM wire: what the client writes is one UTF-8 line ended by CRLF, and the decoder hands back
 * each server line whole, however TCP splits or joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class CharsetCodecFactoryTest {

	/**
	 * The same charset builds the expected text and the byte offsets; each Chinese character is
	 * three bytes in UTF-8.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	@Test
	public void encodesOneCrlfLineAndDecodesSplitAndJoinedLinesWhole() throws Exception {
		CharsetCodecFactory factory = new CharsetCodecFactory();
		ProtocolCodecSession session = new ProtocolCodecSession();

		String login = "{\"acctCode\":\"login\",\"username\":\"张三\",\"homeId\":1}";
		factory.getEncoder(session).encode(session, login, session.getEncoderOutput());
		IoBuffer sent = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] bytes = new byte[sent.remaining()];
		sent.get(bytes);
		assertEquals(login + "\r\n", new String(bytes, UTF8));

		ProtocolDecoder decoder = factory.getDecoder(session);
		// The dummy session says its transport never fragments; a TCP session does, so keep partial lines.
		((CumulativeProtocolDecoder) decoder).setTransportMetadataFragmentation(false);
		String cmd = "{\"cmdCode\":\"set\",\"homeId\":1,\"cmdMap\":{\"5\":{\"opCode\":32,\"opValue\":\"01\"}}}";
		String scene = "{\"sceneCmd\":\"sceneSet\",\"result\":true,\"sceneName\":\"回家\"}";
		byte[] stream = (cmd + "\r\n" + scene + "\r\n" + login + "\r\n").getBytes(UTF8);
		// cmd is all ASCII, so its character count is also a byte offset, and the cut falls inside
		// the first line.
		int cut1 = cmd.length() / 2;              // inside the first line
		// Counted in bytes because scene holds multibyte text; the slice ends after CR, so the
		// decoder must keep that CR until the LF arrives.
		int cut2 = (cmd + "\r\n" + scene + "\r").getBytes(UTF8).length; // between CR and LF
		feed(decoder, session, stream, 0, cut1);
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		// Completes cmd and leaves scene waiting on its LF.
		feed(decoder, session, stream, cut1, cut2);
		feed(decoder, session, stream, cut2, stream.length);

		assertEquals("set", JSON.parseObject((String) session.getDecoderOutputQueue().poll()).getString("cmdCode"));
		JSONObject second = JSON.parseObject((String) session.getDecoderOutputQueue().poll());
		assertEquals("回家", second.getString("sceneName"));
		assertEquals("张三", JSON.parseObject((String) session.getDecoderOutputQueue().poll()).getString("username"));
		// Exactly three lines: no empty or split ones.
		assertTrue(session.getDecoderOutputQueue().isEmpty());
	}

	/**
	 * Copies bytes [from, to) into a fresh heap buffer; the decoder keeps any unfinished tail
	 * between calls.
	 */
	private static void feed(ProtocolDecoder decoder, ProtocolCodecSession session, byte[] stream, int from, int to)
			throws Exception {
		IoBuffer in = IoBuffer.allocate(to - from, false);
		in.put(stream, from, to - from);
		// Without flip the buffer would show zero remaining bytes to the decoder.
		in.flip();
		decoder.decode(session, in, session.getDecoderOutput());
	}
}
