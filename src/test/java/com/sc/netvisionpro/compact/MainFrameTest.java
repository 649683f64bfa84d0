/*
 * Tests the main frame after login: the device list filling the preview row, tab switching, the
 * Security refresh, repeated player starts, a dropped session, a cut-short reply, slow H264 stream
 * servers and the preview grid. `refresh` finds the Security tab's refresh button and `tilesPlay`
 * waits for two distinct decoded frames on each camera tile; `droppedSessionReturnsToLogin` and
 * `securityRefreshFetchesDeviceListAgain` call both. `cutShortPortal` is a minimal HTTP server on
 * a loopback socket: it accepts any POST with status 0 and a session cookie, and truncates every
 * other reply.
 */
package com.sc.netvisionpro.compact;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sc.lib.ui.video.VideoPlayer;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compact.view.PreviewListView;
import com.sc.netvisionpro.compactii.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Portal;

public class MainFrameTest extends AppTestBase {
	@Test
	public void leavingWhileDevicesLoad() throws Exception {
		LoginActivity login = launch();
		configureServer(login);
		// The private static field is reached by reflection.
		java.lang.reflect.Field type = MainActivity.class.getDeclaredField("streamType");
		type.setAccessible(true);
		type.set(null, null); // a fresh start: no preview row loaded yet
		// The controller is kept so the lifecycle can then be driven step by step.
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		// stopping and coming back before the device list has arrived
		main.pause().stop().restart();
		// After the restart the preview row still fills.
		idleUntil("device list", () -> ((ViewGroup) main.get().findViewById(R.id.preview_layout)).getChildCount() > 0);
	}

	@Test
	public void loadsDevicesAndTabsSwitchPages() {
		MainActivity main = login();
		assertTrue(portal.requests().contains("/cgi/get_ip_device_list.php"));
		ViewGroup tiles = main.findViewById(R.id.preview_layout);
		assertEquals("Front Door Cam", ((VideoPlayer) tiles.getChildAt(0)).getDev().getName());
		assertEquals("Living Room Cam", ((VideoPlayer) tiles.getChildAt(1)).getDev().getName());

		ViewGroup container = main.findViewById(R.id.containerBody);
		// Each row: the tab's button, its label and the page class it must show.
		Object[][] tabs = { { R.id.scene_image, R.id.scene_text, SceneActivity.class }, { R.id.live_image, R.id.live_text, LiveViewActivity.class },
				{ R.id.event_image, R.id.event_text, EventActivity.class }, { R.id.control_image, R.id.control_text, ControlActivity.class },
				{ R.id.home_image, R.id.home_text, HomeSecurityActivity.class } };
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			// Runs the tab switch to completion before checking.
			shadowOf(Looper.getMainLooper()).idle();
			Activity page = currentTab(main);
			assertEquals(tab[2], page.getClass());
			// The tab's page is hosted as the container's first child.
			assertSame(page.getWindow().getDecorView(), container.getChildAt(0));
			assertEquals(0xFF32A1DE, ((TextView) main.findViewById((Integer) tab[1])).getCurrentTextColor());
			// The scroll view is hidden only on the Event tab.
			assertEquals(tab[2] == EventActivity.class ? View.GONE : View.VISIBLE, main.findViewById(R.id.mScrollView).getVisibility());
		}
	}

	@Test
	public void securityRefreshFetchesDeviceListAgain() {
		MainActivity main = login();
		ViewGroup tiles = main.findViewById(R.id.preview_layout);
		View oldTile = tiles.getChildAt(0);
		// Fetch count before the refresh, so exactly one more fetch can be expected.
		int fetched = count("/cgi/get_ip_device_list.php");
		refresh(main);
		main.findViewById(R.id.home_image).performClick(); // a tab tapped while the refresh runs
		// Both conditions: the list was fetched again and the refresh flag has cleared.
		idleUntil("device list fetched again", () -> count("/cgi/get_ip_device_list.php") == fetched + 1 && !Utils.isRunnRefresh);
		// A new tile object shows the row was rebuilt.
		assertNotSame(oldTile, tiles.getChildAt(0));
		assertEquals("Front Door Cam", ((VideoPlayer) tiles.getChildAt(0)).getDev().getName());
		tilesPlay(main);
	}

	/** A refresh starts each new tile twice (loading the row, then resuming it): a player already starting keeps its one session. */
	@Test
	public void startingPlayerIsNotStartedAgain() {
		MainActivity main = login();
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < 2; i++) {
				VideoPlayer tile = LiveViewTest.tile(main, i);
				// Stop followed by two starts; `tilesPlay` then checks each tile still decodes
				// frames, twice over.
				tile.stop();
				tile.start();
				tile.start();
			}
			tilesPlay(main);
		}
	}

	/** Taps the refresh button in the Security tab's bar, beside its sensor-list button. */
	static void refresh(MainActivity main) {
		// The sensor-list button is found by its text, and its parent is the bar.
		View sensorList = SecurityTest.withText(currentTab(main).getWindow().getDecorView(), str(R.string.sys_btn_sensor_list));
		ViewGroup bar = (ViewGroup) sensorList.getParent();
		// The refresh button is taken to be the bar's last child.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
	}

	/** Each camera tile shows one decoded frame of the relay, then another. */
	static void tilesPlay(MainActivity main) {
		for (int i = 0; i < 2; i++) {
			VideoPlayer tile = LiveViewTest.tile(main, i);
			idleUntil("a frame on tile " + i, () -> LiveViewTest.isFrame(LiveViewTest.picture(tile.getVideoImage())));
			Bitmap first = LiveViewTest.picture(tile.getVideoImage());
			// Frames are compared by identity, so the second wait needs a new Bitmap.
			idleUntil("the next frame on tile " + i, () -> LiveViewTest.picture(tile.getVideoImage()) != first
					&& LiveViewTest.isFrame(LiveViewTest.picture(tile.getVideoImage())));
		}
	}

	/** A session the portal has dropped: the next refresh times out to the login screen, and signing in again plays the tiles. */
	@Test
	public void droppedSessionReturnsToLogin() throws IOException {
		List<Throwable> died = new ArrayList<>();
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		// Collects what any thread throws, so a crash on a background thread fails the test at the
		// end; the host's handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try {
			MainActivity main = login();
			int port = portal.port();
			portal.stop();
			// A new Portal on the same port has none of the app's earlier session; it is pointed
			// at the running relay.
			portal = Portal.start(port);
			portal.setRelay("127.0.0.1", relay.port());
			refresh(main);
			// The refresh on the dropped session gives the time-out toast.
			awaitToast(str(R.string.status_user_time_out));
			idleUntil("main screen closed", main::isFinishing);
			Intent next = shadowOf(main).getNextStartedActivity();
			// Skips other started activities until the one for `LoginActivity`.
			while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()))
				next = shadowOf(main).getNextStartedActivity();
			assertNotNull(next);
			// Signing in from that intent must bring the tiles back to playing.
			tilesPlay(login(Robolectric.buildActivity(LoginActivity.class, next).setup().get()));
			// No thread died along the way.
			assertEquals(List.of(), died);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(host);
		}
	}

	/** A reply cut short shows the no-response message once; the main frame still opens. */
	@Test
	public void cutShortReplyShowsNoResponse() throws IOException {
		// Closing the socket at the end of the try lets its thread stop.
		try (ServerSocket cut = cutShortPortal()) {
			LoginActivity login = launch();
			login.findViewById(R.id.login_configure).performClick();
			View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
			type(root, R.id.ip, "127.0.0.1");
			type(root, R.id.port, String.valueOf(cut.getLocalPort()));
			root.findViewById(R.id.ok).performClick();
			login.findViewById(R.id.btnLogin).performClick();
			idleUntil("login", login::isFinishing);
			// The main frame is built from the intent the login started.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
			idleUntil("main frame", () -> main.findViewById(R.id.preview_layout) != null
					&& ((ViewGroup) main.findViewById(R.id.preview_layout)).getChildCount() > 0);
			assertTrue(currentTab(main) instanceof HomeSecurityActivity);
			awaitToast(str(R.string.sys_msg_no_res));
		}
	}

	/** With H264 streams, the preview row and the live view show while the stream server has not answered yet. */
	@Test
	public void h264ScreensShowBeforeStreamServerAnswers() throws Exception {
		boolean[] answered = { false };
		try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try {
					// Holds each connection 10 s before marking it answered; any exception, as
					// when the socket closes after the test, ends the thread.
					while (true)
						try (Socket s = slow.accept()) {
							Thread.sleep(10000);
							answered[0] = true;
						}
				} catch (Exception e) {
				}
			});
			t.setDaemon(true);
			t.start();
			LoginActivity login = launch();
			configureServer(login);
			// The stream type and stream port now point at the slow server, saved before login
			// reads them.
			Utils.g_cfg.rmd_streamtype = "H264";
			Utils.g_cfg.rmd_httpport = slow.getLocalPort();
			com.sc.netvisionpro.compact.config.Config.save(Utils.g_cfg);
			MainActivity main = login(login);
			main.findViewById(R.id.live_image).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(currentTab(main) instanceof LiveViewActivity);
			// Still false: the screens showed while the first connection was being held.
			assertEquals(false, answered[0]);
		}
	}

	/** Signs in any user, then answers every other call with a body shorter than its Content-Length. */
	private static ServerSocket cutShortPortal() throws IOException {
		ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = ss.accept()) {
					InputStream in = s.getInputStream();
					String head = "";
					// Reads the request head one char at a time up to the blank line.
					while (!head.endsWith("\r\n\r\n"))
						head += (char) in.read();
					int at = head.toLowerCase().indexOf("content-length:");
					// 15 is the length of "content-length:"; for "Content-Length: 42\r\n" the text
					// up to the \r trims to 42; a head without it counts as 0.
					int len = at < 0 ? 0 : Integer.parseInt(head.substring(at + 15, head.indexOf('\r', at)).trim());
					// The body is read so the whole request is consumed before replying.
					in.readNBytes(len);
					String ok = "<root><status>0</status></root>";
					// ISO-8859-1 writes one byte per char, so `ok.length()` is the body's byte
					// count; a GET promises 100 bytes but sends only "<root>".
					s.getOutputStream().write((head.startsWith("POST")
							? "HTTP/1.1 200 OK\r\nSet-Cookie: PHPSESSID=cut; path=/\r\nContent-Length: " + ok.length() + "\r\n\r\n" + ok
							: "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n<root>").getBytes(ISO_8859_1));
					// Ends the output, then drains input until the client closes or 2 s pass.
					s.shutdownOutput();
					s.setSoTimeout(2000);
					while (in.read() >= 0) {
					}
				} catch (IOException e) {
					// Any IOException, including the read time-out, ends this connection; the loop
					// stops only once the server socket is closed.
					if (ss.isClosed())
						return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return ss;
	}

	@Test
	public void previewGridKeepsItsPicturesWhenGivenTheSameList() {
		ArrayList<Bitmap> shots = new ArrayList<>(List.of(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
		PreviewListView grid = new PreviewListView(Robolectric.buildActivity(Activity.class).setup().get(), shots);
		grid.updateData(shots);
		// The grid's first child is the `GridView`, whose adapter still has the one picture.
		assertEquals(1, ((GridView) grid.getChildAt(0)).getAdapter().getCount());
	}
}
