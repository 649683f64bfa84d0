/*
 * Tests the Live view tab and the preview row above it against a running Portal and Relay: decoded
 * frames, offline and padding tiles, switching the main view, pan/tilt arrows, snapshots, audio
 * and the info label. The static helpers read the bitmap a view shows and compare it by size with
 * Relay's frame, or by identity with another view's bitmap. `openLiveView` and `tapPanelItem` are
 * also called from other test classes, and every wait goes through `idleUntil`. The audio test
 * registers a static `ShadowAudioTrack` listener and removes it in a finally block.
 */
package com.sc.netvisionpro.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.lib.ui.video.VideoPlayer;
import com.sc.netvisionpro.compactii.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import standin.Relay;

public class LiveViewTest extends AppTestBase {
	/**
	 * MAC of the second camera; it is the camera set offline in the preview test and the one named
	 * in the expected pan/tilt request.
	 */
	static final String CAM2 = "00:1C:2A:00:20:02";

	/** The picture an ImageView shows, or null. */
	static Bitmap picture(ImageView v) {
		Drawable d = v.getDrawable();
		// Any drawable that is not a `BitmapDrawable` gives null, so an identity comparison sees
		// no picture until a bitmap is shown.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static boolean isFrame(Bitmap b) {
		// Null, or a bitmap of any other size than Relay's frame, is not counted as a decoded
		// frame.
		return b != null && b.getWidth() == Relay.WIDTH && b.getHeight() == Relay.HEIGHT;
	}

	static VideoPlayer tile(MainActivity main, int i) {
		// Child i of the preview row cast to `VideoPlayer`; only camera positions hold players,
		// and in the preview test child 2 is a plain `ImageView`.
		return (VideoPlayer) ((ViewGroup) main.findViewById(R.id.preview_layout)).getChildAt(i);
	}

	/** Opens the Live view tab and waits until the first camera's video shows in its main view. */
	static LiveViewActivity openLiveView(MainActivity main) {
		main.findViewById(R.id.live_image).performClick();
		LiveViewActivity live = (LiveViewActivity) currentTab(main);
		ImageView big = mainImage(live);
		// The main view must hold the very Bitmap object tile 0 shows, not merely one of frame
		// size.
		idleUntil("first camera in the main view", () -> isFrame(picture(big)) && picture(big) == picture(tile(main, 0).getVideoImage()));
		return live;
	}

	static ImageView mainImage(LiveViewActivity live) {
		return ((VideoPlayer) live.findViewById(R.id.centerImage)).getVideoImage();
	}

	/** True once ms milliseconds have passed, for idleUntil. */
	static BooleanSupplier after(long ms) {
		// The deadline is fixed when `after` is called, not at the first check.
		long end = System.currentTimeMillis() + ms;
		return () -> System.currentTimeMillis() >= end;
	}

	/** Opens the side panel by its handle and taps the item with the given name. */
	static void tapPanelItem(LiveViewActivity live, String name) {
		// The handle is clicked only while the content is hidden, so a call with the panel already
		// open leaves it as it is.
		if (live.findViewById(R.id.panelContent).getVisibility() != View.VISIBLE)
			live.findViewById(R.id.panelHandle).performClick();
		ListView list = live.findViewById(R.id.panelList);
		int pos = -1;
		// Every item is scanned; pos ends as the last match and stays -1 when no item equals name.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i)))
				pos = i;
		assertTrue("panel item " + name, pos >= 0);
		final int p = pos;
		// `getChildAt(p)` is null until the list has laid out at least p + 1 rows, so the click
		// waits for layout.
		idleUntil("panel laid out", () -> list.getChildCount() > p);
		list.performItemClick(list.getChildAt(p), p, list.getAdapter().getItemId(p));
	}

	@Test
	public void previewTilesShowDecodedFramesPaddingAndOfflineMessage() {
		// Camera two gets status 1; the test expects tile 1 to show the offline notice.
		portal.setStatus(CAM2, 1);
		MainActivity main = login();
		VideoPlayer online = tile(main, 0);
		idleUntil("a decoded frame", () -> isFrame(picture(online.getVideoImage())));
		Bitmap first = picture(online.getVideoImage());
		// A different Bitmap object of frame size shows a second frame was decoded, not the first
		// one kept.
		idleUntil("the next frame", () -> picture(online.getVideoImage()) != first && isFrame(picture(online.getVideoImage())));

		VideoPlayer offline = tile(main, 1);
		idleUntil("offline message", () -> offline.getNoticeText().getVisibility() == View.VISIBLE);
		assertEquals(str(R.string.status_device_offline), offline.getNoticeText().getText().toString());

		// Child 2, after the two cameras, is an `ImageView` made from the `no_image_avaliable`
		// drawable.
		ImageView pad = (ImageView) ((ViewGroup) main.findViewById(R.id.preview_layout)).getChildAt(2);
		assertEquals(R.drawable.no_image_avaliable, shadowOf(pad.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void mainViewShowsFirstCameraThenTappedTile() {
		MainActivity main = login();
		LiveViewActivity live = openLiveView(main);
		ImageView big = mainImage(live);
		tile(main, 1).performClick();
		idleUntil("second camera in the main view", () -> isFrame(picture(big)) && picture(big) == picture(tile(main, 1).getVideoImage()));
		// The main view now shares tile 1's bitmap, and this rules out its still being tile 0's.
		assertNotSame(picture(tile(main, 0).getVideoImage()), picture(big));
	}

	@Test
	public void panTiltArrowsOnlyOverPanTiltCamera() {
		MainActivity main = login();
		LiveViewActivity live = openLiveView(main);
		// With the first camera in the main view, a tap leaves the `lp_top` arrow hidden.
		live.findViewById(R.id.centerImage).performClick();
		assertEquals(View.GONE, live.findViewById(R.id.lp_top).getVisibility());

		tile(main, 1).performClick();
		idleUntil("second camera", () -> picture(mainImage(live)) == picture(tile(main, 1).getVideoImage()));
		live.findViewById(R.id.centerImage).performClick();
		// With the second camera the same tap shows the arrow, and tapping it must send the
		// request with `option=1` and `degree=10`.
		assertEquals(View.VISIBLE, live.findViewById(R.id.lp_top).getVisibility());
		live.findViewById(R.id.lp_top).performClick();
		String sent = "/cgi/control_cam_pan_tilt.php?mac=" + CAM2 + "&option=1&degree=10";
		idleUntil("pan/tilt request", () -> portal.requests().contains(sent));
	}

	@Test
	public void snapshotSavesJpegOfCurrentFrame() {
		MainActivity main = login();
		LiveViewActivity live = openLiveView(main);
		tapPanelItem(live, "snapshot");
		// The toast is this prefix followed by the saved file's path, which the next lines cut
		// out.
		String prefix = str(R.string.vp_msg_snap_suc) + ", " + str(R.string.snap_stored);
		idleUntil("snapshot toast", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix));
		File file = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
		assertTrue(file.getName().endsWith(".jpg"));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		ImageView big = mainImage(live);
		// The JPEG has the main view's size, not the frame's.
		assertEquals(big.getWidth(), saved.getWidth());
		assertEquals(big.getHeight(), saved.getHeight());
		// the camera's background, between its top bar and the moving bar
		int want = picture(big).getPixel(4, 50), got = saved.getPixel(4 * saved.getWidth() / Relay.WIDTH, 50 * saved.getHeight() / Relay.HEIGHT);
		// Shifts 0, 8 and 16 take the blue, green and red bytes of the ARGB ints, each allowed to
		// differ by 16 for JPEG loss; alpha at shift 24 is not compared.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals("colour of the frame", want >> shift & 0xff, got >> shift & 0xff, 16);
	}

	@Test
	public void audioItemTurnsStreamPcmOnAndOff() {
		// The listener may add while the test thread reads, so the list is synchronized.
		List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
		AtomicReference<AudioTrack> track = new AtomicReference<>();
		// Keeps the last track written to and its own copy of each written buffer.
		ShadowAudioTrack.OnAudioDataWrittenListener l = (t, data, format) -> {
			track.set(t);
			written.add(data.clone());
		};
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			MainActivity main = login();
			LiveViewActivity live = openLiveView(main);
			// No sound is written before the audio item is tapped.
			assertTrue(written.isEmpty());
			tapPanelItem(live, "audiooff");
			// 25 packets of 20 ms each make the 500 ms.
			idleUntil("half a second of sound", () -> written.size() >= 25);
			assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.get().getPlayState());
			// each 20 ms G.711 packet gives 160 16-bit samples of the relay's 440 Hz tone
			synchronized (written) {
				for (byte[] b : written) {
					// 160 samples at 2 bytes each.
					assertEquals(320, b.length);
					// Little-endian: low byte masked to 0..255, high byte shifted with its sign;
					// bytes 0x10, 0xFF give 0xFFFFFF10, which the short cast makes -240.
					int max = 0, prev = (short) ((b[0] & 0xff) | b[1] << 8);
					for (int i = 0; i < b.length; i += 2) {
						int v = (short) ((b[i] & 0xff) | b[i + 1] << 8);
						// Neighbouring samples must differ by less than 3500.
						assertTrue("smooth tone", Math.abs(v - prev) < 3500);
						max = Math.max(max, Math.abs(v));
						prev = v;
					}
					assertTrue("tone amplitude " + max, max > 7000 && max < 9000);
				}
			}

			tapPanelItem(live, "audioon");
			// Tapping the item, now labelled audioon, stops the track.
			idleUntil("track stopped", () -> track.get().getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
			int size = written.size();
			// Half a second with no new buffer shows writing stopped along with the track.
			idleUntil("half a second", after(500));
			assertEquals(size, written.size());

			// sound that is on stops when another camera takes the main view, whose item shows off
			tapPanelItem(live, "audiooff");
			idleUntil("sound again", () -> written.size() > size);
			tile(main, 1).performClick();
			idleUntil("second camera", () -> picture(mainImage(live)) == picture(tile(main, 1).getVideoImage()));
			// Item 1 reads audiooff again for the newly shown camera.
			assertEquals("audiooff", ((ListView) live.findViewById(R.id.panelList)).getAdapter().getItem(1));
			idleUntil("sound of the first camera stopped", () -> track.get().getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
		} finally {
			// The static listener is removed even when an assertion fails, so later tests do not
			// feed this list.
			ShadowAudioTrack.removeAudioDataListener(l);
		}
	}

	@Test
	public void infoItemCyclesLabel() {
		MainActivity main = login();
		LiveViewActivity live = openLiveView(main);
		TextView label = ((VideoPlayer) live.findViewById(R.id.centerImage)).getLabel();
		tapPanelItem(live, "info");
		// Each info tap moves the label on: first the camera's name.
		assertEquals("Front Door Cam", label.getText().toString());
		tapPanelItem(live, "info");
		// Then rate and throughput, e.g. "12.5FPS / 30KBps".
		idleUntil("frame rate", () -> label.getText().toString().matches("\\d+\\.\\dFPS / .*KBps"));
		tapPanelItem(live, "info");
		// Then the video and audio codecs, then the frame's resolution.
		assertEquals("MJPEG/G711 uLaw", label.getText().toString());
		tapPanelItem(live, "info");
		assertEquals("RES: " + Relay.WIDTH + " x " + Relay.HEIGHT, label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());
		VideoPlayer player = live.findViewById(R.id.centerImage);
		assertTrue(player.getLabelStatus());
		// this player has no arrow, scale or zoom views to set
		player.setOptions(false, false, false);
		player.enterZoom(player, 2f);
		// The condition holds at once; the test needs only `enterZoom(player, 2f)` and this wait
		// to finish without an exception.
		idleUntil("zoom message handled", () -> true);
	}
}
