package com.sc.lib;

import java.nio.charset.Charset;

/**
 * RFC 4648 Base64 (standard alphabet, '=' padding, no line breaks) over the UTF-8 bytes of a
 * string, through android.util.Base64.
 */
public class Base64 {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Encodes the text's UTF-8 bytes; null stays null. */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		return android.util.Base64.encodeToString(value.getBytes(UTF8), android.util.Base64.NO_WRAP);
	}

	/**
	 * Decodes to UTF-8 text. Input that is not Base64 (for instance a value stored before it was
	 * encoded) is returned unchanged; null stays null.
	 */
	public static String decode(String value) {
		byte[] data = decodeToByte(value);
		return (data == null) ? value : new String(data, UTF8);
	}

	/**
	 * Decodes to bytes; null for null or for input that is not Base64 (a character outside the
	 * alphabet, or a length that no padding could make whole). Missing padding is accepted.
	 */
	public static byte[] decodeToByte(String value) {
		// Only alphabet characters with at most two trailing '=' pass this check. Whitespace, line
		// breaks, URL-safe '-' and '_' or padding in the middle are all reported as not Base64.
		if ((value == null) || !value.matches("[A-Za-z0-9+/]*={0,2}")) {
			return null;
		}
		try {
			return android.util.Base64.decode(value, android.util.Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
