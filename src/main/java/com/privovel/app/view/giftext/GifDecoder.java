/*
 * Decodes a whole GIF held in memory into full-size ARGB bitmaps, one per image block, with each
 * frame's delay in milliseconds. read buffers the stream, readHeader takes the screen size and
 * global palette, and readContents walks the blocks: a graphic control extension sets disposal,
 * transparency and delay for the next image, and readImage LZW-decodes its indices and paints them
 * onto a canvas array kept between frames, so each bitmap is the accumulated picture.
 */
package com.privovel.app.view.giftext;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 解码：read 读入整个 GIF，逐帧解出 Bitmap（LZW 解码、局部/全局调色板、透明色、交错、帧处置方式）及每帧延时（毫秒）
 */
public class GifDecoder {
	private static final int MAX_STACK_SIZE = 4096;

	private byte[] data;
	private int pos;
	private int width, height;
	private int[] gct;
	private int bgIndex;
	private int[] image;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	// 图形控制扩展
	private int dispose = 0;
	private int lastDispose = 0;
	private int lastIx, lastIy, lastIw, lastIh;
	private boolean transparency = false;
	private int transIndex;
	private int delay = 0;

	/**
	 * Returns 0 on success and 1 on any exception, such as a non-GIF header or data ending early;
	 * frames decoded before a failure stay in the lists.
	 */
	public int read(InputStream is) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			data = out.toByteArray();
			pos = 0;
			readHeader();
			readContents();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return frames.get(n);
	}

	public int getDelay(int n) {
		return delays.get(n);
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}

	private int[] readColorTable(int ncolors) {
		// Always 256 entries so any 8-bit index is in range; unused slots stay 0, fully
		// transparent.
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++) {
			int r = readByte(), g = readByte(), b = readByte();
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private void readHeader() {
		String id = new String(data, 0, 6);
		if (!id.startsWith("GIF")) {
			throw new IllegalArgumentException("not a gif");
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		bgIndex = readByte();
		readByte(); // 像素宽高比
		if ((packed & 0x80) != 0) {
			// Low three bits give 2 << n entries, e.g. 7 gives 256.
			gct = readColorTable(2 << (packed & 7));
		}
		image = new int[width * height];
	}

	private void readContents() {
		while (pos < data.length) {
			int code = readByte();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				int label = readByte();
				if (label == 0xF9) {
					readByte(); // 块长度 4
					int packed = readByte();
					dispose = (packed & 0x1c) >> 2;
					transparency = (packed & 1) != 0;
					// Stored in hundredths of a second, so 5 becomes 50 ms.
					delay = readShort() * 10;
					transIndex = readByte();
					readByte(); // 块结束
				} else {
					skipBlocks();
				}
			} else {
				return; // 0x3B 结束或无法识别
			}
		}
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	private void readImage() {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = readByte();
		boolean lctFlag = (packed & 0x80) != 0;
		boolean interlace = (packed & 0x40) != 0;
		int[] act = lctFlag ? readColorTable(2 << (packed & 7)) : gct;
		int save = 0;
		if (transparency) {
			// Zeroing the transparent entry makes its pixels skipped below, leaving the canvas
			// visible; the color is restored after the frame.
			save = act[transIndex];
			act[transIndex] = 0;
		}
		byte[] pixels = decodeImageData(iw * ih);
		// Disposal 2 clears the previous frame's rectangle before painting: to 0 when this frame
		// has transparency, else to the global background color.
		if (lastDispose == 2) {
			int c = transparency ? 0 : (gct == null ? 0 : gct[bgIndex]);
			for (int y = lastIy; y < lastIy + lastIh && y < height; y++) {
				for (int x = lastIx; x < lastIx + lastIw && x < width; x++) {
					image[y * width + x] = c;
				}
			}
		}
		// Interlaced rows arrive in four passes, so 8 rows come in the order 0, 4, 2, 6, 1, 3, 5,
		// 7.
		int pass = 1, inc = 8, iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line >= height) {
				continue;
			}
			for (int j = 0; j < iw && ix + j < width; j++) {
				int c = act[pixels[i * iw + j] & 0xff];
				if (c != 0) {
					image[line * width + ix + j] = c;
				}
			}
		}
		// createBitmap copies the array, so later painting leaves this frame unchanged.
		frames.add(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888));
		delays.add(delay);
		if (transparency) {
			act[transIndex] = save;
		}
		lastDispose = dispose;
		lastIx = ix;
		lastIy = iy;
		lastIw = iw;
		lastIh = ih;
		transparency = false;
		dispose = 0;
		delay = 0;
	}

	/** LZW 解码一帧的像素索引 */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
		int dataSize = readByte();
		// With minimum code size 8, clear is 256, end is 257, new codes start at 258 and codes
		// begin 9 bits wide.
		int clear = 1 << dataSize, endOfInfo = clear + 1;
		int available = clear + 2, oldCode = -1;
		int codeSize = dataSize + 1, codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		boolean ended = false;
		byte[] block = new byte[256];
		while (pi < npix) {
			if (top == 0) {
				if (bits < codeSize) {
					// Codes cross sub-block boundaries, so the next sub-block is loaded when one
					// runs out.
					if (count == 0) {
						count = readByte();
						if (count <= 0) {
							ended = true;
							break;
						}
						System.arraycopy(data, pos, block, 0, count);
						pos += count;
						bi = 0;
					}
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code > available || code == endOfInfo) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code equal to the next free entry means the previous string plus its own first
				// byte.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// Width grows a bit when the next free code reaches a power of two, e.g. 512 turns
				// 9-bit codes into 10-bit ones, up to 12 bits.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = pixelStack[top];
		}
		// 跳过本帧剩余的数据块
		if (!ended) {
			skipBlocks();
		}
		return pixels;
	}
}
