/*
 * Signs in and waits until the first two preview tiles show frames of exactly Relay's size, then
 * prints a summary of the main screen. The summary holds the tab labels, marking the one whose
 * text colour is 0xFF32A1DE as selected, each preview tile's device name and picture size or its
 * lack of a picture, and the security state read from the lock drawable's resource name.
 */
package com.sc.netvisionpro.compact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.lib.ui.video.VideoPlayer;
import com.sc.netvisionpro.compactii.R;

import org.junit.Test;

import standin.Relay;

/**
 * The start (README): the host's part only. Starts the stand-ins, opens the launcher under
 * Robolectric, points the app at the portal stand-in through its own server dialog, signs in as
 * the seeded user and prints what the main screen then shows.
 */
public class Start extends AppTestBase {
	@Test
	public void start() {
		MainActivity main = login();
		ViewGroup tiles = main.findViewById(R.id.preview_layout);
		// Both tiles must be VideoPlayers showing a bitmap of Relay's exact size; any other image
		// does not count as live.
		idleUntil("camera pictures", () -> live(tiles.getChildAt(0)) && live(tiles.getChildAt(1)));
		System.out.println("== Main screen (portal stand-in on 127.0.0.1:" + portal.port() + ")");
		StringBuilder tabs = new StringBuilder("Tabs:");
		for (int id : new int[] { R.id.scene_text, R.id.live_text, R.id.home_text, R.id.event_text, R.id.control_text }) {
			TextView t = main.findViewById(id);
			tabs.append("  ").append(t.getText()).append(t.getCurrentTextColor() == 0xFF32A1DE ? " (selected)" : "");
		}
		System.out.println(tabs);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			View tile = tiles.getChildAt(i);
			if (tile instanceof VideoPlayer) {
				Bitmap b = frame(tile);
				System.out.println("Preview " + (i + 1) + ": " + ((VideoPlayer) tile).getDev().getName()
						+ (live(tile) ? ", live picture " + b.getWidth() + "x" + b.getHeight() : ", no picture yet"));
			} else if (tile instanceof ImageView)
				System.out.println("Preview " + (i + 1) + ": no image");
		}
		Activity security = currentTab(main);
		int lock = shadowOf(((ImageView) security.findViewById(R.id.lock)).getDrawable()).getCreatedFromResId();
		String state = security.getResources().getResourceEntryName(lock);
		// The order matters: "lockbuttondisarm" matches the first test, "lockbuttonstayarm" the
		// second, and "lockbuttonarm" ends with neither, so it prints armed (away).
		System.out.println("Security: " + (state.endsWith("disarm") ? "disarmed" : state.endsWith("stayarm") ? "armed (stay)" : "armed (away)"));
	}

	private static boolean live(View tile) {
		Bitmap b = frame(tile);
		// A null frame, such as from a non-video tile, or a frame of any other size, counts as not
		// live.
		return b != null && b.getWidth() == Relay.WIDTH && b.getHeight() == Relay.HEIGHT;
	}

	private static Bitmap frame(View tile) {
		if (!(tile instanceof VideoPlayer))
			return null;
		ImageView img = ((VideoPlayer) tile).getVideoImage();
		// Null unless the video image currently holds a BitmapDrawable.
		return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap() : null;
	}
}
