package com.sc.lib.proto.http;

import java.util.HashMap;
import java.util.Locale;

/**
 * Parses one header block: an optional status line ("HTTP/1.x code reason" or "RTSP/1.0 code
 * reason") followed by "Name: value" lines. A block without a status line, such as the part header
 * of a multipart body ("--boundary", then headers), is accepted too and leaves the code at -1.
 */
public class ParseHTTP {
	private int iRespCode = -1;
	/** Header values by lower-case name; a repeated header keeps its last value. */
	private HashMap<String, String> mParams = new HashMap<String, String>();

	public ParseHTTP() {
	}

	/** Forgets the last parsed block. */
	protected void reset() {
		iRespCode = -1;
		mParams.clear();
	}

	/**
	 * Parses a status line and headers; the previous result is dropped first. Returns false for
	 * null, for a malformed status line, or when the text holds neither a status line nor a header.
	 */
	public boolean parse(String header) {
		boolean bStatus = false;

		reset();
		if (header == null) {
			return false;
		}
		// Accepts CRLF as well as bare LF line ends.
		String[] lines = header.split("\r\n|\n");
		int i = 0;
		// Skips leading blank lines, such as the CRLF that ends a previous multipart part.
		while ((i < lines.length) && (lines[i].trim().length() == 0)) {
			i++;
		}
		if ((i < lines.length) && (lines[i].startsWith("HTTP/") || lines[i].startsWith("RTSP/"))) {
			// The limit of 3 keeps a reason phrase with spaces in one field. Example: "HTTP/1.1
			// 404 Not Found" gives code 404.
			String[] st = lines[i].trim().split(" +", 3);
			if (st.length < 2) {
				return false;
			}
			try {
				iRespCode = Integer.parseInt(st[1]);
			} catch (NumberFormatException e) {
				return false;
			}
			bStatus = true;
			i++;
		}
		for (; i < lines.length; i++) {
			int n = lines[i].indexOf(':');
			// A line needs a non-empty name before the colon to count as a header.
			if (n <= 0) {
				continue; // blank line, or a multipart boundary line
			}
			// Locale.US keeps lower-casing of names independent of the device locale.
			mParams.put(lines[i].substring(0, n).trim().toLowerCase(Locale.US),
					lines[i].substring(n + 1).trim());
		}
		// A multipart part header with no status line is accepted here.
		return bStatus || !mParams.isEmpty();
	}

	/** Status code of the last parsed block, or -1. */
	public int getRespCode() {
		return iRespCode;
	}

	/** Header value by case-insensitive name, or null. */
	public String getParameter(String name) {
		if (name == null) {
			return null;
		}
		return mParams.get(name.toLowerCase(Locale.US));
	}

	/** Content-Length, or -1 when absent or not a number. */
	public int getLength() {
		String len = getParameter("Content-Length");
		if (len != null) {
			try {
				return Integer.parseInt(len);
			} catch (NumberFormatException e) {
			}
		}
		return -1;
	}

	/** Content-Type multipart/x-mixed-replace (or any multipart/mixed): a stream of parts. */
	public boolean isMixed() {
		String type = getParameter("Content-Type");
		// Any multipart subtype containing "mixed" matches, x-mixed-replace included.
		return (type != null) && type.toLowerCase(Locale.US).startsWith("multipart/")
				&& type.toLowerCase(Locale.US).contains("mixed");
	}

	/** Transfer-Encoding: chunked. */
	public boolean isChunked() {
		String enc = getParameter("Transfer-Encoding");
		return (enc != null) && enc.toLowerCase(Locale.US).contains("chunked");
	}
}
