/*
 * Base decoder that returns null, 0.0F or false from every method; static methods are only hidden
 * by subclasses, so call them on the concrete class.
 */
package com.sc.lib.codec.video;

import android.graphics.Bitmap;

public class VideoDecoder {

	public static String getName() {
		return null;
	}

	public static float getVersion() {
		return 0.0F;
	}

	public Bitmap decode(boolean mark, byte[] utpMbuf, int uiLengthOfHead, int uiLengthOfData) {
		return null;
	}

	public static boolean isSupport(int utRtpPayloadType, String utRtpmap) {
		return false;
	}

	public String getVedioDecoderType() {

		return null;
	}
}
