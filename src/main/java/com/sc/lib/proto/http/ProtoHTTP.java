package com.sc.lib.proto.http;

import com.sc.lib.ScLibs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A plain HTTP client on one TCP connection: connect sends the request line and headers, and the
 * reply header and body are read separately, so the same connection can go on carrying other data
 * (the RTSP tunnel reads RTSP replies and '$'-framed RTP after the HTTP header). The reply header
 * parsed last is what getRespCode/getLength/getParameter answer.
 */
public class ProtoHTTP extends ParseHTTP {
	private static final Charset HEADER_CHARSET = Charset.forName("ISO-8859-1");
	private static final Charset BODY_CHARSET = Charset.forName("UTF-8");

	protected String sHost;
	protected int uPort;
	protected String sURI;
	protected Socket sckHTTP = null;
	protected byte[] aTemp = new byte[4096];
	/**
	 * Largest header accepted, and the size at which rcvResponse hands body data to cbiHttp.
	 * Without a callback the body is kept whole.
	 */
	protected int maxPackSize = 1024 * 1024;
	protected ProtoHttpDataIntf cbiHttp = null;

	private boolean bMethodGet = true;
	private String sVersion = "1.1";
	private String sUserAgent = null;
	private boolean bHostParam = true;
	private boolean bCloseParam = true;
	private Map<String, String> mRequest = new LinkedHashMap<String, String>();

	public ProtoHTTP(String host, int port, String uri) {
		this.sHost = host;
		this.uPort = port;
		this.sURI = uri;
	}

	public void setHttpVersion(float ver) {
		sVersion = String.format(Locale.US, "%.1f", ver);
	}

	/**
	 * Switches the two headers ProtoHTTP adds by itself, outside the caller's parameters: "Host"
	 * (bHost) and "Connection: close" (bClose); both are on by default. The RTSP tunnel turns both
	 * off: it speaks HTTP/1.0, and its connections must stay open for the RTSP and RTP data that
	 * follows the HTTP exchange.
	 */
	public void setNonHttpParam(boolean bHost, boolean bClose) {
		bHostParam = bHost;
		bCloseParam = bClose;
	}

	public void setUserAgent(String agent) {
		sUserAgent = agent;
	}

	/** Adds a request header, or replaces the value of one set before. */
	public void setParameter(String name, String value) {
		mRequest.put(name, value);
	}

	/** GET (the default) or POST. */
	public void setMethodGet(boolean bGet) {
		bMethodGet = bGet;
	}

	public void setMaxPacketSize(int size) {
		maxPackSize = size;
	}

	public Socket getSocket() {
		return sckHTTP;
	}

	/** Opens the TCP connection; ProtoHTTPS replaces it with an SSL one. */
	public Socket getSocket(int tmoMSEC, boolean bNoRequest, boolean bNoResponse)
			throws UnknownHostException, IOException {
		Socket sck = new Socket();
		try {
			// A timeout of 0 makes connect wait without limit.
			sck.connect(new InetSocketAddress(sHost, uPort), (tmoMSEC > 0) ? tmoMSEC : 0);
		} catch (IOException e) {
			// Closes the unconnected socket before rethrowing, so it is not left open.
			sck.close();
			throw e;
		}
		this.sckHTTP = sck;
		return sck;
	}

	/**
	 * Opens the connection, sends the request line and headers unless bNoRequest, and unless
	 * bNoResponse reads and parses the reply header. Returns false when no connection could be
	 * made, the request could not be sent, or the reply is not 200; the connection is then closed
	 * and getRespCode tells the reply's code (-1 when there was none).
	 */
	public boolean connect(int tmoMSEC, boolean bNoRequest, boolean bNoResponse) {
		// Cleared first so that a failed connect reports -1, not an earlier reply's code.
		reset();
		try {
			this.sckHTTP = getSocket(tmoMSEC, bNoRequest, bNoResponse);
		} catch (Exception e) {
			ScLibs.Out("ProtoHTTP: connect: " + sHost + ":" + uPort + " fail: " + e);
			this.sckHTTP = null;
		}
		if (this.sckHTTP == null) {
			return false;
		}
		// bNoRequest lets the caller write its own request through sndRequest.
		if (!bNoRequest && !sndRequest(getRequest())) {
			close();
			return false;
		}
		if (bNoResponse) {
			return true;
		}
		rcvHttpHeader(tmoMSEC);
		if (getRespCode() != HttpURLConnection.HTTP_OK) {
			close();
			return false;
		}
		return true;
	}

	private String getRequest() {
		StringBuilder sb = new StringBuilder();
		sb.append(bMethodGet ? "GET " : "POST ").append(sURI).append(" HTTP/").append(sVersion).append("\r\n");
		if (bHostParam) {
			sb.append("Host: ").append(sHost);
			// The port appears in Host only when it is not 80.
			if (uPort != 80) {
				sb.append(':').append(uPort);
			}
			sb.append("\r\n");
		}
		if (sUserAgent != null) {
			sb.append("User-Agent: ").append(sUserAgent).append("\r\n");
		}
		for (Map.Entry<String, String> e : mRequest.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		// Comes after the caller's parameters, just before the blank line that ends the header.
		if (bCloseParam) {
			sb.append("Connection: close\r\n");
		}
		sb.append("\r\n");
		return sb.toString();
	}

	/** Writes the text (UTF-8) as it is. */
	public boolean sndRequest(String data) {
		if (data == null) {
			return false;
		}
		byte[] buf = data.getBytes(BODY_CHARSET);
		return sndRequest(buf, 0, buf.length);
	}

	public boolean sndRequest(byte[] data, int off, int len) {
		if ((this.sckHTTP == null) || (data == null)) {
			return false;
		}
		try {
			OutputStream os = this.sckHTTP.getOutputStream();
			os.write(data, off, len);
			os.flush();
			return true;
		} catch (IOException e) {
			ScLibs.Out("ProtoHTTP: sndRequest: " + e);
			return false;
		}
	}

	/**
	 * Reads one reply header, through the empty line that ends it and not a byte further, and
	 * parses it. Returns the header text, or null (and code -1) when none came within tmoMSEC.
	 */
	public String rcvHttpHeader(int tmoMSEC) {
		String header = rcvHttpHeader(tmoMSEC, false);
		parse(header);
		return header;
	}

	/**
	 * Reads byte by byte up to CRLF CRLF, or up to the first CRLF when singleLine (a chunk-size
	 * line). Returns the text read including its end, or null on timeout, end of stream, or when
	 * maxPackSize bytes come without an end.
	 */
	public String rcvHttpHeader(int tmoMSEC, boolean singleLine) {
		if (this.sckHTTP == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		long end = deadline(tmoMSEC);
		int tail = 0;
		int oldTmo = -1;
		try {
			InputStream is = this.sckHTTP.getInputStream();
			oldTmo = this.sckHTTP.getSoTimeout();
			while (true) {
				// One byte per read, so that no byte after the header's blank line is taken from
				// the socket. The body, RTSP replies or RTP frames that follow are left for the
				// next reader.
				if (readSome(is, this.aTemp, 0, 1, end) <= 0) {
					break;
				}
				baos.write(this.aTemp, 0, 1);
				// tail holds the last four bytes read. 0x0D0A0D0A is CRLF CRLF, and its low 16
				// bits 0x0D0A are one CRLF.
				tail = (tail << 8) | (this.aTemp[0] & 0xFF);
				if (singleLine ? ((tail & 0xFFFF) == 0x0D0A) : (tail == 0x0D0A0D0A)) {
					// ISO-8859-1 maps every byte to one char, so no header byte is lost or merged.
					return new String(baos.toByteArray(), HEADER_CHARSET);
				}
				if ((maxPackSize > 0) && (baos.size() >= maxPackSize)) {
					break;
				}
			}
		} catch (IOException e) {
			ScLibs.Out("ProtoHTTP: rcvHttpHeader: " + e);
		} finally {
			// readSome changes SO_TIMEOUT on every read. The caller's value is put back here.
			restoreTimeout(oldTmo);
		}
		return null;
	}

	/**
	 * Reads the body of the reply whose header was parsed last: Content-Length bytes exactly, or
	 * chunk by chunk, or part by part for multipart/x-mixed-replace (each part replaces the last
	 * in baos, or goes to cbiHttp), else until the server closes the connection. In that last case
	 * rcvWait > 0 also ends the read once data has come and rcvWait ms have passed. Returns false
	 * when a length-delimited body is cut short or does not arrive within tmoMSEC.
	 */
	public boolean rcvResponse(int tmoMSEC, int rcvWait, ByteArrayOutputStream baos) {
		if ((baos == null) || (this.sckHTTP == null)) {
			return false;
		}
		baos.reset();
		int iLen = getLength();
		long beg = System.currentTimeMillis();
		long end = deadline(tmoMSEC);
		int oldTmo = -1;
		try {
			InputStream is = this.sckHTTP.getInputStream();
			oldTmo = this.sckHTTP.getSoTimeout();
			// Chunked is checked before Content-Length, and multipart before plain length.
			if (isChunked()) {
				return rcvChunked(is, baos, end);
			}
			if (isMixed()) {
				return rcvMixed(is, baos, end);
			}
			if (iLen >= 0) {
				return rcvBody(is, baos, iLen, end) == iLen;
			}
			while (true) {
				long stop = end;
				// rcvWait cuts the read short only after some data has arrived, and only when that
				// is sooner than the tmoMSEC deadline.
				if ((rcvWait > 0) && (baos.size() > 0) && ((stop == 0) || (beg + rcvWait < stop))) {
					stop = beg + rcvWait;
				}
				if (rcvBody(is, baos, this.aTemp.length, stop) <= 0) {
					// Until-close bodies have no length to check, so a timeout here still counts
					// as success.
					return true; // closed by the server, or nothing more within the time
				}
			}
		} catch (IOException e) {
			ScLibs.Out("ProtoHTTP: rcvResponse: " + e);
			return false;
		} finally {
			restoreTimeout(oldTmo);
		}
	}

	private boolean rcvChunked(InputStream is, ByteArrayOutputStream baos, long end) throws IOException {
		while (true) {
			String line = rcvHttpHeader(timeLeft(end), true);
			if (line == null) {
				return false;
			}
			int n = line.indexOf(';'); // chunk extensions are ignored
			int len;
			try {
				// The chunk size is hexadecimal. Example: "1a\r\n" gives 26.
				len = Integer.parseInt(((n >= 0) ? line.substring(0, n) : line).trim(), 16);
			} catch (NumberFormatException e) {
				return false;
			}
			if (len == 0) {
				// last chunk: skip any trailer lines up to the empty one
				String trailer;
				do {
					trailer = rcvHttpHeader(timeLeft(end), true);
				} while ((trailer != null) && !trailer.equals("\r\n"));
				return true;
			}
			// Each chunk's data is followed by a CRLF that has to be consumed before the next size
			// line.
			if ((rcvBody(is, baos, len, end) < len) || (rcvHttpHeader(timeLeft(end), true) == null)) {
				return false;
			}
		}
	}

	private boolean rcvMixed(InputStream is, ByteArrayOutputStream baos, long end) throws IOException {
		ParseHTTP part = new ParseHTTP();
		boolean bAny = false;
		while (true) {
			// "--boundary" and the part's headers, after the CRLF that ends the previous part
			String header = rcvHttpHeader(timeLeft(end), false);
			if (header == null) {
				return bAny; // the stream ended or the time is up
			}
			// Each part must carry its own Content-Length. A part without one ends the read with
			// false.
			int len = part.parse(header) ? part.getLength() : -1;
			if (len < 0) {
				return false;
			}
			// Each part replaces the previous one in baos.
			baos.reset();
			if (rcvBody(is, baos, len, end) < len) {
				return false;
			}
			bAny = true;
			if ((this.cbiHttp != null) && (baos.size() > 0)) {
				this.cbiHttp.rcvData(baos);
				baos.reset();
			}
		}
	}

	/** Reads up to len bytes into baos; returns how many came before the end of stream or time. */
	private int rcvBody(InputStream is, ByteArrayOutputStream baos, int len, long end) throws IOException {
		int got = 0;
		while (got < len) {
			int n = readSome(is, this.aTemp, 0, Math.min(len - got, this.aTemp.length), end);
			if (n <= 0) {
				break;
			}
			baos.write(this.aTemp, 0, n);
			got += n;
			// Only with a callback is data handed on at maxPackSize. Without one, baos grows to
			// the whole body.
			if ((this.cbiHttp != null) && (maxPackSize > 0) && (baos.size() >= maxPackSize)) {
				this.cbiHttp.rcvData(baos);
				baos.reset();
			}
		}
		return got;
	}

	/** One read that waits at most until end (0: no limit); 0 on timeout, -1 at end of stream. */
	private int readSome(InputStream is, byte[] buf, int off, int len, long end) throws IOException {
		int tmo = 0;
		if (end > 0) {
			long left = end - System.currentTimeMillis();
			// A passed deadline returns 0 without reading. The 0 would otherwise mean no limit to
			// setSoTimeout.
			if (left <= 0) {
				return 0;
			}
			tmo = (int) Math.min(left, Integer.MAX_VALUE);
		}
		this.sckHTTP.setSoTimeout(tmo);
		try {
			return is.read(buf, off, len);
		} catch (SocketTimeoutException e) {
			// A timeout gives 0, kept apart from -1 at end of stream.
			return 0;
		}
	}

	private void restoreTimeout(int tmo) {
		// oldTmo stays -1 when the socket failed before its timeout was read, and then nothing is
		// restored.
		if ((tmo >= 0) && (this.sckHTTP != null) && !this.sckHTTP.isClosed()) {
			try {
				this.sckHTTP.setSoTimeout(tmo);
			} catch (IOException e) {
			}
		}
	}

	private static long deadline(int tmoMSEC) {
		// 0 stands for no deadline throughout.
		return (tmoMSEC > 0) ? (System.currentTimeMillis() + tmoMSEC) : 0;
	}

	private static int timeLeft(long end) {
		if (end == 0) {
			return 0;
		}
		// At least 1 ms, because a timeout of 0 would mean no limit. Without it, an expired
		// deadline passed on to rcvHttpHeader would turn into an endless wait.
		return (int) Math.max(1, Math.min(end - System.currentTimeMillis(), Integer.MAX_VALUE));
	}

	public void close() {
		if (this.sckHTTP != null) {
			try {
				this.sckHTTP.close();
			} catch (IOException e) {
			}
		}
	}
}
