/*
 * A frame goes from writeSample, which copies its three planes into direct buffers under the
 * object's lock, to onDrawFrame on the GL thread. onDrawFrame uploads those planes as textures
 * under the same lock and draws one full-screen quad. onSurfaceCreated builds the program and the
 * three textures once for each GL context. The GL context is created before any draw, and
 * writeSample may be called before or after that.
 */
package com.velribex.util;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws YUV420 planar frames on a GLSurfaceView: three luminance textures, converted to RGB in the
 * fragment shader. writeSample takes a frame from any thread and asks for a render.
 */
public class MyRender implements GLSurfaceView.Renderer {

	private static final String VERTEX = "attribute vec4 pos; attribute vec2 tex; varying vec2 uv;"
			+ "void main() { gl_Position = pos; uv = tex; }";
	private static final String FRAGMENT = "precision mediump float; varying vec2 uv;"
			+ "uniform sampler2D ty; uniform sampler2D tu; uniform sampler2D tv;"
			+ "void main() { float y = texture2D(ty, uv).r; float u = texture2D(tu, uv).r - 0.5; float v = texture2D(tv, uv).r - 0.5;"
			+ "gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";

	private GLSurfaceView surfaceView;
	private int program;
	private int[] textures = new int[3];
	private FloatBuffer vertices;
	private FloatBuffer coords;

	private ByteBuffer y, u, v;
	private int width, height;

	/**
	 * setEGLContextClientVersion must run before the view's setRenderer, so this object has to be
	 * built before it is handed to the view.
	 */
	public MyRender(GLSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		surfaceView.setEGLContextClientVersion(2);
		// Four clip-space corners in triangle-strip order cover the whole view.
		vertices = floats(new float[] { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f });
		// Texture rows are flipped, so the frame's first row, at t = 0, is drawn at the top.
		coords = floats(new float[] { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f });
	}

	private static FloatBuffer floats(float[] a) {
		// glVertexAttribPointer reads Java buffers from direct memory in native byte order.
		FloatBuffer b = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(a).position(0);
		return b;
	}

	public void writeSample(byte[] data, int width, int height) {
		// data must hold at least size * 3 / 2 bytes: Y, then U, then V. For 640x480, Y is 307200
		// bytes, U starts at 307200 and V at 384000, each 76800 bytes long, 460800 bytes in all.
		int size = width * height;
		// The lock keeps onDrawFrame from uploading planes that a new frame has only half written.
		synchronized (this) {
			// Buffers are reallocated only on the first frame or when the size changes; otherwise
			// each frame overwrites them in place.
			if (y == null || this.width != width || this.height != height) {
				this.width = width;
				this.height = height;
				y = ByteBuffer.allocateDirect(size);
				u = ByteBuffer.allocateDirect(size / 4);
				v = ByteBuffer.allocateDirect(size / 4);
			}
			y.clear();
			y.put(data, 0, size).position(0);
			u.clear();
			u.put(data, size, size / 4).position(0);
			v.clear();
			v.put(data, size + size / 4, size / 4).position(0);
		}
		// Called outside the lock; the draw itself happens later on the GL thread.
		surfaceView.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
		GLES20.glLinkProgram(program);
		GLES20.glGenTextures(3, textures, 0);
		for (int t : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
			// GLES 2 samples non-power-of-two frame sizes only with clamp-to-edge wrapping and no
			// mipmaps, which these settings give.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}

	private static int shader(int type, String source) {
		int s = GLES20.glCreateShader(type);
		GLES20.glShaderSource(s, source);
		GLES20.glCompileShader(s);
		return s;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The clear runs before the frame check, so the view stays black until the first
		// writeSample.
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (y == null) {
				return;
			}
			GLES20.glUseProgram(program);
			ByteBuffer[] planes = { y, u, v };
			String[] names = { "ty", "tu", "tv" };
			for (int i = 0; i < 3; i++) {
				// The chroma planes are half size in each direction, for example 320x240 for a
				// 640x480 frame, matching the size / 4 buffers.
				int w = i == 0 ? width : width / 2;
				int h = i == 0 ? height : height / 2;
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
				// Each sampler is bound to its plane's texture unit: ty to 0, tu to 1, tv to 2.
				GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
			}
		}
		int pos = GLES20.glGetAttribLocation(program, "pos");
		int tex = GLES20.glGetAttribLocation(program, "tex");
		// A stride of 8 bytes is two 4-byte floats per vertex.
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 8, vertices);
		GLES20.glEnableVertexAttribArray(pos);
		GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 8, coords);
		GLES20.glEnableVertexAttribArray(tex);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
