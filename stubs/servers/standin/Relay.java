/*
 * Stand-in for the camera relay: plain Java (ServerSocket, threads, ImageIO), not the real relay, and no real
 * cameras: it makes its own pictures and tone.
 *
 * It serves what the app's ProtoRTSP asks for: RTSP tunnelled over HTTP on /img/media.sav?beacon=<b>&video=...
 * A GET (x-sessioncookie) gets "HTTP/1.0 200 OK" and stays open; a POST with the same cookie carries the
 * Base64-encoded RTSP requests, whose plain-text replies go back on the GET. After PLAY the GET carries only
 * '$'-framed RTP: JPEG video (RFC 2435, type 1, standard tables from Q) and G.711 u-law audio (PT 0), each on
 * the interleaved channel the client gave in SETUP. An unknown beacon gets HTTP 404 on the GET.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGQTable;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.NodeList;

public class Relay {

	public static final int WIDTH = 320, HEIGHT = 240;

	/** RFC 2435 Q below 128: the client derives the standard tables from it (JPEGHeader.jpeg_get_qtbl). */
	static final int Q = 75;
	static final int FPS = 10;
	static final int AUDIO_MS = 20;
	static final int TONE_HZ = 440;
	/** JPEG bytes per RTP packet, after the 8-byte RFC 2435 header. */
	static final int FRAGMENT = 1400;

	static final String CRLF = "\r\n";
	static final String JPEG_FORMAT = "javax_imageio_jpeg_image_1.0";

	private final ServerSocket server;
	private final Map<String, String> cameras;
	private final Map<String, Tunnel> tunnels = new ConcurrentHashMap<>();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final Set<Thread> threads = ConcurrentHashMap.newKeySet();
	private volatile boolean stopped = false;

	private Relay(ServerSocket server, Map<String, String> cameras) {
		this.server = server;
		this.cameras = cameras;
	}

	/** Port 0 takes a free port; it listens on 127.0.0.1. cameras maps beacon to camera name. */
	public static Relay start(int port, Map<String, String> cameras) throws IOException {
		Relay relay = new Relay(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), cameras);
		relay.spawn("relay-accept", relay::accept);
		return relay;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		stopped = true;
		quiet(server);
		for (Tunnel t : tunnels.values()) {
			t.close();
		}
		for (Socket s : sockets) {
			quiet(s);
		}
		for (Thread t : threads) {
			if (t != Thread.currentThread()) {
				t.interrupt();
				try {
					t.join(2000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** Usage: Relay port beacon=name [beacon=name ...] */
	public static void main(String[] a) throws Exception {
		Map<String, String> cams = new LinkedHashMap<>();
		for (int i = 1; i < a.length; i++) {
			int e = a[i].indexOf('=');
			if (e > 0) {
				cams.put(a[i].substring(0, e), a[i].substring(e + 1));
			}
		}
		Relay relay = start(a.length > 0 ? Integer.parseInt(a[0]) : 0, cams);
		System.out.println("relay on 127.0.0.1:" + relay.port() + " cameras " + cams);
		Thread.sleep(Long.MAX_VALUE);
	}

	private void spawn(String name, Runnable r) {
		Thread t = new Thread(() -> {
			try {
				r.run();
			} finally {
				threads.remove(Thread.currentThread());
			}
		}, name);
		t.setDaemon(true);
		threads.add(t);
		t.start();
	}

	private void accept() {
		while (!stopped) {
			try {
				Socket s = server.accept();
				sockets.add(s);
				if (stopped) {
					quiet(s);
					break;
				}
				spawn("relay-conn", () -> serve(s));
			} catch (IOException e) {
				break;
			}
		}
	}

	/** One HTTP connection: the GET or the POST half of a tunnel. */
	private void serve(Socket s) {
		Tunnel tunnel = null;
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			s.setSoTimeout(15000);
			String head = readHead(in);
			if (head == null) {
				return;
			}
			String[] lines = head.split(CRLF);
			String[] req = lines[0].split(" ");
			Map<String, String> hdr = headers(lines);
			String cookie = hdr.get("x-sessioncookie");
			if (req.length < 3 || cookie == null) {
				send(s.getOutputStream(), "HTTP/1.0 400 Bad Request" + CRLF + "Content-Length: 0" + CRLF + CRLF);
				return;
			}
			if ("GET".equals(req[0])) {
				String beacon = query(req[1], "beacon");
				String name = beacon == null ? null : cameras.get(beacon);
				if (name == null) {
					send(s.getOutputStream(), "HTTP/1.0 404 Not Found" + CRLF + "Content-Length: 0" + CRLF + CRLF);
					return;
				}
				tunnel = new Tunnel(cookie, name, s);
				tunnels.put(cookie, tunnel);
				send(tunnel.out, "HTTP/1.0 200 OK" + CRLF
						+ "Content-Type: application/x-rtsp-tunnelled" + CRLF
						+ "Cache-Control: no-cache" + CRLF
						+ "Pragma: no-cache" + CRLF + CRLF);
				s.setSoTimeout(0);
				// The client writes nothing more here; the read only notices when it hangs up.
				while (in.read() >= 0) {
				}
			} else if ("POST".equals(req[0])) {
				tunnel = tunnels.get(cookie);
				if (tunnel == null) {
					return;
				}
				tunnel.post = s;
				s.setSoTimeout(0);
				readRequests(in, tunnel);
			} else {
				send(s.getOutputStream(), "HTTP/1.0 405 Method Not Allowed" + CRLF + "Content-Length: 0" + CRLF + CRLF);
			}
		} catch (IOException e) {
			// the peer went away or stop() closed the socket
		} finally {
			if (tunnel != null) {
				tunnel.close();
			}
			quiet(s);
			sockets.remove(s);
		}
	}

	/**
	 * The POST body is a run of Base64 blobs, one per RTSP request, with nothing between them. Each blob is a
	 * whole number of 4-character groups, so decoding group by group ends a request exactly at its blank line.
	 */
	private static void readRequests(InputStream in, Tunnel tunnel) throws IOException {
		byte[] group = new byte[4];
		int n = 0;
		ByteArrayOutputStream req = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '+' || c == '/' || c == '=')) {
				continue;
			}
			group[n++] = (byte) c;
			if (n < 4) {
				continue;
			}
			n = 0;
			try {
				req.write(Base64.getDecoder().decode(group));
			} catch (IllegalArgumentException e) {
				continue;
			}
			String text = req.toString(StandardCharsets.ISO_8859_1);
			if (text.endsWith(CRLF + CRLF)) {
				req.reset();
				tunnel.handle(text);
			}
		}
	}

	/** Reads up to and including the blank line; null on EOF first. */
	static String readHead(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			sb.append((char) c);
			if (sb.length() >= 4 && sb.lastIndexOf(CRLF + CRLF) == sb.length() - 4) {
				return sb.toString();
			}
		}
		return null;
	}

	/** Header names lower-cased; the first line is skipped. */
	static Map<String, String> headers(String[] lines) {
		Map<String, String> hdr = new HashMap<>();
		for (int i = 1; i < lines.length; i++) {
			int c = lines[i].indexOf(':');
			if (c > 0) {
				hdr.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
			}
		}
		return hdr;
	}

	static String query(String uri, String key) {
		int q = uri.indexOf('?');
		if (q < 0) {
			return null;
		}
		for (String kv : uri.substring(q + 1).split("&")) {
			int e = kv.indexOf('=');
			if (e > 0 && kv.substring(0, e).equals(key)) {
				return URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	static void send(OutputStream out, String text) throws IOException {
		synchronized (out) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	static void quiet(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	/** One tunnel: the GET connection that carries replies and RTP, plus the POST that brings requests. */
	private class Tunnel {
		final String cookie;
		final String name;
		final Socket get;
		final OutputStream out;
		final String session = Integer.toHexString(new Random().nextInt() | 0x10000000);
		final Random random = new Random();
		volatile Socket post;
		volatile boolean closed = false;
		volatile boolean playing = false;
		/** Interleaved RTP channel from SETUP, -1 until then. */
		volatile int videoChannel = -1, audioChannel = -1;

		Tunnel(String cookie, String name, Socket get) throws IOException {
			this.cookie = cookie;
			this.name = name;
			this.get = get;
			this.out = get.getOutputStream();
		}

		void close() {
			if (closed) {
				return;
			}
			closed = true;
			tunnels.remove(cookie, this);
			quiet(get);
			quiet(post);
		}

		void handle(String request) throws IOException {
			String[] lines = request.split(CRLF);
			String[] rl = lines[0].split(" ");
			String method = rl[0];
			String url = rl.length > 1 ? rl[1] : "";
			Map<String, String> hdr = headers(lines);
			String cseq = hdr.getOrDefault("cseq", "0");
			// The Session header a request carries is never read, so every request on the tunnel
			// is answered whatever session it names; RTSP 1.0 answers a request for a session the
			// server does not hold with 454 Session Not Found.
			switch (method) {
			case "OPTIONS":
				reply(cseq, "200 OK", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN" + CRLF, null);
				break;
			case "DESCRIBE":
				reply(cseq, "200 OK", "Content-Type: application/sdp" + CRLF, sdp());
				break;
			case "SETUP":
				int channel = interleaved(hdr.get("transport"));
				if (channel < 0) {
					reply(cseq, "461 Unsupported Transport", "", null);
				} else if (url.endsWith("/video")) {
					videoChannel = channel;
					setupReply(cseq, channel);
				} else if (url.endsWith("/audio")) {
					audioChannel = channel;
					setupReply(cseq, channel);
				} else {
					reply(cseq, "404 Not Found", "", null);
				}
				break;
			case "PLAY":
				if (videoChannel < 0 && audioChannel < 0) {
					reply(cseq, "455 Method Not Valid in This State", "", null);
					break;
				}
				reply(cseq, "200 OK", "Session: " + session + CRLF + "Range: npt=0.000-" + CRLF, null);
				if (!playing) {
					playing = true;
					spawn("relay-media", this::stream);
				}
				break;
			case "TEARDOWN":
				reply(cseq, "200 OK", "Session: " + session + CRLF, null);
				close();
				break;
			default:
				reply(cseq, "405 Method Not Allowed", "Allow: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN" + CRLF, null);
				break;
			}
		}

		void setupReply(String cseq, int channel) throws IOException {
			reply(cseq, "200 OK", "Transport: RTP/AVP/TCP;unicast;interleaved=" + channel + "-" + (channel + 1) + CRLF
					+ "Session: " + session + ";timeout=60" + CRLF, null);
		}

		void reply(String cseq, String status, String headers, String body) throws IOException {
			byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			send(out, "RTSP/1.0 " + status + CRLF
					+ "CSeq: " + cseq + CRLF
					+ headers
					+ (b.length > 0 ? "Content-Length: " + b.length + CRLF : "")
					+ CRLF
					+ (body == null ? "" : body));
		}

		String sdp() {
			String ip = get.getLocalAddress().getHostAddress();
			return "v=0" + CRLF
					+ "o=- " + session + " 1 IN IP4 " + ip + CRLF
					+ "s=" + name + CRLF
					+ "c=IN IP4 0.0.0.0" + CRLF
					+ "t=0 0" + CRLF
					+ "m=video 0 RTP/AVP 26" + CRLF
					+ "a=rtpmap:26 JPEG/90000" + CRLF
					+ "a=control:video" + CRLF
					+ "m=audio 0 RTP/AVP 0" + CRLF
					+ "a=rtpmap:0 PCMU/8000" + CRLF
					+ "a=control:audio" + CRLF;
		}

		/** Sends a picture every 1/FPS s and 20 ms of tone every 20 ms until the tunnel closes. */
		void stream() {
			int vseq = random.nextInt(0x10000), aseq = random.nextInt(0x10000);
			int vssrc = random.nextInt(), assrc = random.nextInt();
			long vts0 = random.nextInt() & 0xFFFFFFFFL, ats0 = random.nextInt() & 0xFFFFFFFFL;
			int frame = 0;
			long sample = 0;
			long begin = System.currentTimeMillis(), nextVideo = 0, nextAudio = 0;
			try {
				while (!closed && !stopped) {
					long now = System.currentTimeMillis() - begin;
					if (videoChannel >= 0 && now >= nextVideo) {
						byte[] scan = scan(picture(name, frame));
						long ts = vts0 + nextVideo * 90;
						for (int off = 0; off < scan.length; off += FRAGMENT) {
							int len = Math.min(FRAGMENT, scan.length - off);
							byte[] pay = new byte[8 + len];
							pay[1] = (byte) (off >> 16);
							pay[2] = (byte) (off >> 8);
							pay[3] = (byte) off;
							pay[4] = 1; // type 1: 4:2:0, no restart markers
							pay[5] = (byte) Q;
							pay[6] = (byte) (WIDTH / 8);
							pay[7] = (byte) (HEIGHT / 8);
							System.arraycopy(scan, off, pay, 8, len);
							rtp(videoChannel, 26, off + len == scan.length, vseq++, ts, vssrc, pay);
						}
						frame++;
						nextVideo += 1000 / FPS;
					}
					if (audioChannel >= 0 && now >= nextAudio) {
						int n = 8 * AUDIO_MS;
						byte[] pay = new byte[n];
						for (int i = 0; i < n; i++) {
							double v = Math.sin(2 * Math.PI * TONE_HZ * (sample + i) / 8000.0);
							pay[i] = (byte) linear2ulaw((int) Math.round(v * 8000));
						}
						rtp(audioChannel, 0, false, aseq++, ats0 + sample, assrc, pay);
						sample += n;
						nextAudio += AUDIO_MS;
					}
					long wait = Math.min(videoChannel >= 0 ? nextVideo : Long.MAX_VALUE,
							audioChannel >= 0 ? nextAudio : Long.MAX_VALUE) - (System.currentTimeMillis() - begin);
					if (wait > 0) {
						Thread.sleep(wait);
					}
				}
			} catch (IOException | InterruptedException e) {
				// client gone or relay stopped
			} finally {
				close();
			}
		}

		/** '$', channel, 2-byte length, then a plain 12-byte RTP header and the payload. */
		void rtp(int channel, int pt, boolean marker, int seq, long ts, int ssrc, byte[] pay) throws IOException {
			int len = 12 + pay.length;
			byte[] p = new byte[4 + len];
			p[0] = '$';
			p[1] = (byte) channel;
			p[2] = (byte) (len >> 8);
			p[3] = (byte) len;
			p[4] = (byte) 0x80;
			p[5] = (byte) ((marker ? 0x80 : 0) | pt);
			p[6] = (byte) (seq >> 8);
			p[7] = (byte) seq;
			p[8] = (byte) (ts >> 24);
			p[9] = (byte) (ts >> 16);
			p[10] = (byte) (ts >> 8);
			p[11] = (byte) ts;
			p[12] = (byte) (ssrc >> 24);
			p[13] = (byte) (ssrc >> 16);
			p[14] = (byte) (ssrc >> 8);
			p[15] = (byte) ssrc;
			System.arraycopy(pay, 0, p, 16, pay.length);
			synchronized (out) {
				out.write(p);
				out.flush();
			}
		}
	}

	static int interleaved(String transport) {
		if (transport == null) {
			return -1;
		}
		int i = transport.indexOf("interleaved=");
		if (i < 0) {
			return -1;
		}
		String s = transport.substring(i + 12).split("[-;]")[0].trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The camera's picture: its name, a bar that moves with each frame, the frame number and the time. */
	static BufferedImage picture(String name, int frame) {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.5f, 0.55f));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.YELLOW);
		g.fillRect((frame * 8) % (WIDTH - 32), 60, 32, 120);
		g.setColor(new Color(0, 0, 0, 150));
		g.fillRect(0, 0, WIDTH, 40);
		g.fillRect(0, HEIGHT - 32, WIDTH, 32);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
		g.drawString(name, (WIDTH - g.getFontMetrics().stringWidth(name)) / 2, 28);
		g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 16));
		g.drawString("frame " + frame, 8, HEIGHT - 10);
		String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		g.drawString(time, WIDTH - 8 - g.getFontMetrics().stringWidth(time), HEIGHT - 10);
		g.dispose();
		return img;
	}

	/**
	 * Baseline JPEG of the picture with the standard Huffman tables, 4:2:0 and component ids 1-3 (ImageIO's
	 * defaults, which match the header JPEGHeader rebuilds) and the quantisation tables the client derives
	 * from Q; returns what follows the SOS header: the scan data and EOI. The client appends nothing after
	 * the last fragment, so EOI is sent.
	 */
	static byte[] scan(BufferedImage img) throws IOException {
		ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
		try {
			IIOMetadata md = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
			IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(JPEG_FORMAT);
			NodeList dqt = root.getElementsByTagName("dqtable");
			for (int i = 0; i < dqt.getLength(); i++) {
				IIOMetadataNode t = (IIOMetadataNode) dqt.item(i);
				t.setUserObject("0".equals(t.getAttribute("qtableId")) ? qtable(JPEGQTable.K1Luminance) : qtable(JPEGQTable.K2Chrominance));
			}
			md.setFromTree(JPEG_FORMAT, root);
			ByteArrayOutputStream bo = new ByteArrayOutputStream(16384);
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(bo)) {
				w.setOutput(ios);
				w.write(null, new IIOImage(img, null, md), null);
			}
			byte[] j = bo.toByteArray();
			int i = 2;
			while (i + 4 <= j.length) {
				int len = (j[i + 2] & 0xFF) << 8 | (j[i + 3] & 0xFF);
				boolean sos = (j[i + 1] & 0xFF) == 0xDA;
				i += 2 + len;
				if (sos) {
					return Arrays.copyOfRange(j, i, j.length);
				}
			}
			throw new IOException("no SOS");
		} finally {
			w.dispose();
		}
	}

	/** RFC 2435 Appendix A scaling of a standard table, as JPEGHeader.jpeg_get_qtbl does. */
	static JPEGQTable qtable(JPEGQTable base) {
		int scale = Q < 50 ? 5000 / Q : 200 - Q * 2;
		int[] t = base.getTable();
		for (int i = 0; i < t.length; i++) {
			t[i] = Math.max(1, Math.min(255, (t[i] * scale + 50) / 100));
		}
		return new JPEGQTable(t);
	}

	/** 16-bit linear PCM to G.711 u-law. */
	static int linear2ulaw(int pcm) {
		int sign = 0;
		if (pcm < 0) {
			pcm = -pcm;
			sign = 0x80;
		}
		if (pcm > 32635) {
			pcm = 32635;
		}
		pcm += 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (pcm >> (exponent + 3)) & 0x0F;
		return ~(sign | exponent << 4 | mantissa) & 0xFF;
	}
}
