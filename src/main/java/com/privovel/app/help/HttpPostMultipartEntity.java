/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the destination in a counting
 * stream, so every byte the superclass writes, boundaries and headers included, passes through it.
 * After each write, the running total goes to the handler.
 */
package com.privovel.app.help;

import android.util.Log;

import com.privovel.app.interfaces.IHttpPostProgressHandler;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class HttpPostMultipartEntity extends MultipartEntity{
	
	private final IHttpPostProgressHandler handler;
	
	public HttpPostMultipartEntity(final HttpMultipartMode mode, final IHttpPostProgressHandler handler) {
	    super(mode);
	    this.handler = handler;
	}

	public HttpPostMultipartEntity(final HttpMultipartMode mode,final String boundary, final Charset charset, final IHttpPostProgressHandler handler) {
	    super(mode, boundary, charset);
	    this.handler = handler;
	}
	
	/**
	 * Uses MultipartEntity's default constructor, so its default mode, boundary and charset apply.
	 */
	public HttpPostMultipartEntity(final IHttpPostProgressHandler handler){
		this.handler=handler;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException{
		   super.writeTo(new HttpPostOutputStream(outstream, handler));
	}

	 public static class HttpPostOutputStream extends FilterOutputStream{
		 
		 /**
		  * Bytes written so far. Each writeTo call builds a new stream, so the count starts again
		  * at zero.
		  */
		 private long transferred;
		 
		 private final IHttpPostProgressHandler handler;

		public HttpPostOutputStream(OutputStream out,IHttpPostProgressHandler handler) {
			super(out);
			this.handler=handler;
			transferred = 0;
		}
		
		/**
		 * FilterOutputStream's own block write sends bytes one at a time through write(int); this
		 * override passes the block down whole. With a null handler, reporting is skipped.
		 */
		@Override
		public void write(byte[] b, int offset, int len) throws IOException {
			// All bytes are passed down to the actual OutputStream
			out.write(b, offset, len);
			transferred += len;
			Log.i("write3",transferred+"--");
			// Update observer with bytes transferred
			if (this.handler != null)
				handler.postStatusReport(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			// All bytes are passed down to the actual OutputStream
			out.write(b);

			// Update the transferred bytes count and the observer
			transferred = transferred + 1L;
			if (this.handler != null)
				handler.postStatusReport(transferred);
		}
		 
	 }

}
