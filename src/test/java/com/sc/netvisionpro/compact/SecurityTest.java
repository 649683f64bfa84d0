/*
 * Exercises the Security tab under Robolectric: arming away and stay, disarming through a PIN
 * dialog with a wrong and then a right code, opening the account setting page, and the sensor list
 * with its refresh and back buttons. Each test signs in, takes the current tab's activity, clicks
 * its views and then checks two things: the drawable resource name on the lock image, and what the
 * portal recorded, meaning its arm state for the gateway and the request paths. The static helpers
 * read a drawable's resource name, find a sensor row by name, press keypad buttons and search a
 * view tree by text.
 */
package com.sc.netvisionpro.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.netvision.homectrl.list.HCListItemRightOffline;
import com.sc.netvision.homectrl.list.HCListItemView;
import com.sc.netvisionpro.compactii.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SecurityTest extends AppTestBase {
	/**
	 * The MAC that portal.arm is asked about and that appears in the set_security and
	 * get_rf_device_list request paths.
	 */
	static final String GW = "00:1C:2A:00:10:01";

	@Test
	public void showsArmStateAndArmsAwayAndStay() {
		Activity sec = currentTab(login());
		ImageView lock = sec.findViewById(R.id.lock);
		idleUntil("disarmed state", () -> "lockbuttondisarm".equals(res(lock)));
		sec.findViewById(R.id.arm).performClick();
		// The portal's arm state is checked beside the lock image, so the test needs both the
		// request and the page update: 1 after Arm, 2 after Stay.
		idleUntil("armed away", () -> portal.arm(GW) == 1 && "lockbuttonarm".equals(res(lock)));
		sec.findViewById(R.id.stayArm).performClick();
		idleUntil("stay armed", () -> portal.arm(GW) == 2 && "lockbuttonstayarm".equals(res(lock)));
	}

	@Test
	public void disarmAsksPinAndWrongPinKeepsArmed() {
		Activity sec = currentTab(login());
		ImageView lock = sec.findViewById(R.id.lock);
		sec.findViewById(R.id.arm).performClick();
		// Waiting also for disArm to be enabled makes sure the page has finished updating after
		// arming before the next click.
		idleUntil("armed away", () -> portal.arm(GW) == 1 && "lockbuttonarm".equals(res(lock)) && sec.findViewById(R.id.disArm).isEnabled());

		sec.findViewById(R.id.disArm).performClick();
		// Types 9999, which the portal refuses.
		pin(ShadowDialog.getLatestDialog(), R.id.button9, R.id.button9, R.id.button9, R.id.button9);
		awaitToast(str(R.string.status_hmg_sec_pin_error)); // status 20201
		// The refused attempt must still have been sent, carrying arm=0 and the typed code as
		// pin_code.
		assertTrue(portal.requests().contains("/cgi/set_security.php?mac=" + GW + "&arm=0&pin_code=9999"));
		// After the error, the last recorded request must be a new get_security query.
		idleUntil("state queried again", () -> portal.requests().get(portal.requests().size() - 1).startsWith("/cgi/get_security.php")
				&& !ShadowDialog.getLatestDialog().isShowing()); // the busy dialog of the new query
		// The wrong PIN leaves the gateway armed away (state 1), and the lock image stays on the
		// armed drawable.
		assertEquals(1, portal.arm(GW));
		assertEquals("lockbuttonarm", res(lock));

		sec.findViewById(R.id.disArm).performClick();
		// 1234 is accepted: the arm state drops to 0 and the lock switches to the disarmed
		// drawable.
		pin(ShadowDialog.getLatestDialog(), R.id.button1, R.id.button2, R.id.button3, R.id.button4);
		idleUntil("disarmed", () -> portal.arm(GW) == 0 && "lockbuttondisarm".equals(res(lock)));
	}

	@Test
	public void accountPageOpensSettingPage() {
		HomeSecurityActivity sec = (HomeSecurityActivity) currentTab(login());
		sec.accountSetting();
		sec.accountSettintToSetting();
		assertTrue(sec.findViewById(R.id.radiobuttonServer).isShown());
	}

	@Test
	public void sensorListShowsStateAndBattery() {
		MainActivity main = login();
		Activity sec = currentTab(main);
		withText(sec.getWindow().getDecorView(), str(R.string.sys_btn_sensor_list)).performClick();
		ListView list = sec.findViewById(R.id.sensorListView);
		idleUntil("sensor rows", () -> row(list, "Back Window") != null);
		// Five adapter rows: the gateway first, then exactly four sensors.
		assertEquals(5, list.getAdapter().getCount()); // the gateway's row, then its four sensors only
		assertSensor(row(list, "Front Door"), R.string.hc_txt_dwsoff, "batteryhigh");
		assertSensor(row(list, "Hallway Motion"), R.string.hc_txt_off, "batterylow");
		assertSensor(row(list, "Kitchen Smoke"), R.string.hc_txt_off, "batteryhigh");
		assertTrue(row(list, "Back Window").llRight instanceof HCListItemRightOffline);
		assertEquals(View.GONE, main.findViewById(R.id.mScrollView).getVisibility());

		// Counting before the refresh lets the wait below require exactly one more fetch of this
		// gateway's sensor list.
		int fetched = count("/cgi/get_rf_device_list.php?mac=" + GW);
		sec.findViewById(R.id.refreshButton).performClick();
		idleUntil("sensor list fetched again", () -> count("/cgi/get_rf_device_list.php?mac=" + GW) == fetched + 1
				&& row(list, "Hallway Motion") != null);

		sec.findViewById(R.id.backButton).performClick();
		// Runs the posted work of the Back click so the lock page is showing before it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(sec.findViewById(R.id.lock).isShown());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mScrollView).getVisibility());
	}

	/**
	 * The right pane holds the state text as child 0 and the battery image as child 1.
	 */
	private static void assertSensor(HCListItemView row, int state, String battery) {
		ViewGroup right = row.llRight;
		assertEquals(str(state), ((TextView) right.getChildAt(0)).getText().toString());
		assertEquals(battery, res((ImageView) right.getChildAt(1)));
	}

	private static HCListItemView row(ListView list, String name) {
		// Scans only the child views currently laid out, not the adapter, so it returns null until
		// the rows exist; the waits rely on that.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof HCListItemView && ((HCListItemView) list.getChildAt(i)).getHMGObject().getRf_name().equals(name))
				return (HCListItemView) list.getChildAt(i);
		return null;
	}

	/** Types the digits on a PIN dialog's keypad. */
	static void pin(Dialog dlg, int... buttons) {
		for (int b : buttons)
			dlg.findViewById(b).performClick();
	}

	/** The name of the drawable resource an ImageView shows, or null. */
	static String res(ImageView v) {
		// Uses Robolectric's shadow to recover the resource id the drawable was created from, then
		// turns it into its entry name.
		Drawable d = v.getDrawable();
		return d == null ? null : v.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
	}

	/** The first view under root whose text is the given one (the Security page's top-bar buttons have no id). */
	static View withText(View root, String text) {
		// Searches depth first and returns the first match in child order, or null if no TextView
		// carries that text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}
}
