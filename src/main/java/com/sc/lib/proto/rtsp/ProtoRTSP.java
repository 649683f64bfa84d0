/*
 * Runs one RTSP client session for an Android player and turns the received RTP packets into audio
 * buffers and bitmaps. start() performs connect, OPTIONS, DESCRIBE, SETUP and PLAY strictly in
 * that order, because each step leaves state the next one reads: the HTTP connections, the parsed
 * SDP, the decoders, the RTP receivers and the session id. In HTTP tunnel mode each request is
 * Base64-encoded and sent on one connection, while replies are read from a second GET connection
 * paired with it by a shared cookie. Once playing, the ProtoRTP receivers call recv() for each
 * packet or broken() on failure, and stop() closes everything once per session.
 */
package com.sc.lib.proto.rtsp;

import static com.sc.lib.ScLibs.Out;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.sc.lib.Base64;
import com.sc.lib.codec.Registry;
import com.sc.lib.codec.audio.AudioDecoder;
import com.sc.lib.codec.video.H264NalDecoder;
import com.sc.lib.codec.video.VideoDecoder;
import com.sc.lib.proto.http.ProtoHTTP;
import com.sc.lib.proto.http.ProtoHTTPFactory;
import com.sc.lib.proto.rtp.ParseRTP;
import com.sc.lib.proto.rtp.ProtoRTP;
import com.sc.lib.proto.rtp.ProtoRtpDataIntf;
import com.sc.lib.proto.sdp.ParseSDP;
import com.sc.lib.proto.sdp.SdpMattr;
import com.sc.lib.proto.sdp.SdpMdesc;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Registers itself with every ProtoRTP it creates, so packets and connection failures from the
 * receivers come back through recv() and broken().
 */
public class ProtoRTSP implements ProtoRtpDataIntf {

	/**
	 * Values that m_stage takes as each exchange succeeds; prepare() resets it to CONNECT, and
	 * OPTIONS follows a successful connect.
	 */
	final int RTSP_STAGE_CONNECT = 0;
	final int RTSP_STAGE_OPTIONS = 0x01;
	final int RTSP_STAGE_DESCRIBE = 0x02;
	final int RTSP_STAGE_SETUP = 0x03;
	final int RTSP_STAGE_PLAY = 0x04;
	final int RTSP_STAGE_PLAYING = 0x10;
	final int RTSP_STAGE_PAUSED = 0x20;
	final int RTSP_STAGE_TEARDOWN = 0x30;

	/**
	 * Milliseconds, used for connecting and for each reply-header read; after PLAY the socket read
	 * timeout is TIMEOUT / 5 = 3000 ms.
	 */
	final static int TIMEOUT = 15000;

	/**
	 * Binary byte-size factors: 1024 and 1024 * 1024 = 1048576.
	 */
	final static float KILO_CONST = 1024;
	final static float MEGA_CONST = KILO_CONST * KILO_CONST;

	/**
	 * True while no session is running; it starts true so that stop() before any start() returns
	 * at once, and prepare() and start() clear it.
	 */
	protected boolean m_exit = true;
	/**
	 * The mode chooses the port and agent in request lines, whether requests are Base64-encoded,
	 * which connection replies are read from, and the Transport header sent in SETUP.
	 */
	private int m_tunnel = ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP; // 0:no  1:tunnel via tcp  2:tunnel via http
	/**
	 * Raw packet bytes counted since m_tmbegin; getBPS() reads and resets both fields.
	 */
	private int m_nbytes = 0;
	private long m_tmbegin = 0;
	/**
	 * CSeq counter, pre-incremented by getSeq(), so the first request is sent with CSeq 1.
	 */
	private int m_seq = 0;
	private int m_stage = RTSP_STAGE_CONNECT;
	/**
	 * Session id from the SETUP replies, cut at its first ';' and then sent with PLAY and
	 * TEARDOWN.
	 */
	private String m_session = null;
	private ParseSDP m_sdp = new ParseSDP();
	private ParseRTP m_rtp = new ParseRTP();
	/**
	 * In UDP mode getRtpPort() creates one receiver per media kind; in the tunnel modes rtspPlay()
	 * creates only m_rtpa, which then reads all interleaved data.
	 */
	private ProtoRTP m_rtpa = null, m_rtpv = null;
	/**
	 * m_proto carries the requests; m_proto_get is created only in HTTP tunnel mode and is the
	 * connection that replies are read from.
	 */
	private ProtoHTTP m_proto = null, m_proto_get = null;

	/**
	 * RTP payload types taken from the SDP; recv() compares each packet's PT with these, checking
	 * audio first.
	 */
	private int m_apt = 0;
	private AudioDecoder m_adec = null;
	private int m_vpt = 0;
	private VideoDecoder m_vdec = null;

	/**
	 * Supplies host, ports, URI and agent, and receives decoded output, status text, the busy flag
	 * and the disconnect notice.
	 */
	private PlayerIntf m_pif = null;
	private Context context = null;

	public ProtoRTSP(PlayerIntf pif, Context context) {
		this.context = context;
		m_pif = pif;
	}

	/**
	 * Each packet is parsed in place by m_rtp, and only the payload slice after the RTP header is
	 * passed to a decoder. A packet whose PT matches neither type is still counted and then
	 * dropped. Video decode exceptions are caught so that one bad frame does not end the receiver,
	 * but audio decode is not guarded.
	 */
	@Override
	public void recv(int pt, byte[] data, int off, int len) {
		// The count includes the RTP header, so getBPS() reports the wire rate rather than the
		// payload rate.
		m_nbytes += len;
		m_rtp.setRawData(data, off, len);

		int doff = m_rtp.getDataOffset();
		int dlen = m_rtp.getDataLength();

		if (m_apt == m_rtp.getPT()) {
			byte[] buf = m_adec.decode(m_rtp.getM(), data, doff, dlen);
			if (buf != null) {
				m_pif.putAudio(buf, buf.length);
			}
		} else if (m_vpt == m_rtp.getPT()) {
			try {
				Bitmap image = m_vdec.decode(m_rtp.getM(), data, doff, dlen);
				if (image != null) {
					m_pif.putImage(image);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * stop() runs first, so the player has already received disconnected() before the failure
	 * message is shown.
	 */
	@Override
	public void broken() {

		stop();
		m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_data_fail), 0, true);
	}

	/**
	 * Bytes per second since the previous call or since PLAY: 250000 bytes over 2000 ms gives
	 * 250000 * 1000 / 2000 = 125000. Each call starts a new window. If two calls fall in the same
	 * millisecond, the float division by zero yields Infinity, or NaN when no bytes arrived.
	 */
	public float getBPS() {
		long tm = System.currentTimeMillis();
		float fret = (m_nbytes * 1000F) / (tm - m_tmbegin);

		m_nbytes = 0;
		m_tmbegin = tm;

		return fret;
	}

	/**
	 * Clears the exit flag without touching the network, so a later stop() runs its full cleanup.
	 */
	public boolean prepare() {

		m_exit = false;
		m_stage = RTSP_STAGE_CONNECT;

		return true;
	}

	/**
	 * Any failed step or thrown exception calls stop() and returns false, so the connections and
	 * receivers opened so far are closed. setBusy(false) runs in the finally block on every path,
	 * including success.
	 */
	public boolean start() {

		m_exit = false;
		m_pif.setBusy(true);
		try {
			// Clears any earlier status text before the new attempt.
			m_pif.dspScreenInfo(null, 0, false);

			Out("ProtoRTSP: start: call rtspConnect()");

			if (!rtspConnect()) {
				stop();
				Out("ProtoRTSP: start: rtspConnect fail");
				return false;
			}

			if (!rtspOptions()) {
				stop();
				Out("ProtoRTSP: start: rtspOptions fail");
				return false;
			}

			if (!rtspDescribe()) {
				stop();
				Out("ProtoRTSP: start: rtspDescribe fail");
				return false;
			}

			if (!rtspSetup()) {
				stop();
				Out("ProtoRTSP: start: rtspSetup fail");
				return false;
			}

			if (!rtspPlay()) {
				stop();
				Out("ProtoRTSP: start: rtspPlay fail");
				return false;
			}
		} catch (Exception e) {
			stop();
			e.printStackTrace();
			return false;
		} finally {
			m_pif.setBusy(false);
		}
		return true;
	}

	/**
	 * The m_exit guard makes repeated calls harmless, for example when start() fails and a
	 * receiver then reports broken(). The receivers are nulled so that getRtpPort() builds new
	 * ones next time, while the HTTP connections are only closed and left in their fields.
	 */
	public void stop() {

		if (m_exit) {
			return;
		}

		m_exit = true;
		// Closing the receivers first stops further recv() calls into the decoders before the
		// connections go away.
		if (m_rtpa != null) {
			m_rtpa.close();
			m_rtpa = null;
		}
		if (m_rtpv != null) {
			m_rtpv.close();
			m_rtpv = null;
		}
		// The H.264 decoder's threads end with the session; a new start makes a new decoder.
		if (m_vdec instanceof H264NalDecoder) {
			((H264NalDecoder) m_vdec).stop();
		}
		if (m_proto != null) {
			m_proto.close();
		}
		if (m_proto_get != null) {
			m_proto_get.close();
		}
		if (m_pif != null) {
			m_pif.disconnected();
		}

	}

	public boolean isStoped() {
		return m_exit;
	}

	private int getSeq() {
		return ++m_seq;
	}

	/**
	 * The HTTP port in HTTP tunnel mode, otherwise the RTSP port; the value goes into every
	 * request URL.
	 */
	private int getPort() {
		return ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel ? m_pif.getPortHTTP() : m_pif.getPort();
	}

	/**
	 * A fixed agent string in HTTP tunnel mode, otherwise the player's own.
	 */
	private String getAgent() {
		return ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel ? "VLC media player (LIVE555 Streaming Media v2006.10.27)" : m_pif.getUserAgent();
	}

	/**
	 * Appends the decimal System.nanoTime() until the text is longer than 22 characters, then
	 * keeps the first 22; a 15-digit value takes two appends (30 characters). The same cookie is
	 * sent on both tunnel connections so that the server can pair them.
	 */
	private String getCookie() {
		String ret = "";
		do {
			ret += System.nanoTime();
		} while (ret.length() <= 22);
		return ret.substring(0, 22);
	}

	/**
	 * Creates each receiver only once per session; any media name other than "audio" is treated as
	 * video. The loop tries the odd ports 1025, 1027, … up to 1025 + 2 * 999 = 3023 and keeps the
	 * first one listen() accepts. It returns false for a null description or when every port
	 * fails.
	 */
	private boolean getRtpPort(SdpMdesc smd) {

		ProtoRTP rtp = null;
		if (smd != null) {
			if (smd.sName.equals("audio")) { // for audio media
				Out("getRtpPort: having audio media description...\n");
				if (null == m_rtpa)
				{
					// set up RTP socket for receiving audio RTP packets;
					m_rtpa = new ProtoRTP(smd, this);
					Out("getRtpPort: creating m_rtpa...\n");
				}
				rtp = m_rtpa;
			} else { // for video media
				if (m_rtpv == null) {
					m_rtpv = new ProtoRTP(smd, this);
				}
				rtp = m_rtpv;
			}
			for (int i = 0; i < 1000; ++i) {
				if (rtp.listen(1024 + 1 + 2 * i)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * In HTTP tunnel mode the GET connection, which will carry the replies, is opened first and
	 * must succeed before the POST connection for the requests is built with the same cookie.
	 */
	private boolean rtspConnect() {

		boolean bNoReq = (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP != m_tunnel);

		if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
			String cookie = getCookie();
			m_proto_get = ProtoHTTPFactory.getInstance(m_pif.getIsHttps(), m_pif.getHost(), m_pif.getPortHTTP(), m_pif.getURI());
			m_proto_get.setHttpVersion(1.0f);
			m_proto_get.setNonHttpParam(false, false);
			m_proto_get.setUserAgent(getAgent());
			m_proto_get.setParameter("x-sessioncookie", cookie);
			m_proto_get.setParameter("Accept", "application/x-rtsp-tunnelled");
			m_proto_get.setParameter("Pragma", "no-cache");
			m_proto_get.setParameter("Cache-Control", "no-cache");
			// The GET failure reports 501, 503, 410 and 412 with their own messages and any other
			// outcome with the generic connect message.
			if (!m_proto_get.connect(TIMEOUT, false, false)) {

				if (501 == m_proto_get.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_501), 0, true);
				} else if (503 == m_proto_get.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_503), 0, true);
				} else if (410 == m_proto_get.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_410), 0, true);
				} else if (412 == m_proto_get.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_412), 0, true);
				} else {
					Resources resource = context.getResources();
					Configuration configuration = resource.getConfiguration();
					System.out.println("uu1Context="+context+" res="+resource+"   config="+configuration.hashCode()+"  local"+configuration.locale+"  langguage="+configuration.locale.getCountry());
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_connect_fail), 0, true);
					Out("ProtoRTSP: rtspConnect: connect fail1");
				}

				return false;
			}

			// The POST side sets a large fixed Content-Length so that its body can carry the
			// Base64 requests that follow, and it has no-cache headers like the GET side.
			m_proto = ProtoHTTPFactory.getInstance(m_pif.getIsHttps(), m_pif.getHost(), m_pif.getPortHTTP(), m_pif.getURI());
			bNoReq = false;
			m_proto.setMethodGet(false);
			m_proto.setHttpVersion(1.0f);
			m_proto.setNonHttpParam(false, false);
			m_proto.setUserAgent(getAgent());
			m_proto.setParameter("Pragma", "no-cache");
			m_proto.setParameter("Expires", "Sun, 9 Jan 1972 00:00:00 GMT");
			m_proto.setParameter("Content-Type", "application/x-rtsp-tunnelled");
			m_proto.setParameter("Cache-Control", "no-cache");
			m_proto.setParameter("Content-Length", "32767");
			m_proto.setParameter("x-sessioncookie", cookie);

		}

		// A false connect counts as failure only if the response code is not 200; a false result
		// with code 200 falls through and the connect is treated as a success.
		if (!m_proto.connect(TIMEOUT, bNoReq, true)) {
			if (501 == m_proto.getRespCode()) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_501), 0, true);
				return false;
			} else if (503 == m_proto.getRespCode()) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_503), 0, true);
				return false;
			} else if (410 == m_proto.getRespCode()) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_410), 0, true);
				return false;
			} else if (412 == m_proto.getRespCode()) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_412), 0, true);
				return false;
			} else if (200 != m_proto.getRespCode()) {
				Out("ProtoRTSP: rtspConnect: Rtsp connect fail2");
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_connect_fail), 0, true);
				return false;
			}
		}
		m_stage = RTSP_STAGE_OPTIONS;
		System.out.println("connect success");
		return true;
	}

	private boolean rtspOptions() {

		// Each header line ends in CRLF, and the empty line at the end closes the request.
		String str = "OPTIONS rtsp://" +
				m_pif.getHost() + ":" + getPort() +
				m_pif.getURI() + " RTSP/1.0" + "\r\n" +
				"CSeq: " + getSeq() + "\r\n" +
				"Viewer: " + getAgent() + "\r\n" +
				"\r\n";
		System.out.println("rtspOption:" + str);

		// Encoding happens after the plain text is logged, so the log always shows the readable
		// request.
		if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
			str = Base64.encode(str);
		}
		if (!m_proto.sndRequest(str)) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_send_fail_options), 0, true);
			return false;
		}

		// Replies come on the GET connection in HTTP tunnel mode, otherwise on the same connection
		// that sent the request.
		ProtoHTTP proto = m_proto;
		if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
			proto = m_proto_get;
		}
		// Checks run in a fixed order: the four specific codes, then any other non-200 code, then
		// header parsing.
		str = proto.rcvHttpHeader(TIMEOUT);
		if (501 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_501), 0, true);
			return false;
		} else if (503 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_503), 0, true);
			return false;
		} else if (410 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_410), 0, true);
			return false;
		} else if (412 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_412), 0, true);
			return false;
		} else if (200 != proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_notready), 0, true);
			return false;
		} else if (!proto.parse(str)) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_invalid), 0, true);
			return false;
		}

		m_stage = RTSP_STAGE_DESCRIBE;
		return true;
	}

	/**
	 * Failures here show a message and fall through to the single return false at the end, instead
	 * of returning early. On success the SDP body is parsed into m_sdp, which rtspSetup() reads.
	 */
	private boolean rtspDescribe() {

		String str = "DESCRIBE rtsp://" +
				m_pif.getHost() + ":" + getPort() +
				m_pif.getURI() + " RTSP/1.0" + "\r\n" +
				"CSeq: " + getSeq() + "\r\n" +
				"Accept: application/sdp\r\n" + "Viewer: " + getAgent() + "\r\n"
				+ "\r\n";
		System.out.println("rtspDescribe:" + str);

		if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
			str = Base64.encode(str);
		}
		if (!m_proto.sndRequest(str)) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_send_fail_describe), 0, true);
		} else {

			ProtoHTTP proto = m_proto;
			if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
				proto = m_proto_get;
			}
			str = proto.rcvHttpHeader(TIMEOUT);

			// a CR followed by NUL is turned into CR LF
			byte[] headerBytes = str.getBytes().clone();
			System.out.println("index of \\0====>" + str.indexOf("\0"));
			System.out.println(str.getBytes());
			// str.getBytes() is re-encoded on every test, but only the copy is changed, so each
			// test reads the original bytes; bytes 13, 0 become 13, 10.
			for (int i = 0; i < str.getBytes().length - 1; i++) {
				if (str.getBytes()[i] == 13 && str.getBytes()[i + 1] == 0) {
					headerBytes[i + 1] = (byte) 0x0A;
				}
			}
			// Rebuilt with the platform default charset, the same one getBytes() used.
			str = new String(headerBytes, 0, str.getBytes().length);
			if (501 == proto.getRespCode()) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_501), 0, true);
			} else if (503 == proto.getRespCode()) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_503), 0, true);
			} else if (410 == proto.getRespCode()) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_410), 0, true);
			} else if (412 == proto.getRespCode()) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_412), 0, true);
			} else if (200 != proto.getRespCode()) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_notready), 0, true);
			} else if (!proto.parse(str)) {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_invalid), 0, true);
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// The packet size limit is set before the body read, which allows 5000 ms for the
				// SDP.
				proto.setMaxPacketSize(8192);
				if (!proto.rcvResponse(5000, 0, baos)) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_recv_sdp_fail), 0, true);
				} else {
					str = baos.toString();
					if (!m_sdp.parse(str)) {
						m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_invalid_sdp), 0, true);
					} else {
						m_stage = RTSP_STAGE_SETUP;
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Audio is set up before video, and a media counts toward nSMD only if it has a control
	 * attribute. Audio is also skipped without a matching decoder, and a video codec other than
	 * JPEG or H.264 makes the whole setup fail. The session id comes from the first reply that
	 * carries one.
	 */
	private boolean rtspSetup() {

		Out("enter rtspSetup...\n");
		SdpMdesc smd;
		String str = null;
		SdpMattr sma;
		int nSMD = 0;

		smd = m_sdp.getMediaDesc("audio");
		if (smd != null) {
			// The payload type is stored even if no decoder is found, so recv() still routes
			// packets with that PT to the audio branch.
			m_apt = smd.iPayloadTyp;

			sma = smd.getMattr("rtpmap");
			m_adec = Registry.getAudioDecoder(m_apt, sma == null ? null : sma.sValue);

			if (m_adec != null) {
				// set up audio card inside:
				m_pif.setupAudio(m_adec.getRate());
				Out("rtspSetup: having audio media description...\n");
			} else {
				// a missing audio decoder doesn't stop the setup
				Out("rtspSetup: having audio media description but not associated decoder found...\n");
			}
		}
		// Audio SETUP is sent only when both a decoder and a control attribute exist.
		if (smd != null && m_adec != null) {
			sma = smd.getMattr("control");
			if (sma != null) {
				++nSMD;
				// Local UDP ports are needed only without a tunnel; in tunnel modes the data
				// shares the control connection.
				if (m_tunnel == ProtoRTP.TUNNEL_NONE && !getRtpPort(smd)) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_udp_listen_fail_a), 0, true);
					Out("ProtoRTSP: rtspSetup: get smaCtrl fail");
					return false;
				}

				// Tunnel modes request interleaved channels 0-1 for audio, whereas UDP sends the
				// local pair, for example client_port=1025-1026.
				str = "SETUP rtsp://" +
						m_pif.getHost() + ":" + getPort() +
						m_pif.getURI() + "/" + sma.sValue + " RTSP/1.0" + "\r\n" +
						"CSeq: " + getSeq() + "\r\n" +
						"Transport: " + smd.sProtocol + (m_tunnel != ProtoRTP.TUNNEL_NONE ? "/TCP;unicast;interleaved=0-1" : (";unicast;client_port=" + m_rtpa.getPort() + "-" + (m_rtpa.getPort() + 1))) + "\r\n" +
						"Viewer: " + getAgent() + "\r\n" + "\r\n";
				System.out.println("rtspSetup:" + str);
				if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
					str = Base64.encode(str);
				}
				if (!m_proto.sndRequest(str)) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_send_fail_setup), 0, true);
					Out("ProtoRTSP: rtspSetup: send request fail");
					return false;
				}
				ProtoHTTP proto = m_proto;
				if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
					proto = m_proto_get;
				}
				str = proto.rcvHttpHeader(TIMEOUT);

				Out("ProtoRTSP: rtspSetup: rcv header ------+");
				Out(str);
				Out("ProtoRTSP: rtspSetup: rcv header -------");

				if (501 == proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_501), 0, true);
					return false;
				} else if (503 == proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_503), 0, true);
					return false;
				} else if (410 == proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_410), 0, true);
					return false;
				} else if (412 == proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_412), 0, true);
					return false;
				} else if (200 != proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_notready), 0, true);
					Out("ProtoRTSP: rtspSetup: response code != 200");
					return false;
				} else if (!proto.parse(str)) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_invalid), 0, true);
					Out("ProtoRTSP: rtspSetup: rcv header error");
					return false;
				}

				// In UDP mode the server's Transport reply is handed to the receiver together with
				// the host.
				if (m_tunnel == ProtoRTP.TUNNEL_NONE && proto.parse(str)) {
					m_rtpa.traversal(m_pif.getHost(), proto.getParameter("Transport"));
				}
				// The audio reply's Session is stored unconditionally; video replaces it only if
				// it is still empty.
				m_session = proto.getParameter("Session");
			}
		}

		smd = m_sdp.getMediaDesc("video");
		if (smd != null) {
			m_vpt = smd.iPayloadTyp;

			sma = smd.getMattr("rtpmap");
			m_vdec = Registry.getVideoDecoder(m_vpt, sma == null ? null : sma.sValue);
		}
		if (smd != null && m_vdec != null) {

			// Payload type 26 is the static RTP type for JPEG; the empty branch lets these two
			// cases continue.
			if (m_vpt == 26 || (m_vdec instanceof H264NalDecoder)) // only JPEG or H.264 can be played
			{
			} else {
				m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_cannot_play_request_stream_type), 0, true);
				return false;
			}

			// The H.264 decoder is bound to the player before the fmtp parameters are fed to it.
			if (m_vdec instanceof H264NalDecoder) {
				((H264NalDecoder) m_vdec).render(m_pif);

				sma = smd.getMattr("fmtp");
				// Without an fmtp attribute there are no SPS and PPS here; they then come in the
				// stream.
				String[] m_ar = (sma == null) ? new String[0] : sma.sValue.split(";");

				//get SPS and PPS Data
				for (int j = 0; j < m_ar.length; j++) {
					// "a=1; b=2" puts a space before each key, and the first one follows the format ("96 a=1")
					m_ar[j] = m_ar[j].trim().replaceFirst("^\\d+ +", "");
					// Only the key is read from this split; the value is cut from the full text
					// below.
					String[] m_ar2 = m_ar[j].split("=");
					Out("xx" + m_ar[j] + " \n");
					if (m_ar2[0].equals("sprop-parameter-sets")) {
						// Cut after the 21 characters of "sprop-parameter-sets=" instead of using
						// the split result, so '=' padding inside the Base64 values stays intact.
						m_ar2[1] = m_ar[j].substring(21);
						Out("yy " + m_ar2[0] + " \n");
						Out("yyv " + m_ar2[1] + " \n");
						// A value "X,Y" is taken as SPS X and PPS Y; only these first two entries
						// are used.
						m_ar2 = m_ar2[1].split(",");

						byte[] sps = Base64.decodeToByte(m_ar2[0].trim());
						int len = sps.length;
						// The SPS copy is one byte longer with a trailing 0: an n-byte SPS gives
						// an (n + 1)-byte buffer, which is used for the dimension parse and, on
						// Jelly Bean and later, passed to setH264SPSData.
						byte[] m_videoSPS = new byte[len + 1];
						System.arraycopy(sps, 0, m_videoSPS, 0, sps.length);
						m_videoSPS[len] = 0;
						if (Utils.apiLevelJellyBeanAndAbove()) {
							((H264NalDecoder) m_vdec).setH264SPSData(true, m_videoSPS, 0, m_videoSPS.length);
						}

						((H264NalDecoder) m_vdec).NAL_retrieveFrameDimension(m_videoSPS, 0, m_videoSPS.length);
						System.out.println("spsData  = " + Arrays.toString(m_videoSPS));
						System.out.println("image width = " + ((H264NalDecoder) m_vdec).m_picWidthSampleLuma + " image height=" + ((H264NalDecoder) m_vdec).m_picHeightSampleLuma);
						((H264NalDecoder) m_vdec).setResolution(((H264NalDecoder) m_vdec).m_picWidthSampleLuma, ((H264NalDecoder) m_vdec).m_picHeightSampleLuma);

						// feed SPS and PPS with an Annex B start code
						byte[] AnnexB = new byte[4 + sps.length + 1];
						// The array has one byte more than it needs, and AnnexB.length - 1
						// excludes it: a 10-byte SPS gives 15 bytes, of which 14 are decoded.
						AnnexB[0] = 0x00;
						AnnexB[1] = 0x00;
						AnnexB[2] = 0x00;
						AnnexB[3] = 0x01;
						System.arraycopy(sps, 0, AnnexB, 4, sps.length);
						Out("len 1 =" + (AnnexB.length - 1));
						System.out.println("sps  = " + Arrays.toString(sps));
						((H264NalDecoder) m_vdec).decodeRawNal(true, AnnexB, 0, AnnexB.length - 1);

						// The PPS gets the same start code and the same length rule.
						byte[] pps = Base64.decodeToByte(m_ar2[1].trim());
						AnnexB = new byte[4 + pps.length + 1];
						AnnexB[0] = 0x00;
						AnnexB[1] = 0x00;
						AnnexB[2] = 0x00;
						AnnexB[3] = 0x01;
						System.arraycopy(pps, 0, AnnexB, 4, pps.length);
						Out("len 2 =" + (AnnexB.length - 1));
						((H264NalDecoder) m_vdec).decodeRawNal(true, AnnexB, 0, AnnexB.length - 1);

						// Only the first sprop-parameter-sets entry is used; any later fmtp
						// parameters are not examined.
						break;
					}
				}
			}

			sma = smd.getMattr("control");
			if (sma != null) {
				++nSMD;

				// The video receiver is created and bound here, at the same point in the sequence
				// as the audio one.
				if (m_tunnel == ProtoRTP.TUNNEL_NONE && !getRtpPort(smd)) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_udp_listen_fail_v), 0, true);
					return false;
				}

				str = "SETUP rtsp://" +
						m_pif.getHost() + ":" + getPort() +
						m_pif.getURI() + "/" + sma.sValue + " RTSP/1.0" + "\r\n" +
						"CSeq: " + getSeq() + "\r\n" +
						"Transport: " + smd.sProtocol + (m_tunnel != ProtoRTP.TUNNEL_NONE ? "/TCP;unicast;interleaved=2-3" : (";unicast;client_port=" + m_rtpv.getPort() + "-" + (m_rtpv.getPort() + 1))) + "\r\n" +
						"Viewer: " + getAgent() + "\r\n" + "\r\n";
				if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
					str = Base64.encode(str);
				}
				if (!m_proto.sndRequest(str)) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_send_fail_setup), 0, true);
					return false;
				}
				ProtoHTTP proto = m_proto;
				if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
					proto = m_proto_get;
				}
				str = proto.rcvHttpHeader(TIMEOUT);

				if (501 == proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_501), 0, true);
					return false;
				} else if (503 == proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_503), 0, true);
					return false;
				} else if (410 == proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_410), 0, true);
					return false;
				} else if (412 == proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_412), 0, true);
					return false;
				} else if (200 != proto.getRespCode()) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_notready), 0, true);
					return false;
				} else if (!proto.parse(str)) {
					m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_invalid), 0, true);
					return false;
				}

				if (m_tunnel == ProtoRTP.TUNNEL_NONE && proto.parse(str)) {
					m_rtpv.traversal(m_pif.getHost(), proto.getParameter("Transport"));
				}
				// The video Session is used only when audio SETUP left none.
				if (m_session == null || m_session.length() <= 0) {
					m_session = proto.getParameter("Session");
				}
			}
		}
		// When neither media had a control attribute, no SETUP was sent and the step fails with
		// the no-media message.
		if (nSMD <= 0) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_sdp_no_media), 0, true);
		} else {
			// An empty id becomes null so that PLAY omits the Session header; "12345;timeout=60"
			// becomes "12345". A leading ';' (n == 0) leaves the text unchanged.
			if (m_session == null || m_session.length() <= 0) {
				m_session = null;
			} else {
				int n = m_session.indexOf(';');
				if (n > 0) {
					m_session = m_session.substring(0, n);
				}
			}
			m_stage = RTSP_STAGE_PLAY;
			return true;
		}
		return false;
	}

	private boolean rtspPlay() {

		// Asks for playback from the start of the stream (npt 0) and includes the session when one
		// exists.
		String str = "PLAY rtsp://" +
				m_pif.getHost() + ":" + getPort() +
				m_pif.getURI() + "/ RTSP/1.0" + "\r\n" +
				"CSeq: " + getSeq() + "\r\n" + (m_session == null ? ""
				: ("Session: " + m_session + "\r\n")) +
				"Range: npt=0.000-\r\n" +
				"Viewer: " + getAgent() + "\r\n" + "\r\n";
		System.out.println("rtspPlay:" + str);
		if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
			str = Base64.encode(str);
		}
		if (!m_proto.sndRequest(str)) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_send_fail_play), 0, true);
			return false;
		}
		ProtoHTTP proto = m_proto;
		if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
			proto = m_proto_get;
		}
		str = proto.rcvHttpHeader(TIMEOUT);
		if (501 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_501), 0, true);
			return false;
		} else if (503 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_503), 0, true);
			return false;
		} else if (410 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_410), 0, true);
			return false;
		} else if (412 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_412), 0, true);
			return false;
		} else if (200 != proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_notready), 0, true);
			return false;
		} else if (!proto.parse(str)) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_invalid), 0, true);
			return false;
		}
		// The socket tuning applies to the connection that carries the replies; a failure while
		// tuning is only printed and playback goes on.
		Socket socket = proto.getSocket();
		try {
			socket.setKeepAlive(true);
			socket.setSoTimeout(TIMEOUT / 5);
			socket.setTcpNoDelay(true);
			socket.setReceiveBufferSize(8 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// In the tunnel modes a receiver without a media description reads the interleaved packets
		// from the reply connection's input stream.
		if (ProtoRTP.TUNNEL_RTP_OVER_RTSP == m_tunnel || ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
			// RTP packets arrive interleaved on the tunnel connection
			m_rtpa = new ProtoRTP(null, this);

			try {
				m_rtpa.tunnel(m_tunnel, proto.getSocket().getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		// Both receivers start only after PLAY succeeds, so no data is read before the server
		// starts sending.
		if (m_rtpa != null) {
			m_rtpa.start();
		}
		if (m_rtpv != null) {
			m_rtpv.start();
		}
		m_stage = RTSP_STAGE_PLAYING;
		// Starts the first getBPS() window at the moment playback begins.
		m_tmbegin = System.currentTimeMillis();

		return true;
	}

	private boolean rtspPause() {
		return false;
	}

	/**
	 * Builds the request like PLAY but without Range, and returns true only for a 200 reply whose
	 * header parses; every other outcome shows a message and returns false.
	 */
	private boolean rtspTeardown() {

		String str = "TEARDOWN rtsp://" +
				m_pif.getHost() + ":" + getPort() +
				m_pif.getURI() + "/ RTSP/1.0" + "\r\n" +
				"CSeq: " + getSeq() + "\r\n" + (m_session == null ? ""
				: ("Session: " + m_session + "\r\n"))
				+ "Viewer: " + getAgent() + "\r\n" + "\r\n";
		if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
			str = Base64.encode(str);
		}
		if (!m_proto.sndRequest(str)) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_send_fail_teardown), 0, true);
			return false;
		}

		ProtoHTTP proto = m_proto;
		if (ProtoRTP.TUNNEL_RTP_OVER_RTSP_OVER_HTTP == m_tunnel) {
			proto = m_proto_get;
		}
		str = proto.rcvHttpHeader(TIMEOUT);
		if (501 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_501), 0, true);
		} else if (503 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_503), 0, true);
		} else if (410 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_410), 0, true);
		} else if (412 == proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_412), 0, true);
		} else if (200 != proto.getRespCode()) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_notready), 0, true);
		} else if (!proto.parse(str)) {
			m_pif.dspScreenInfo(context.getResources().getString(R.string.rtsp_resp_invalid), 0, true);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when no audio decoder was found in the last SETUP.
	 */
	public String getAudioType() {

		return m_adec != null ? m_adec.getDecoderName() : null;
	}

	/**
	 * Returns null when no video decoder was found in the last SETUP.
	 */
	public String getVedioType() {
		return m_vdec != null ? m_vdec.getVedioDecoderType() : null;
	}
}
