package com.sc.lib.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF87a/GIF89a file into full-size frames: each frame is the logical screen as it looks
 * once that image is drawn over what the earlier frames left (after their disposal), with its
 * delay from the Graphic Control Extension.
 */
public class GifDecoder {
	/** read() results. */
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/** Delay used for a frame that asks for less than 20 ms, as browsers do. */
	private static final int DEFAULT_DELAY = 100;
	private static final int MAX_STACK_SIZE = 4096;

	private byte[] data;
	private int pos;

	private int width, height;
	private int[] gct;
	private int bgIndex;

	// Graphic Control Extension for the next image
	private int gceDisposal = 0;
	private boolean gceTransparent = false;
	private int gceTransIndex = 0;
	private int gceDelay = 0;

	private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private ArrayList<Integer> delays = new ArrayList<Integer>();

	public GifDecoder() {
	}

	/**
	 * Reads a whole GIF from the stream (which is closed). Returns STATUS_OK when at least one
	 * frame was decoded, else STATUS_FORMAT_ERROR, or STATUS_OPEN_ERROR when the stream fails.
	 */
	public int read(InputStream is) {
		frames.clear();
		delays.clear();
		if (is == null) {
			return STATUS_OPEN_ERROR;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				baos.write(buf, 0, n);
			}
			data = baos.toByteArray();
		} catch (IOException e) {
			return STATUS_OPEN_ERROR;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		pos = 0;
		try {
			readContents();
		} catch (ArrayIndexOutOfBoundsException e) {
			// a truncated file keeps the frames decoded so far
		} catch (IllegalArgumentException e) {
			return STATUS_FORMAT_ERROR;
		} finally {
			// Only the decoded frames are kept after read.
			data = null;
		}
		return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** Delay of frame n in ms, or -1 for no such frame. */
	public int getDelay(int n) {
		if ((n < 0) || (n >= delays.size())) {
			return -1;
		}
		return delays.get(n);
	}

	/** Frame n (width x height of the logical screen), or null for no such frame. */
	public Bitmap getFrame(int n) {
		if ((n < 0) || (n >= frames.size())) {
			return null;
		}
		return frames.get(n);
	}

	private int u8() {
		return data[pos++] & 0xFF;
	}

	private int u16() {
		int v = u8();
		return v | (u8() << 8);
	}

	private int[] readColorTable(int n) {
		int[] tab = new int[n];
		for (int i = 0; i < n; i++) {
			int r = u8(), g = u8(), b = u8();
			tab[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private void skipSubBlocks() {
		int n;
		while ((n = u8()) > 0) {
			pos += n;
		}
	}

	private void readContents() {
		String sig = new String(data, 0, Math.min(6, data.length));
		if (!sig.equals("GIF87a") && !sig.equals("GIF89a")) {
			throw new IllegalArgumentException("not a GIF");
		}
		pos = 6;
		width = u16();
		height = u16();
		int packed = u8();
		bgIndex = u8();
		u8(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// 2 << n entries, i.e. 2^(n+1). For example n = 7 gives 256.
			gct = readColorTable(2 << (packed & 7));
		}
		if ((width <= 0) || (height <= 0)) {
			throw new IllegalArgumentException("no logical screen");
		}
		int[] canvas = new int[width * height]; // starts transparent
		int[] saved = null;
		// disposal of the previous image: 0/1 keep, 2 clear its area, 3 restore what was under it
		int lastDisposal = 0;
		int lx = 0, ly = 0, lw = 0, lh = 0;

		while (true) {
			int code = u8();
			if (code == 0x21) { // extension
				int label = u8();
				if (label == 0xF9) {
					int size = u8();
					int start = pos;
					int flags = u8();
					gceDisposal = (flags >> 2) & 7;
					gceTransparent = (flags & 1) != 0;
					// The GIF delay is in 1/100 s, and this converts it to ms.
					gceDelay = u16() * 10;
					gceTransIndex = u8();
					// Jumps by the declared block size, so a longer Graphic Control block is still
					// passed over correctly. Then skips to the terminator.
					pos = start + size;
					skipSubBlocks();
				} else {
					skipSubBlocks(); // application, comment, plain text
				}
			} else if (code == 0x2C) { // image
				int ix = u16(), iy = u16(), iw = u16(), ih = u16();
				int ipacked = u8();
				boolean interlace = (ipacked & 0x40) != 0;
				int[] table = gct;
				if ((ipacked & 0x80) != 0) {
					table = readColorTable(2 << (ipacked & 7));
				}
				if (table == null) {
					throw new IllegalArgumentException("no colour table");
				}
				int minCodeSize = u8();
				byte[] pixels = new byte[iw * ih];
				int count = decodeLzw(minCodeSize, pixels);

				// The previous image's disposal is applied before this image is drawn.
				if (lastDisposal == 2) {
					fill(canvas, lx, ly, lw, lh, 0);
				} else if ((lastDisposal == 3) && (saved != null)) {
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				if (gceDisposal == 3) {
					// The snapshot is taken after the previous disposal and before drawing, so
					// restoring brings back the canvas as it was under this image.
					saved = canvas.clone();
				}
				draw(canvas, pixels, count, table, ix, iy, iw, ih, interlace);
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add((gceDelay < 20) ? DEFAULT_DELAY : gceDelay);

				lastDisposal = gceDisposal;
				lx = ix;
				ly = iy;
				lw = iw;
				lh = ih;
				// A Graphic Control Extension applies to the next image only.
				gceDisposal = 0;
				gceTransparent = false;
				gceDelay = 0;
			} else if (code == 0x3B) { // trailer
				break;
			} else {
				throw new IllegalArgumentException("bad block " + code);
			}
		}
	}

	private void fill(int[] canvas, int x, int y, int w, int h, int color) {
		// Both loops are clamped to the logical screen, so rectangles reaching past the edge are
		// cut.
		for (int row = Math.max(0, y); row < Math.min(height, y + h); row++) {
			for (int col = Math.max(0, x); col < Math.min(width, x + w); col++) {
				canvas[row * width + col] = color;
			}
		}
	}

	private void draw(int[] canvas, byte[] pixels, int count, int[] table, int ix, int iy, int iw,
			int ih, boolean interlace) {
		int pass = 0, inc = 8, line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				// rows 0,8,16.. then 4,12.. then 2,6,10.. then 1,3,5..
				if (line >= ih) {
					do {
						pass++;
						// Example ih 5: the rows come in the order 0, 4, 2, 1, 3.
						line = (pass == 1) ? 4 : (pass == 2) ? 2 : 1;
						inc = (pass == 1) ? 8 : (pass == 2) ? 4 : 2;
					} while ((line >= ih) && (pass < 3));
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			if ((y < 0) || (y >= height)) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int k = i * iw + j;
				// When the LZW data ended early, the remaining pixels of the image leave the
				// canvas as it was.
				if (k >= count) {
					return;
				}
				int x = ix + j;
				int idx = pixels[k] & 0xFF;
				if ((x < 0) || (x >= width) || (gceTransparent && (idx == gceTransIndex))) {
					continue;
				}
				// An index beyond the table is drawn opaque black.
				canvas[y * width + x] = (idx < table.length) ? table[idx] : 0xFF000000;
			}
		}
	}

	/** LZW-decodes the image data sub-blocks into pixels; returns the number of pixels decoded. */
	private int decodeLzw(int minCodeSize, byte[] pixels) {
		// At most 11 bits keeps the clear code (2048) and the first codes within the 12-bit,
		// 4096-entry dictionary.
		if ((minCodeSize < 1) || (minCodeSize > 11)) {
			throw new IllegalArgumentException("bad LZW code size");
		}
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		// One extra slot for the KwKwK byte on top of the longest string.
		byte[] stack = new byte[MAX_STACK_SIZE + 1];
		int clear = 1 << minCodeSize;
		int eoi = clear + 1;
		int next = clear + 2;
		int codeSize = minCodeSize + 1;
		int old = -1, first = 0;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int acc = 0, bits = 0, out = 0;
		int blockLeft = 0;
		boolean end = false;

		while (!end) {
			// next sub-block byte into the bit accumulator (codes are packed LSB first)
			if (blockLeft == 0) {
				blockLeft = u8();
				if (blockLeft == 0) {
					return out; // data ended without an end-of-information code
				}
			}
			acc |= u8() << bits;
			bits += 8;
			blockLeft--;
			while (bits >= codeSize) {
				int code = acc & ((1 << codeSize) - 1);
				acc >>>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					next = clear + 2;
					old = -1;
					continue;
				}
				if (code == eoi) {
					end = true;
					break;
				}
				if (old == -1) {
					// After a clear the first code must be a literal.
					if (code >= clear) {
						end = true; // a dictionary code before any string: broken data
						break;
					}
					if (out < pixels.length) {
						pixels[out++] = suffix[code];
					}
					old = code;
					first = code;
					continue;
				}
				int inCode = code;
				int top = 0;
				// code == next is the only case where a code may precede its own entry. A larger
				// code is broken data.
				if (code >= next) {
					if (code > next) {
						end = true;
						break;
					}
					stack[top++] = (byte) first; // KwKwK: the previous string plus its first byte
					code = old;
				}
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				stack[top++] = (byte) first;
				// With 4096 entries the dictionary stops growing and the code size stays 12 until
				// a clear code.
				if (next < MAX_STACK_SIZE) {
					prefix[next] = (short) old;
					suffix[next] = (byte) first;
					next++;
					// Example: minCodeSize 2 gives clear 4, eoi 5, first entry 6, and 3-bit codes.
					// Once next reaches 8 the codes become 4 bits.
					if ((next == (1 << codeSize)) && (codeSize < 12)) {
						codeSize++;
					}
				}
				old = inCode;
				// The string was collected last byte first, so the stack is popped in reverse.
				// Bytes past the image size are dropped.
				while ((top > 0) && (out < pixels.length)) {
					pixels[out++] = stack[--top];
				}
			}
		}
		// skip the rest of the image data
		while (blockLeft > 0) {
			pos++;
			blockLeft--;
		}
		skipSubBlocks();
		return out;
	}
}
