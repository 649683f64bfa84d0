/*
 * Opens a TLS client socket to the inherited host and port and reads HTTP replies from it.
 * getSocket tries the default socket factory first, then a socket from a new TLS context; each
 * enables the suites in CIPHERS and completes the handshake, and null is returned when both fail.
 * rcvHttpHeader reads a header block or a single line byte by byte, and rcvResponse calls it for
 * each chunk-size line or part header while it copies the body into the caller's stream. Both
 * reads use the inherited socket and buffer that getSocket fills, so getSocket must run first.
 */
package com.sc.lib.proto.http;

import com.sc.lib.ScLibs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ProtoHTTPS extends ProtoHTTP {
	/**
	 * Shared by all instances; both getSocket branches connect the same way, so this flag only
	 * makes the "checked" line print once per process.
	 */
	private static boolean isShowed = false;
	// the platform's default suites: RC4, DES and export suites are broken, and current platforms refuse them
	private static String[] CIPHERS = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();

	public ProtoHTTPS(String host, int port, String uri) {
		super(host, port, uri);
	}

	/**
	 * tmoMSEC and both flags are not used; the socket is stored in sckHTTP, where the receive
	 * methods read it.
	 */
	@Override
	public Socket getSocket(int tmoMSEC, boolean bNoRequest, boolean bNoResponse)
			throws UnknownHostException, IOException {
		System.out.println("ProtoHTTPS: connect: (https) host =" + this.sHost + ":" + this.uPort);
		this.sckHTTP = defaultConnect();
		if (this.sckHTTP != null) {

			System.out.println("ProtoHTTPS: connect: default");
		} else {

			if (!isShowed) {
				this.sckHTTP = tlsContextConnect();
				isShowed = true;
				System.out.println("ProtoHTTPS: connect: checked");
			} else {
				this.sckHTTP = tlsContextConnect();
			}
		}
		return this.sckHTTP;
	}

	/**
	 * Host lookup, connection and handshake errors all give null after the stack trace is printed.
	 */
	private SSLSocket defaultConnect() {
		SSLSocketFactory fac;
		SSLSocket ssl;
		try {
			fac = (SSLSocketFactory) SSLSocketFactory.getDefault();
			ssl = (SSLSocket) fac.createSocket(this.sHost, this.uPort);
			ssl.setEnabledCipherSuites(CIPHERS);
			ssl.setUseClientMode(true);
			ssl.startHandshake();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			ssl = null;
		} catch (IOException e) {
			e.printStackTrace();
			ssl = null;
		} catch (Exception e) {
			e.printStackTrace();
			ssl = null;
		}
		return ssl;
	}

	private SSLSocket tlsContextConnect() {
		SSLContext ctx;
		SSLSocketFactory fac;
		SSLSocket ssl;
		try {
			ctx = SSLContext.getInstance("TLS");
			// the platform's trust managers check the certificate: one that fails is not trusted
			ctx.init(null, null, null);
			fac = ctx.getSocketFactory();
			ssl = (SSLSocket) fac.createSocket(this.sHost, this.uPort);
			ssl.setEnabledCipherSuites(CIPHERS);
			ssl.setUseClientMode(true);
			ssl.startHandshake();
		} catch (KeyManagementException e) {
			ssl = null;
		} catch (NoSuchAlgorithmException e) {
			ssl = null;
		} catch (UnknownHostException e) {
			ssl = null;
		} catch (IOException e) {
			ssl = null;
		}
		return ssl;
	}

	/**
	 * Reading one byte at a time stops exactly at the terminator, so no body bytes are taken from
	 * the stream.
	 */
	@Override
	public String rcvHttpHeader(int tmoMSEC, boolean singleLine) {
		int nCR, nLF, n;
		long beg, offs;
		InputStream is;
		ByteArrayOutputStream baos;
		ScLibs.Out("ProtoHTTP: rcvHttpHeader + ");
		try {
			is = this.sckHTTP.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			ScLibs.Out("ProtoHTTP: rcvHttpHeader: get InputStream exception");
			return null;
		}
		// nCR and nLF track progress through CR LF CR LF: "\r\n\r\n" moves them through (1,0),
		// (1,1), (2,1), (2,2); any other byte, a lone LF or a doubled CR resets both to zero.
		nCR = nLF = 0;
		beg = System.currentTimeMillis();
		baos = new ByteArrayOutputStream();
		try {
			while (this.sckHTTP.isClosed() == false) {
				n = is.read(this.aTemp, 0, 1);
				// An empty read with nothing pending is polled every 10 ms until the socket closes
				// or tmoMSEC has passed since the start; a tmoMSEC of zero or less stops at the
				// first empty read.
				if ((n <= 0) && (is.available() <= 0)) {
					offs = System.currentTimeMillis() - beg;
					if (this.sckHTTP.isClosed() || (offs >= tmoMSEC)) {
						break;
					} else {
						try {
							Thread.sleep(10);
						} catch (Exception e) {
						}
						continue;
					}
				}
				if (n <= 0) {
					break;
				}
				System.out.print(aTemp); //just for RTSP debug
				baos.write(this.aTemp, 0, n);
				switch (this.aTemp[0]) {
				case '\n':
					if ((1 == nCR) && (0 == nLF)) {
						nLF++;
					} else if ((2 == nCR) && (1 == nLF)) {
						nLF++;
					} else {
						nLF = nCR = 0;
					}
					break;
				case '\r':
					if (((0 == nCR) && (0 == nLF)) || ((1 == nCR) && (1 == nLF))) {
						nCR++;
					} else {
						nLF = nCR = 0;
					}
					break;
				default:
					nCR = nLF = 0;
					break;
				}
				if ((singleLine && (nCR >= 1) && (nLF >= 1)) || ((nCR >= 2) && (nLF >= 2))
						|| (baos.size() >= this.maxPackSize)) {
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			ScLibs.Out("ProtoHTTP: rcvHttpHeader: exception");
		}
		// An incomplete header block, cut short by timeout, close, size limit or exception, gives
		// null; a single line is returned as read, even without its CR LF.
		if (!singleLine && ((nCR < 2) || (nLF < 2))) {
			baos.reset();
			System.out.print("\n");
			return null;
		}
		//just for debug
		ScLibs.Out("ProtoHTTP: rcvHttpHeader: data-------/+ ");
		ScLibs.Out(baos.toString());
		ScLibs.Out("ProtoHTTP: rcvHttpHeader: data-------/- ");
		ScLibs.Out("ProtoHTTP: rcvHttpHeader - ");
		return baos.toString();
	}

	/**
	 * A non-negative getLength() is an exact body size; a negative one means the body ends by
	 * chunks, parts or end of stream. All timeouts count from one start time for the whole body.
	 */
	@Override
	public boolean rcvResponse(int tmoMSEC, int rcvWait, ByteArrayOutputStream baos) {
		int len, n, iLen, tmo;
		InputStream is;
		long beg;
		boolean bMixed, bChunk;
		ParseHTTP chkParser;

		if (baos == null) {
			return false;
		}
		baos.reset();

		try {
			is = this.sckHTTP.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		iLen = getLength();
		bMixed = isMixed();
		bChunk = isChunked();
		chkParser = new ParseHTTP();
		System.out.println("read len: " + iLen);

		len = iLen;
		beg = System.currentTimeMillis();
		while (true) {
			if (len <= 0) {
				String slen;
				if (iLen >= 0) {
					return true;
				}
				// Each finished chunk or part goes to the callback; parts are cleared afterwards,
				// but chunks keep accumulating in baos.
				if ((this.cbiHttp != null) && (baos.size() > 0)) {
					this.cbiHttp.rcvData(baos);
				}
				if (bMixed) {
					baos.reset();
				}
				if (bChunk) {
					if (tmoMSEC < 0) {
						slen = rcvHttpHeader(5000, true);
					} else {
						slen = rcvHttpHeader(tmoMSEC - (int) (System.currentTimeMillis() - beg), true);
					}
					if (slen == null) {
						return false;
					}
					n = slen.indexOf("\r\n");
					if (n <= 0) {
						return false;
					}
					try {
						// The size is hex up to CR LF, so "1a\r\n" gives 26 and len becomes 28
						// with the trailing CR LF; a size line with extra text after the digits
						// fails to parse and returns false.
						len = Integer.parseInt(slen.substring(0, n), 16);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					if (len == 0) { // check '0\r\n'
						return true;
					}
					len += 2;// check '\r\n'
				} else if (bMixed) {
					boolean bResult;
					if (tmoMSEC < 0) {
						bResult = chkParser.parse(rcvHttpHeader(5000));
					} else {
						bResult = chkParser
								.parse(rcvHttpHeader(tmoMSEC - (int) (System.currentTimeMillis() - beg)));
					}
					if (!bResult) {
						return false;
					}
					len = chkParser.getLength();
				} else {
					if (iLen > 0) {
						return true;
					}
					len = 4096;
				}
				System.out.println("len: " + len);
			}
			try {
				if (this.sckHTTP.isClosed()) {
					return true;
				}
				n = is.read(this.aTemp, 0,
						(len > this.aTemp.length) ? (this.aTemp.length) : len);
				System.out.println("read len: " + len);
				if (n > 0) {
					len -= n;
				} else {
					// With tmoMSEC negative and a known length, tmo stays negative, so the first
					// empty read returns false.
					tmo = tmoMSEC;
					if ((tmoMSEC < 0) && (iLen < 0)) {
						tmo = 1000;
					}
					if (bChunk || bMixed) {
						return false; // the peer closed the connection within a chunk or a part
					} else if ((System.currentTimeMillis() - beg) > tmo) {
						return (iLen < 0); // a Content-Length body cut short is a failure
					} else if ((iLen < 0) && (rcvWait > 0)
							&& (System.currentTimeMillis() - beg) > rcvWait
							&& (baos.size() > 0)) {
						return true;
					}
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}
					continue;
				}
				if (bChunk) { // len counts the CRLF after the chunk's data: it is not body
					// Trace for len 28: a single read of 28 keeps 28+0-2 = 26 bytes; reads of 27
					// and then 1 keep 26 and then 0.
					n = Math.max(0, Math.min(n, n + len - 2));
				}
				baos.write(this.aTemp, 0, n);
				// Each hand-off at maxPackSize restarts baos, so on return it holds only the bytes
				// after the last hand-off.
				if ((maxPackSize > 0) && (baos.size() >= maxPackSize)) {
					if (this.cbiHttp != null) {
						this.cbiHttp.rcvData(baos);
					}
					baos.reset();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}// while(true)
	}

}// class
