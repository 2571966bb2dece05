/*
 * Splits incoming bytes into CRLF-terminated lines and emits each line as a UTF-8 string with the
 * CRLF removed. Each doDecode call finds at most one terminator and hands that line's bytes to
 * parseCommand. Returning true lets the cumulative base decoder call again for any following line,
 * while returning false keeps a partial line buffered until more bytes arrive.
 */
package com.seltetra.frame.mina.filter.codec;

import android.util.Log;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;

public class WebSocketDecoder extends CumulativeProtocolDecoder{

	 private static final Charset charset = Charset.forName("UTF-8");
	 private String tag=WebSocketDecoder.class.getName();
	 
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		 boolean flag=false;
         // Marks where the current line begins, so the buffer can be sliced or rewound from here.
         int start=in.position();
         byte b1=0,b2=0;
         while (in.hasRemaining()){
             b2 = in.get();
             // b1 holds the previous byte, so "ab\r\n" matches on the fourth get.
             if (b1 == '\r' && b2 == '\n'){
                 int position = in.position();
                 int limit = in.limit();
                 try {
                     in.position(start);
                     in.limit(position);
                     IoBuffer buff = in.slice();
                     out.write(parseCommand(buff));
                 } finally {
                     // Restores the position past the terminator and the original limit even if
                     // writing fails, so the following bytes stay available.
                     in.position(position);
                     in.limit(limit);
                 }
                 flag = true;
                 break;
             }
             b1 = b2;
         }
         if (!flag) {
             // 未找到完整行，回退以等待更多数据
             in.position(start);
         }
         return flag;
	}

	private Object parseCommand(IoBuffer buff) {
        IoBuffer newbuff = IoBuffer.wrap(buff.array(), 0, buff.limit());
        byte b = 0;
        while (buff.hasRemaining()) {
            b = buff.get();
            newbuff.put(b);
        }
        newbuff.flip();

        byte[] array = new byte[newbuff.limit()];
        newbuff.get(array);
        String code = new String(array, charset);
        Log.d(tag, "接收字符串长度： " + code.length());
        Log.d(tag, "接收字符串： " + code);
        // Removes the CRLF that the slice still contains.
        return code.replaceAll(LineDelimiter.WINDOWS.getValue(), "");
    }

}
