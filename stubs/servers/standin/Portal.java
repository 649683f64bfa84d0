/*
 * Stand-in for the portal server: plain Java on the JDK alone (a ServerSocket, one thread per
 * connection), not the real portal. It commands no real gateways or cameras; it keeps the state
 * seeded from seed.xml in memory and answers the app's /cgi/*.php calls, cmd_relay's meter
 * statistics and event clips in the formats the app's parsers read.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Portal {

	// Status codes the app knows (Utils.statusHandler, ResponseStatus).
	static final int PASSWORD_ERROR = 10007, REQUEST_NOT_ALLOWED = 10003, INVALID_VALUE = 10006,
			PIN_ERROR = 20201, ILLEGAL_REQUEST = 90003, CONTACT_LIST_FULL = 92006,
			IP_DEVICE_NOT_FOUND = 93000, RF_NOT_FOUND = 93002, TYPE_NOT_SUPPORTED = 93006,
			INVALID_ACTION = 93007, DEVICE_OFFLINE = 93008;
	static final int MAX_CONTACTS = 10;

	static final class Feature {
		String name, allow, value;
		boolean readOnly;
	}

	static final class Rf {
		int id, type, zone, connectivity;
		String name, onInstant;
		final List<Feature> features = new ArrayList<>();
		double[] hourly;

		Feature feature(String n) {
			for (Feature f : features)
				if (f.name.equalsIgnoreCase(n))
					return f;
			return null;
		}
	}

	static final class Scene {
		int id, type, enable;
		String name;
		final List<String[]> actions = new ArrayList<>(); // rf id, feature name, value
	}

	static final class Device {
		String mac, name, model, fw, beacon, pin;
		int type, status, quotaTotal = -1, quotaUsed = -1, wLed = -1, panTilt = -1, led, arm;
		final List<Rf> rfs = new ArrayList<>();
		final List<Scene> scenes = new ArrayList<>();
		int acPower, acTemp;
		String acCurrent, acBrand, acCode;

		Rf rf(int id) {
			for (Rf r : rfs)
				if (r.id == id)
					return r;
			return null;
		}
	}

	static final class Event {
		int id, code, sub, origin, module, uType, severity, category;
		long time;
		String uName, status, media;
	}

	private final Map<String, Device> devices = new LinkedHashMap<>();
	private final Map<String, String> users = new HashMap<>();
	private final List<String[]> brands = new ArrayList<>();
	private final List<Event> events = new ArrayList<>();
	private final List<String[]> contacts = new ArrayList<>(); // index, name, email, cellphone, enable
	private int nextContact = 1;
	private final Set<String> sessions = new HashSet<>();
	private final List<String> requests = new ArrayList<>();
	private final Map<String, byte[]> clips = new HashMap<>();
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<>());
	private final SecureRandom random = new SecureRandom();
	private String relayHost;
	private int relayPort;
	private ServerSocket server;

	private Portal() {
	}

	public static Portal start(int port) throws IOException {
		Portal p = new Portal();
		try (InputStream in = Portal.class.getResourceAsStream("seed.xml")) {
			if (in == null)
				throw new IOException("seed.xml not on the classpath");
			p.load(in, System.currentTimeMillis());
		}
		p.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(p::acceptLoop, "portal-standin-" + p.port());
		t.setDaemon(true);
		t.start();
		return p;
	}

	public int port() {
		return server.getLocalPort();
	}

	public synchronized void setRelay(String host, int port) {
		relayHost = host;
		relayPort = port;
	}

	public synchronized Map<String, String> cameras() {
		Map<String, String> m = new LinkedHashMap<>();
		for (Device d : devices.values())
			if (d.type == 2 && d.status == 2)
				m.put(d.beacon, d.name);
		return m;
	}

	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public synchronized String feature(String mac, String rfId, String featureName) {
		Device d = devices.get(mac);
		Rf r = d == null ? null : d.rf(toInt(rfId, -1));
		Feature f = r == null ? null : r.feature(featureName);
		return f == null ? null : f.value;
	}

	public synchronized int arm(String mac) {
		Device d = devices.get(mac);
		return d == null ? -1 : d.arm;
	}

	/** A device's dev_status (1 offline, 2 online, 3 busy), as the device would report it. */
	public synchronized void setStatus(String mac, int status) {
		devices.get(mac).status = status;
	}

	/** Deletes a gateway's scenes, as the user could on the portal's own pages. */
	public synchronized void clearScenes(String mac) {
		devices.get(mac).scenes.clear();
	}

	/** Adds what a seed fragment holds (the form of seed.xml), as the portal's own pages would. */
	public synchronized void seed(String xml) throws IOException {
		load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), System.currentTimeMillis());
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (open) {
			for (Socket s : open)
				try {
					s.close();
				} catch (IOException e) {
					// already closed
				}
		}
	}

	public static void main(String[] a) throws Exception {
		Portal p = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
		System.out.println(p.port());
		Thread.currentThread().join();
	}

	// ---- seed

	private void load(InputStream in, long now) throws IOException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("seed.xml: " + e, e);
		}
		for (Element u : children(root, "user"))
			users.put(u.getAttribute("name"), u.getAttribute("password"));
		for (Element e : children(root, "device")) {
			Device d = new Device();
			d.mac = e.getAttribute("mac");
			d.name = e.getAttribute("name");
			d.type = toInt(e.getAttribute("type"), -1);
			d.model = e.getAttribute("model");
			d.fw = e.getAttribute("fw");
			d.status = toInt(e.getAttribute("status"), 2);
			d.beacon = e.getAttribute("beacon");
			d.pin = e.getAttribute("pin");
			d.arm = toInt(e.getAttribute("arm"), 0);
			d.wLed = toInt(e.getAttribute("w_led"), -1);
			d.panTilt = toInt(e.getAttribute("pan_tilt"), -1);
			d.quotaTotal = toInt(e.getAttribute("quota_total"), -1);
			d.quotaUsed = toInt(e.getAttribute("quota_used"), -1);
			for (Element re : children(e, "rf")) {
				Rf r = new Rf();
				r.id = toInt(re.getAttribute("id"), -1);
				r.name = re.getAttribute("name");
				r.type = toInt(re.getAttribute("type"), -1);
				r.zone = toInt(re.getAttribute("zone"), 0);
				r.connectivity = toInt(re.getAttribute("connectivity"), 1);
				for (Element fe : children(re, "f")) {
					Feature f = new Feature();
					f.name = fe.getAttribute("n");
					f.allow = fe.getAttribute("a");
					f.value = fe.getAttribute("v");
					f.readOnly = "1".equals(fe.getAttribute("ro"));
					r.features.add(f);
				}
				Feature inst = r.feature("meter_instant");
				r.onInstant = inst == null ? null : inst.value;
				d.rfs.add(r);
			}
			for (Element se : children(e, "scene")) {
				Scene s = new Scene();
				s.id = toInt(se.getAttribute("id"), -1);
				s.name = se.getAttribute("name");
				s.type = toInt(se.getAttribute("type"), -1);
				s.enable = toInt(se.getAttribute("enable"), 1);
				for (Element ae : children(se, "act"))
					s.actions.add(new String[] { ae.getAttribute("rf"), ae.getAttribute("f"), ae.getAttribute("v") });
				d.scenes.add(s);
			}
			for (Element me : children(e, "meter")) {
				String[] v = me.getAttribute("hourly").split(";");
				double[] h = new double[24];
				for (int i = 0; i < 24; i++)
					h[i] = Double.parseDouble(v[i % v.length].trim());
				d.rf(toInt(me.getAttribute("rf"), -1)).hourly = h;
			}
			for (Element ac : children(e, "ac")) {
				d.acPower = toInt(ac.getAttribute("power"), 0);
				d.acCurrent = ac.getAttribute("current");
				d.acTemp = toInt(ac.getAttribute("temp"), 24);
				d.acBrand = ac.getAttribute("brand");
				d.acCode = ac.getAttribute("code");
			}
			devices.put(d.mac, d);
		}
		for (Element b : children(root, "brand"))
			brands.add(new String[] { b.getAttribute("name"), b.getAttribute("code") });
		for (Element c : children(root, "contact"))
			contacts.add(new String[] { String.valueOf(nextContact++), c.getAttribute("name"),
					c.getAttribute("email"), c.getAttribute("cellphone"), "1" });
		long today = now - Math.floorMod(now, 86400000L);
		for (Element ee : children(root, "event")) {
			long t;
			if (ee.hasAttribute("ago"))
				t = Math.max(now - toInt(ee.getAttribute("ago"), 0) * 60000L, today);
			else {
				String[] hms = ee.getAttribute("time").split(":");
				t = today + toInt(ee.getAttribute("day"), 0) * 86400000L
						+ ((toInt(hms[0], 0) * 60L + toInt(hms[1], 0)) * 60 + toInt(hms[2], 0)) * 1000L;
			}
			int repeat = toInt(ee.getAttribute("repeat"), 1);
			for (int i = 0; i < repeat; i++) {
				Event ev = new Event();
				ev.id = -events.size();
				ev.time = t - i * toInt(ee.getAttribute("every"), 0) * 60000L;
				ev.origin = toInt(ee.getAttribute("origin"), 0);
				ev.module = toInt(ee.getAttribute("module"), 0);
				ev.uType = toInt(ee.getAttribute("u_type"), 0);
				ev.uName = ee.getAttribute("u_name");
				ev.category = toInt(ee.getAttribute("category"), 4);
				ev.severity = toInt(ee.getAttribute("severity"), 1);
				ev.code = toInt(ee.getAttribute("code"), 0);
				ev.status = ee.getAttribute("status");
				ev.media = ee.hasAttribute("media") ? ee.getAttribute("media") : null;
				events.add(ev);
			}
		}
		// ids follow time, so a newer event has a larger id; at equal times (ago kept inside today)
		// an earlier seed line is the newer one, and earlier ids keep their order
		events.sort((x, y) -> x.time != y.time ? Long.compare(x.time, y.time) : Integer.compare(x.id, y.id));
		for (int i = 0; i < events.size(); i++)
			events.get(i).id = i + 1;
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag))
				l.add((Element) n);
		return l;
	}

	// ---- HTTP

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "portal-standin-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static final class Reply {
		int code = 200;
		String type = "text/xml; charset=UTF-8", cookie;
		byte[] body;

		Reply(String xml) {
			body = xml.getBytes(StandardCharsets.UTF_8);
		}
	}

	private void serve(Socket s) {
		open.add(s);
		try {
			s.setSoTimeout(20000);
			InputStream in = s.getInputStream();
			String head = readHead(in);
			if (head == null)
				return;
			String[] lines = head.split("\r?\n");
			String line = lines[0].trim();
			int sp = line.indexOf(' ');
			String method = sp < 0 ? line : line.substring(0, sp);
			String target = sp < 0 ? "/" : line.substring(sp + 1);
			int v = target.lastIndexOf(" HTTP/");
			if (v >= 0)
				target = target.substring(0, v);
			target = target.trim();
			if (target.startsWith("http://") || target.startsWith("https://")) {
				int slash = target.indexOf('/', target.indexOf("//") + 2);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			Map<String, String> headers = new HashMap<>();
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c > 0)
					headers.put(lines[i].substring(0, c).trim().toLowerCase(Locale.ROOT), lines[i].substring(c + 1).trim());
			}
			synchronized (requests) {
				requests.add(target);
			}
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			String query = q < 0 ? "" : target.substring(q + 1);
			String body = "";
			if (method.equalsIgnoreCase("POST") && path.endsWith("/cgi/logon.php"))
				body = readBody(in, toInt(headers.get("content-length"), 0));
			Reply r = handle(path, query, body, headers.get("cookie"));
			write(s.getOutputStream(), r);
			s.shutdownOutput();
			// let the client read and close first, so no unread input turns the close into a reset
			s.setSoTimeout(2000);
			while (in.read() >= 0) {
			}
		} catch (IOException e) {
			// client went away
		} finally {
			open.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c, n = 0;
		while ((c = in.read()) >= 0 && b.size() < 65536) {
			b.write(c);
			if (c == '\n') {
				if (++n == 2)
					break;
			} else if (c != '\r')
				n = 0;
		}
		return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
	}

	private static String readBody(InputStream in, int len) throws IOException {
		byte[] b = new byte[Math.max(0, Math.min(len, 65536))];
		int got = 0, n;
		while (got < b.length && (n = in.read(b, got, b.length - got)) > 0)
			got += n;
		return new String(b, 0, got, StandardCharsets.UTF_8);
	}

	private static void write(OutputStream out, Reply r) throws IOException {
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(r.code).append(r.code == 200 ? " OK" : " Not Found").append("\r\n");
		h.append("Content-Type: ").append(r.type).append("\r\n");
		h.append("Content-Length: ").append(r.body.length).append("\r\n");
		if (r.cookie != null)
			h.append("Set-Cookie: PHPSESSID=").append(r.cookie).append("; path=/\r\n");
		h.append("Connection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(r.body);
		out.flush();
	}

	private static Map<String, String> params(String query, boolean plusIsSpace) {
		Map<String, String> m = new HashMap<>();
		for (String kv : query.split("&")) {
			if (kv.isEmpty())
				continue;
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e);
			String v = e < 0 ? "" : kv.substring(e + 1);
			m.put(decode(k, plusIsSpace), decode(v, plusIsSpace));
		}
		return m;
	}

	// Lenient %XX decoding: anything that is not a valid escape stays as it is.
	private static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] in = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < in.length; i++) {
			int c = in[i];
			if (c == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
				b.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
				i += 2;
			} else
				b.write(c == '+' && plusIsSpace ? ' ' : c);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	// ---- endpoints

	private Reply handle(String path, String query, String body, String cookie) {
		int cgi = path.indexOf("/cgi/");
		if (cgi < 0) {
			byte[] clip = clip(path);
			if (clip == null)
				return notFound();
			Reply r = new Reply("");
			r.body = clip;
			r.type = "video/x-motion-jpeg";
			return r;
		}
		String name = path.substring(cgi + 5);
		Map<String, String> p = params(query, name.equals("get_event_list.php"));
		if (name.equals("logon.php")) {
			p.putAll(params(body, true));
			return logon(p);
		}
		if (name.equals("cmd_relay.php"))
			return new Reply(relay(p));
		synchronized (this) {
			if (!known(name))
				return notFound();
			if (!sessions.contains(session(cookie))) // read by HttpUtils.checkLoginStatus
				return new Reply("<root><status>unauth</status></root>");
			return new Reply(cgi(name, p));
		}
	}

	private static boolean known(String name) {
		switch (name) {
		case "get_ip_device_list.php": case "get_server_info.php": case "get_ir_ac_config.php":
		case "get_rf_device_list.php": case "control_rf_device.php": case "get_scene_list.php":
		case "control_scene.php": case "get_security.php": case "set_security.php":
		case "control_cam_wled.php": case "get_cam_wled.php": case "control_cam_pan_tilt.php":
		case "get_event_list.php": case "set_ir_ac_config.php": case "get_ir_brandlist.php":
		case "get_contact_list.php": case "add_contact.php": case "set_contact.php": case "delete_contact.php":
			return true;
		default:
			return false;
		}
	}

	private static Reply notFound() {
		Reply r = new Reply("<html><body>404 Not Found</body></html>");
		r.code = 404;
		r.type = "text/html";
		return r;
	}

	private static String session(String cookie) {
		if (cookie == null)
			return null;
		for (String c : cookie.split(";")) {
			c = c.trim();
			if (c.startsWith("PHPSESSID="))
				return c.substring(10);
		}
		return null;
	}

	private synchronized Reply logon(Map<String, String> p) {
		String user = p.get("username"), nonce = p.get("nonce"), key = p.get("key");
		String pswd = user == null ? null : users.get(user);
		if (user == null || nonce == null || key == null)
			return new Reply(error(ILLEGAL_REQUEST));
		if (pswd == null)
			return new Reply(error(PASSWORD_ERROR));
		String rp = md5(pswd);
		if (!nonce.equalsIgnoreCase(rp.substring(0, 12)) || !key.equalsIgnoreCase(md5(user + ":" + rp + ":" + nonce)))
			return new Reply(error(PASSWORD_ERROR));
		byte[] t = new byte[16];
		random.nextBytes(t);
		StringBuilder token = new StringBuilder();
		for (byte b : t)
			token.append(String.format("%02x", b & 0xff));
		sessions.add(token.toString());
		Reply r = new Reply(ok(""));
		r.cookie = token.toString();
		return r;
	}

	private String cgi(String name, Map<String, String> p) {
		Device d = devices.get(p.get("mac"));
		switch (name) {
		case "get_ip_device_list.php":
			return deviceList(toInt(p.get("dev_type"), -1));
		case "get_server_info.php": {
			String self = "http://127.0.0.1:" + port() + "/";
			String relay = relayHost == null ? self : "http://" + relayHost + ":" + relayPort + "/";
			return ok("<server_info><server_version>1.0</server_version><portal_addr>" + self + "</portal_addr><storage_addr>"
					+ self + "</storage_addr><relay_addr>" + relay + "</relay_addr></server_info>");
		}
		case "get_contact_list.php":
			return contactList();
		case "add_contact.php": {
			if (contacts.size() >= MAX_CONTACTS)
				return error(CONTACT_LIST_FULL);
			if (empty(p.get("name")))
				return error(ILLEGAL_REQUEST);
			String index = String.valueOf(nextContact++);
			contacts.add(new String[] { index, p.get("name"), nz(p.get("email")), nz(p.get("cellphone")), "1" });
			return ok("<index>" + index + "</index>");
		}
		case "set_contact.php":
		case "delete_contact.php": {
			String[] c = null;
			for (String[] x : contacts)
				if (x[0].equals(p.get("index")))
					c = x;
			if (c == null)
				return error(INVALID_VALUE);
			if (name.equals("delete_contact.php"))
				contacts.remove(c);
			else {
				c[1] = p.getOrDefault("name", c[1]);
				c[2] = p.getOrDefault("email", c[2]);
				c[3] = p.getOrDefault("cellphone", c[3]);
				c[4] = p.getOrDefault("enable", c[4]);
			}
			return ok("");
		}
		case "get_event_list.php":
			return eventList(p);
		default:
			break;
		}
		if (d == null)
			return error(IP_DEVICE_NOT_FOUND);
		switch (name) {
		case "get_rf_device_list.php":
			return d.type != 1 ? error(TYPE_NOT_SUPPORTED) : rfList(d);
		case "control_rf_device.php": {
			if (d.type != 1)
				return error(TYPE_NOT_SUPPORTED);
			// The feature value is changed only in memory by control(). No RF command reaches a
			// gateway, as it would through the portal.
			int st = control(d, toInt(p.get("rf_id"), -1), p.get("feature_name"), p.get("value"));
			return st == 0 ? ok("") : error(st);
		}
		case "get_scene_list.php":
			return d.type != 1 ? error(TYPE_NOT_SUPPORTED) : sceneList(d);
		case "control_scene.php": {
			if (d.type != 1)
				return error(TYPE_NOT_SUPPORTED);
			Scene s = null;
			for (Scene x : d.scenes)
				if (x.id == toInt(p.get("scene_id"), -2))
					s = x;
			if (s == null)
				return error(INVALID_VALUE);
			if (s.enable != 1)
				return error(REQUEST_NOT_ALLOWED);
			for (String[] a : s.actions)
				control(d, toInt(a[0], -1), a[1], a[2]);
			return ok("");
		}
		case "get_security.php":
			return d.type != 1 ? error(TYPE_NOT_SUPPORTED) : ok("<arm>" + d.arm + "</arm>");
		case "set_security.php": {
			if (d.type != 1)
				return error(TYPE_NOT_SUPPORTED);
			int arm = toInt(p.get("arm"), -1);
			if (arm < 0 || arm > 3)
				return error(INVALID_VALUE);
			if (arm == 0 && !d.pin.equals(p.get("pin_code")))
				return error(PIN_ERROR);
			d.arm = arm;
			return ok("");
		}
		case "control_cam_wled.php":
		case "get_cam_wled.php": {
			if (d.type != 2 || d.wLed != 1)
				return error(TYPE_NOT_SUPPORTED);
			if (name.equals("get_cam_wled.php"))
				return ok("<value>" + d.led + "</value>");
			int o = toInt(p.get("option"), -1);
			if (o != 0 && o != 1)
				return error(INVALID_VALUE);
			d.led = o;
			return ok("");
		}
		case "control_cam_pan_tilt.php": {
			if (d.type != 2 || d.panTilt != 1)
				return error(TYPE_NOT_SUPPORTED);
			if (d.status != 2)
				return error(DEVICE_OFFLINE);
			int o = toInt(p.get("option"), -1), deg = toInt(p.get("degree"), -1);
			// Only the option (0 to 4) and degree (0 to 360) ranges are checked before the reply
			// is ok. Nothing is turned, whereas the portal would pass the move on to the camera.
			return o < 0 || o > 4 || deg < 0 || deg > 360 ? error(INVALID_VALUE) : ok("");
		}
		case "get_ir_ac_config.php":
			return d.type != 3 ? error(TYPE_NOT_SUPPORTED)
					: ok("<ac_config><power>" + d.acPower + "</power><current_temp>" + esc(d.acCurrent)
							+ "</current_temp><temperature>" + d.acTemp + "</temperature><brand><name>" + esc(d.acBrand)
							+ "</name><codenum>" + esc(d.acCode) + "</codenum></brand></ac_config>");
		case "set_ir_ac_config.php":
			return d.type != 3 ? error(TYPE_NOT_SUPPORTED) : setAc(d, p.get("param"), nz(p.get("value")));
		case "get_ir_brandlist.php": {
			if (d.type != 3)
				return error(TYPE_NOT_SUPPORTED);
			StringBuilder b = new StringBuilder("<brand_list>");
			for (String[] x : brands)
				b.append("<brand><name>").append(esc(x[0])).append("</name><codenum>").append(esc(x[1])).append("</codenum></brand>");
			return ok(b.append("</brand_list>").toString());
		}
		default:
			return error(ILLEGAL_REQUEST);
		}
	}

	private String deviceList(int type) {
		StringBuilder b = new StringBuilder("<device_list>");
		for (Device d : devices.values()) {
			if (type != -1 && d.type != type)
				continue;
			b.append("<device><mac>").append(esc(d.mac)).append("</mac><name>").append(esc(d.name))
					.append("</name><type>").append(d.type).append("</type><model>").append(esc(d.model))
					.append("</model><fw_version>").append(esc(d.fw)).append("</fw_version><dev_status>").append(d.status)
					.append("</dev_status>");
			if (d.quotaTotal >= 0)
				b.append("<quota_total>").append(d.quotaTotal).append("</quota_total><quota_used>").append(d.quotaUsed)
						.append("</quota_used>");
			if (d.wLed >= 0)
				b.append("<has_w_led>").append(d.wLed).append("</has_w_led>");
			if (d.panTilt >= 0)
				b.append("<has_pan_tilt>").append(d.panTilt).append("</has_pan_tilt>");
			b.append("<beacon>").append(esc(d.beacon)).append("</beacon></device>");
		}
		return ok(b.append("</device_list>").toString());
	}

	private static String rfList(Device d) {
		StringBuilder b = new StringBuilder("<rf_device_list>");
		for (Rf r : d.rfs) {
			b.append("<rf_device><rf_id>").append(r.id).append("</rf_id><rf_name>").append(esc(r.name))
					.append("</rf_name><enable>1</enable><rf_type>").append(r.type).append("</rf_type><zone>").append(r.zone)
					.append("</zone><protocol>0</protocol><connectivity>").append(r.connectivity).append("</connectivity><feature_list>");
			for (Feature f : r.features)
				b.append("<feature><feature_name>").append(esc(f.name)).append("</feature_name><allow_value>").append(esc(f.allow))
						.append("</allow_value><value>").append(esc(f.value)).append("</value></feature>");
			b.append("</feature_list></rf_device>");
		}
		return ok(b.append("</rf_device_list>").toString());
	}

	private static String sceneList(Device d) {
		StringBuilder b = new StringBuilder("<scene_list>");
		for (Scene s : d.scenes) {
			b.append("<scene><scene_id>").append(s.id).append("</scene_id><name>").append(esc(s.name)).append("</name><enable>")
					.append(s.enable).append("</enable><predefined_type>").append(s.type).append("</predefined_type>");
			if (!s.actions.isEmpty()) {
				b.append("<action_list>");
				for (String[] a : s.actions)
					b.append("<action><rf_id>").append(a[0]).append("</rf_id><feature_name>").append(esc(a[1]))
							.append("</feature_name><value>").append(esc(a[2])).append("</value></action>");
				b.append("</action_list>");
			}
			b.append("</scene>");
		}
		return ok(b.append("</scene_list>").toString());
	}

	/**
	 * Sets a feature of an RF device. allow_value is either a list ("ON,OFF") matched without case,
	 * the stored value taking the list's spelling, or a numeric range "lo-hi" (the first one, as the
	 * multilevel switch and the thermostat read it).
	 */
	private static int control(Device d, int rfId, String feature, String value) {
		Rf r = d.rf(rfId);
		if (r == null)
			return RF_NOT_FOUND;
		if (r.connectivity == 0)
			return DEVICE_OFFLINE;
		Feature f = feature == null ? null : r.feature(feature);
		if (f == null || f.readOnly)
			return INVALID_ACTION;
		if (value == null || value.trim().isEmpty())
			return INVALID_VALUE;
		value = value.trim();
		String first = f.allow.split(",")[0].trim();
		int dash = first.indexOf('-', 1);
		if (dash > 0 && isNumber(first.substring(0, dash)) && isNumber(first.substring(dash + 1))) {
			if (!isNumber(value))
				return INVALID_VALUE;
			double v = Double.parseDouble(value);
			if (v < Double.parseDouble(first.substring(0, dash)) || v > Double.parseDouble(first.substring(dash + 1)))
				return INVALID_VALUE;
			f.value = value;
		} else {
			String match = null;
			for (String a : f.allow.split(","))
				if (a.trim().equalsIgnoreCase(value))
					match = a.trim();
			if (match == null)
				return INVALID_VALUE;
			f.value = match;
		}
		// a metering switch draws nothing while off
		Feature inst = r.feature("meter_instant");
		if (f.name.equalsIgnoreCase("state") && inst != null)
			inst.value = f.value.equalsIgnoreCase("off") ? "0.0" : r.onInstant;
		return 0;
	}

	private String setAc(Device d, String param, String value) {
		if ("2".equals(param)) {
			if (!value.equals("0") && !value.equals("1"))
				return error(INVALID_VALUE);
			d.acPower = Integer.parseInt(value);
		} else if ("4".equals(param)) {
			int t = toInt(value, -1);
			if (t < 18 || t > 31)
				return error(INVALID_VALUE);
			d.acTemp = t;
		} else if ("0".equals(param)) {
			int c = value.lastIndexOf(':');
			String[] b = null;
			for (String[] x : brands)
				if (c > 0 && x[0].equals(value.substring(0, c)) && x[1].equals(value.substring(c + 1)))
					b = x;
			if (b == null)
				return error(INVALID_VALUE);
			d.acBrand = b[0];
			d.acCode = b[1];
		} else
			return error(INVALID_VALUE);
		return ok("");
	}

	private String contactList() {
		StringBuilder b = new StringBuilder("<contact_list>");
		for (String[] c : contacts)
			b.append("<contact><index>").append(c[0]).append("</index><name>").append(esc(c[1])).append("</name><email>")
					.append(esc(c[2])).append("</email><cellphone>").append(esc(c[3])).append("</cellphone><enable>")
					.append(esc(c[4])).append("</enable></contact>");
		return ok(b.append("</contact_list>").toString());
	}

	private String eventList(Map<String, String> p) {
		long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
		try {
			if (p.containsKey("begin_time"))
				from = utc().parse(p.get("begin_time")).getTime();
			if (p.containsKey("end_time"))
				to = utc().parse(p.get("end_time")).getTime();
		} catch (Exception e) {
			return error(ILLEGAL_REQUEST);
		}
		int category = toInt(p.get("category"), -1), severity = toInt(p.get("severity"), -1),
				rfType = toInt(p.get("rf_type"), -1);
		int row = Math.max(0, toInt(p.get("begin_row"), 0)), count = toInt(p.get("expect_count"), 50);
		List<Event> hits = new ArrayList<>();
		for (int i = events.size() - 1; i >= 0; i--) {
			Event e = events.get(i);
			if (e.time >= from && e.time <= to && (category == -1 || e.category == category)
					&& (severity == -1 || e.severity == severity)
					&& (rfType == -1 || (e.origin == 1 && e.module == 0 && e.uType == rfType)))
				hits.add(e);
		}
		StringBuilder b = new StringBuilder("<event_list>");
		SimpleDateFormat f = utc();
		for (int i = row; i < hits.size() && i < row + count; i++) {
			Event e = hits.get(i);
			b.append("<event><event_id>").append(e.id).append("</event_id><event_code>").append(e.code)
					.append("</event_code><sub_code>").append(e.sub).append("</sub_code><origin>").append(e.origin)
					.append("</origin><module>").append(e.module).append("</module><u_type>").append(e.uType)
					.append("</u_type><u_name>").append(esc(e.uName)).append("</u_name><severity>").append(e.severity)
					.append("</severity><category>").append(e.category).append("</category><time_zone>+0000</time_zone><time>")
					.append(f.format(new Date(e.time))).append("</time><status>").append(esc(e.status))
					.append("</status><locked>0</locked>");
			if (e.media != null)
				b.append("<media_uri>").append(esc(e.media)).append("</media_uri>");
			b.append("</event>");
		}
		return ok(b.append("</event_list>").toString());
	}

	/**
	 * cmd_relay.php: cmd is Base64 of "/adm/meter_stat.cgi?name=N&time=T&unit=u&num=n&accumulation=a"
	 * (spaces as %20). Answers num values of the named meter, one per unit (0 hour, 1 day, 2 month,
	 * 3 year, 4 week), the last one holding T (or now when T is missing), as consumption per unit in
	 * watt-hours (the app's chart labels it "watt") or, with accumulation=1, running totals in kWh.
	 * Hours not yet come read 0.
	 */
	private synchronized String relay(Map<String, String> p) {
		Device d = null;
		for (Device x : devices.values())
			if (x.beacon.equals(p.get("beacon")))
				d = x;
		if (d == null)
			return error(IP_DEVICE_NOT_FOUND);
		String cmd;
		try {
			cmd = new String(Base64.getMimeDecoder().decode(nz(p.get("cmd"))), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return error(ILLEGAL_REQUEST);
		}
		int q = cmd.indexOf('?');
		if (q < 0 || !cmd.substring(0, q).endsWith("/adm/meter_stat.cgi"))
			return error(INVALID_ACTION);
		Map<String, String> m = params(cmd.substring(q + 1), false);
		Rf meter = null;
		for (Rf r : d.rfs)
			if (r.hourly != null && r.name.equals(m.get("name")))
				meter = r;
		if (meter == null)
			return error(RF_NOT_FOUND);
		int unit = toInt(m.get("unit"), -1), num = toInt(m.get("num"), -1);
		boolean acc = "1".equals(m.get("accumulation"));
		if (unit < 0 || unit > 4 || num < 1 || num > 1000)
			return error(INVALID_VALUE);
		ChronoUnit[] units = { ChronoUnit.HOURS, ChronoUnit.DAYS, ChronoUnit.MONTHS, ChronoUnit.YEARS, ChronoUnit.WEEKS };
		OffsetDateTime start;
		try {
			start = OffsetDateTime.parse(nz(m.get("time")).trim(), DateTimeFormatter.ofPattern("d MMM yyyy HH:mm:ss xx", Locale.US));
		} catch (Exception e) {
			start = OffsetDateTime.now(ZoneOffset.UTC);
		}
		start = start.minus(num - 1, units[unit]).truncatedTo(unit == 0 ? ChronoUnit.HOURS : ChronoUnit.DAYS);
		if (unit == 2)
			start = start.withDayOfMonth(1);
		else if (unit == 3)
			start = start.withDayOfYear(1);
		long now = System.currentTimeMillis();
		StringBuilder b = new StringBuilder();
		double total = 0;
		for (int i = 0; i < num; i++) {
			double sum = 0;
			OffsetDateTime end = start.plus(1, units[unit]);
			// Each hour's reading comes from the seeded 24-value profile and is not measured. It
			// is scaled by a per-day factor of 0.8 + 0.1 × (epoch day mod 5), which runs from 0.8
			// to 1.2. For example, a profile value of 0.5 on epoch day 19002 (mod 5 = 2) gives 0.5
			// × 1.0 = 0.5.
			for (OffsetDateTime h = start; h.isBefore(end) && h.toInstant().toEpochMilli() < now; h = h.plusHours(1))
				sum += meter.hourly[h.getHour()] * (0.8 + 0.1 * Math.floorMod(h.toLocalDate().toEpochDay(), 5));
			total += sum;
			b.append(i == 0 ? "" : ";").append(String.format(Locale.US, "%.3f", acc ? total : sum * 1000));
			start = end;
		}
		return "<root><status>ok</status><meter><name>" + esc(meter.name) + "</name><meter_stat>" + b + "</meter_stat></meter></root>";
	}

	/** Event clips: a few Motion JPEG frames naming the camera and the event time. */
	private synchronized byte[] clip(String path) {
		Event ev = null;
		for (Event e : events)
			if (path.equals(e.media))
				ev = e;
		if (ev == null)
			return null;
		byte[] c = clips.get(path);
		if (c != null)
			return c;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < 3; i++) {
				BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = im.createGraphics();
				g.setColor(new Color(30, 60 + 40 * i, 90));
				g.fillRect(0, 0, 160, 120);
				g.setColor(Color.WHITE);
				g.fillRect(10 + 50 * i, 90, 40, 20);
				try {
					String[] when = utc().format(new Date(ev.time)).split(" ");
					g.drawString(ev.uName, 8, 18);
					g.drawString(when[0], 8, 36);
					g.drawString(when[1] + " UTC", 8, 54);
					g.drawString(ev.status + " #" + (i + 1), 8, 72);
				} catch (Throwable t) {
					// no fonts on this host: the frames go without text
				}
				g.dispose();
				ImageIO.write(im, "jpg", out);
			}
		} catch (IOException e) {
			return null;
		}
		c = out.toByteArray();
		clips.put(path, c);
		return c;
	}

	// ---- helpers

	private static String ok(String inner) {
		return "<root><status>0</status>" + inner + "</root>";
	}

	private static String error(int code) {
		return "<root><status>" + code + "</status></root>";
	}

	private static SimpleDateFormat utc() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		return f;
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String esc(String s) {
		return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
