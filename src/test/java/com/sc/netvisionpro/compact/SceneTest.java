/*
 * Tests the Scene tab against a running Portal with a gateway holding three scenes: browsing the
 * cover flow by icon and text, refreshing to an empty list, triggering by long press after
 * confirmation, a trigger the portal fails, the list adapter's row buttons and the landscape list.
 * `openScenes` waits for the cover flow's adapter to hold a given count. `longPress` drives the
 * touch events and the looper by hand. Checks read the portal's recorded requests and feature
 * states.
 */
package com.sc.netvisionpro.compact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;

import com.sc.netvisionpro.bean.Scene;
import com.sc.netvisionpro.compact.scene.SceneListAdapter;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;
import com.sercomm.widget.CoverFlow;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SceneTest extends AppTestBase {
	/**
	 * MAC of the gateway whose scenes are shown; used in expected requests and in `portal.feature`
	 * lookups.
	 */
	static final String GW = "00:1C:2A:00:10:01";

	/** Opens the Scene tab and waits until the cover flow holds the given number of scenes. */
	static SceneActivity openScenes(MainActivity main, int count) {
		main.findViewById(R.id.scene_image).performClick();
		SceneActivity scene = (SceneActivity) currentTab(main);
		CoverFlow flow = scene.findViewById(R.id.coverflowReflect);
		// The adapter is null until the scenes have loaded.
		idleUntil("scenes", () -> flow.getAdapter() != null && flow.getAdapter().getCount() == count);
		return scene;
	}

	/** Presses the cover flow's selected picture as long as a long press takes. */
	static void longPress(CoverFlow flow) {
		View v = flow.getSelectedView();
		// The centre of the selected picture, in the cover flow's coordinates.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling twice the long-press timeout lets the delayed long-press run before the finger
		// lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		// The up event keeps the down's time t, so both belong to one gesture.
		flow.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The top-left w x h pixels. */
	static int[] pixels(Bitmap b, int w, int h) {
		int[] p = new int[w * h];
		// Stride w with origin (0, 0) copies just the top-left w by h block, row by row.
		b.getPixels(p, 0, w, 0, 0, w, h);
		return p;
	}

	@Test
	public void browseScenesByTypeAndRefresh() {
		MainActivity main = login();
		SceneActivity scene = openScenes(main, 3);
		CoverFlow flow = scene.findViewById(R.id.coverflowReflect);
		View page = scene.getWindow().getDecorView();
		// seed types 2, 5 and 7: go home, leave home, sleep
		int[] icons = { R.drawable.scene_icon_gohome, R.drawable.scene_icon_out, R.drawable.scene_icon_sleep };
		int[] texts = { R.string.scene_text_go_home, R.string.scene_text_leave_home, R.string.scene_text_sleep };
		// 120 dp in pixels: at density 2 the icon is compared at 240 by 240.
		int w = Math.round(120 * scene.getResources().getDisplayMetrics().density);
		// Walks from the last scene to the first, waiting each time for the status text to change.
		for (int i = 2; i >= 0; i--) {
			flow.setSelection(i);
			int t = texts[i];
			idleUntil("text of scene " + i, () -> str(t).equals(text(page, R.id.statusText)));
			Bitmap shown = ((BitmapDrawable) ((ImageView) flow.getSelectedView()).getDrawable()).getBitmap();
			Bitmap icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(scene.getResources(), icons[i]), w, w, true);
			// Only the top-left w by w pixels of the shown picture are compared with the scaled
			// icon.
			assertArrayEquals("picture of scene " + i, pixels(icon, w, w), pixels(shown, w, w));
		}
		assertEquals(View.GONE, scene.findViewById(R.id.no_scene_found_text).getVisibility());

		// With the scenes cleared, a refresh empties the flow and shows the no-scene text in place
		// of the status text.
		portal.clearScenes(GW);
		scene.findViewById(R.id.scene_refreshButton).performClick();
		idleUntil("no scene", () -> flow.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, scene.findViewById(R.id.no_scene_found_text).getVisibility());
		assertEquals(View.GONE, scene.findViewById(R.id.statusText).getVisibility());
	}

	@Test
	public void triggerSceneAfterConfirmation() {
		MainActivity main = login();
		SceneActivity scene = openScenes(main, 3);
		CoverFlow flow = scene.findViewById(R.id.coverflowReflect);
		flow.setSelection(1);
		// Lets the selection settle before the long press.
		shadowOf(Looper.getMainLooper()).idle();

		longPress(flow);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.sys_trigger_scene), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		// After cancelling, no scene control request was sent.
		assertFalse(portal.requests().stream().anyMatch(r -> r.startsWith("/cgi/control_scene.php")));

		longPress(flow);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast(str(R.string.sys_msg_ok));
		// Selection 1 triggers scene_id 2, and the portal's feature states 5, 7 and 8 change as
		// asserted.
		assertTrue(portal.requests().contains("/cgi/control_scene.php?mac=" + GW + "&scene_id=2"));
		assertEquals("OFF", portal.feature(GW, "5", "state"));
		assertEquals("0", portal.feature(GW, "7", "state"));
		assertEquals("CLOSE", portal.feature(GW, "8", "state"));
	}

	@Test
	public void triggerOfSceneGoneFromPortalSaysFailed() {
		MainActivity main = login();
		SceneActivity scene = openScenes(main, 3);
		CoverFlow flow = scene.findViewById(R.id.coverflowReflect);
		portal.clearScenes(GW);
		longPress(flow);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast(str(R.string.sys_msg_fail));
		// Feature 7 still reads 40, not the 0 a successful trigger sets.
		assertEquals("40", portal.feature(GW, "7", "state"));
	}

	@Test
	public void sceneListRowActivatesItsScene() {
		MainActivity main = login();
		SceneActivity scene = openScenes(main, 3);
		ArrayList<Scene> scenes = Utils.getScene(Utils.getDevices(1).get(0), scene);
		// Scene 0 is disabled locally, so its row's button is disabled.
		scenes.get(0).setEnable(0);
		SceneListAdapter adapter = new SceneListAdapter(scene, scenes);
		ListView list = new ListView(scene);
		View row = adapter.getView(0, null, list);
		assertFalse(row.findViewById(R.id.actionButtton).isEnabled());
		// the disabled scene's row is recycled for an enabled one
		adapter.getView(1, row, list);
		assertTrue(row.findViewById(R.id.actionButtton).isEnabled());
		row.findViewById(R.id.actionButtton).performClick();
		awaitToast(str(R.string.sys_msg_ok));
		// The recycled row's button triggers scene_id 2.
		assertTrue(portal.requests().contains("/cgi/control_scene.php?mac=" + GW + "&scene_id=2"));
	}

	@Test
	public void landscapeListsScenes() {
		MainActivity main = login();
		// The qualifier is set before the tab opens, so the scene page lays out in landscape with
		// its list view.
		RuntimeEnvironment.setQualifiers("+land");
		main.findViewById(R.id.scene_image).performClick();
		ListView list = currentTab(main).findViewById(R.id.sceneListView);
		idleUntil("scene list", () -> list.getCount() == 3);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
