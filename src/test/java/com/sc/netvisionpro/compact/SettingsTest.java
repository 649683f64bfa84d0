/*
 * Covers the settings flows: the account page opened from the Security tab, SettingActivity,
 * SettingAccountActivity, ConfigureAccountActivity, a SettingView mode change, turning the app PIN
 * on and off, and HomeSecuritySensorActivity. Each test drives the screens by clicks and typing.
 * It then checks what Config stored, which requests the portal recorded, the toasts shown and the
 * next activity started. PIN dialogs are awaited one after another by identity, so each step takes
 * the dialog it opened rather than an earlier one still reported as latest. The @After method
 * resets the static MainActivity.opMode so tests don't leak the local mode into each other.
 */
package com.sc.netvisionpro.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.homecontrol.HomeControlItemObj;
import com.sc.netvisionpro.compact.security.SettingView;
import com.sc.netvisionpro.compact.utils.PinCodeDialog;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
	/**
	 * Indexed by digit value, so typePin maps the character '7' to DIGITS[7], which is
	 * R.id.button7.
	 */
	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
			R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	/** Opens the Security tab's account settings page (the configuration button) with its advanced part shown. */
	private static View accountPage(MainActivity main) {
		Activity sec = currentTab(main);
		// Clicking configure opens the account page in the same window, so the decor view fetched
		// next already holds it.
		configureButton(sec.getWindow().getDecorView()).performClick();
		View page = sec.getWindow().getDecorView();
		// The advanced toggle is clicked only while that part is hidden, so a page that already
		// shows it is left as it is.
		if (!page.findViewById(R.id.advanced_setting).isShown())
			page.findViewById(R.id.show_advanced_setting).performClick();
		return page;
	}

	/** The Security page's button that calls configuation(View), found by its label. */
	private static View configureButton(View v) {
		// Depth-first search by the button's label; returns null when no Button with that text is
		// found.
		if (v instanceof android.widget.Button && str(R.string.sys_configure).equals(((android.widget.Button) v).getText().toString()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = configureButton(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits for a PIN dialog other than the given one to show. */
	private static PinCodeDialog nextPinDialog(Dialog before) {
		// Requiring a dialog other than before skips one from an earlier step that may still be
		// the latest; passing null accepts any showing PinCodeDialog.
		idleUntil("PIN dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PinCodeDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (PinCodeDialog) ShadowDialog.getLatestDialog();
	}

	private static void typePin(Dialog d, String pin) {
		// c - '0' turns each character into an index: "2468" clicks button2, button4, button6 and
		// button8. A non-digit character gives an index outside the array and throws.
		for (char c : pin.toCharArray())
			d.findViewById(DIGITS[c - '0']).performClick();
	}

	/** Clicks Save on the account page and waits until the page has closed. */
	private static void saveAndClose(View page) {
		// The Save view is kept from before the click, because isShown turning false is the sign
		// that the page has closed.
		View save = page.findViewById(R.id.save);
		save.performClick();
		idleUntil("page closed", () -> !save.isShown());
	}

	private static void savesWithMessage(View page, int field, String value, int message) {
		// The old text is typed back at the end, so each later call starts from valid fields and
		// only one field is invalid at a time.
		String old = text(page, field);
		type(page, field, value);
		int shown = ShadowToast.shownToastCount();
		page.findViewById(R.id.save).performClick();
		// Exactly one new toast must appear per refused save, and its text must be the expected
		// message.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(str(message), ShadowToast.getTextOfLatestToast());
		type(page, field, old);
	}

	@Test
	public void accountSettingsShowAndSave() {
		MainActivity main = login();
		View page = accountPage(main);
		// The page shows the server and port the sign-in used.
		assertEquals("127.0.0.1", text(page, R.id.ip));
		assertEquals(String.valueOf(portal.port()), text(page, R.id.port));
		assertEquals("test", text(page, R.id.accountName));
		assertEquals("Version 1.0.0", text(page, R.id.version_setting));

		// Saving with a changed account name stores it, finishes the main screen and starts
		// LoginActivity.
		type(page, R.id.accountName, "guest");
		page.findViewById(R.id.save).performClick();
		idleUntil("back to login", main::isFinishing);
		Config.ConfigInfo cfg = Config.readServerSetting();
		assertEquals("guest", cfg.rmd_user);
		assertEquals("127.0.0.1", cfg.rmd_serv);
		assertEquals(portal.port(), cfg.rmd_port);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void accountSettingsEmptyFieldMessages() {
		MainActivity main = login();
		View page = accountPage(main);
		int asked = portal.requests().size();
		savesWithMessage(page, R.id.accountName, "", R.string.sys_msg_usr_empty);
		savesWithMessage(page, R.id.password, "", R.string.sys_msg_usr_empty);
		// A single space is refused with the server-empty message, just like an empty port.
		savesWithMessage(page, R.id.ip, " ", R.string.sys_msg_ser_empty);
		savesWithMessage(page, R.id.port, "", R.string.sys_msg_ser_empty);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("test", Config.readServerSetting().rmd_user);
		assertFalse(main.isFinishing());
		assertEquals(asked, portal.requests().size());
	}

	@Test
	public void appPinOnAndOff() {
		MainActivity main = login();
		View page = accountPage(main);
		page.findViewById(R.id.pincodeSetting).performClick();
		// The first dialog asks for the new PIN and the second for its confirmation; 2469 does not
		// match 2468, so a third dialog asks again.
		PinCodeDialog first = nextPinDialog(null);
		typePin(first, "2468");
		PinCodeDialog confirm = nextPinDialog(first);
		assertEquals("Confirm", text(confirm.getWindow().getDecorView(), R.id.pincodeText));
		typePin(confirm, "2469");
		// a mismatch asks again
		PinCodeDialog again = nextPinDialog(confirm);
		typePin(again, "2468");
		// The PIN is stored once the dialog closes after the matching entry.
		idleUntil("PIN stored", () -> !again.isShowing() && "2468".equals(Config.readPincodeInfo()));
		// Save with no connection change stores the choice and closes the page
		saveAndClose(page);
		assertTrue(Config.readAppPinChangeable());
		assertFalse(main.isFinishing());

		// the next start asks for it
		launch();
		PinCodeDialog atStart = nextPinDialog(again);
		typePin(atStart, "1111");
		// With 1111 the dialog stays open and its prompt changes to the wrong-PIN text; 2468 then
		// closes it.
		idleUntil("wrong PIN", () -> str(R.string.sys_pin_code_wrong).equals(text(atStart.getWindow().getDecorView(), R.id.pincodeText)));
		assertTrue(atStart.isShowing());
		typePin(atStart, "2468");
		idleUntil("PIN accepted", () -> !atStart.isShowing());

		// turning it off asks for the PIN once; after Save the next start asks nothing
		page = accountPage(main);
		page.findViewById(R.id.pincodeSetting).performClick();
		PinCodeDialog off = nextPinDialog(atStart);
		typePin(off, "2468");
		idleUntil("PIN entered", () -> !off.isShowing());
		saveAndClose(page);
		assertFalse(Config.readAppPinChangeable());
		// Counting the dialogs shown so far, then launching again, proves that no PIN dialog opens
		// once the PIN is off.
		int shown = ShadowDialog.getShownDialogs().size();
		launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** Local mode, once chosen, stays in a static field: the next test starts in server mode, as a new process does. */
	@After
	public void serverMode() {
		// 2 is server mode, the value the other tests expect at start.
		MainActivity.opMode = 2;
	}

	@Test
	public void localModeSaveKeepsServerAndCloses() {
		MainActivity main = login();
		// Set after sign-in and before the page opens, so the save runs in local mode.
		MainActivity.opMode = 0; // Local, as the setting screen's radio button sets it
		View page = accountPage(main);
		type(page, R.id.ip, "127.0.0.1");
		saveAndClose(page);
		// In local mode the address is stored and the page closes, but the main screen is not
		// finished and no return to login happens.
		assertEquals("127.0.0.1", Config.readServerSetting().rmd_serv);
		assertFalse(main.isFinishing());
	}

	@Test
	public void settingViewModeChangeShowsResult() {
		// The view is built directly on the tab activity rather than reached through the UI.
		SettingView view = new SettingView(currentTab(login()));
		view.findViewById(R.id.radiobuttonLocal).performClick();
		awaitToast(str(R.string.sys_get_dev_success));
		// Running mode 0 is local; the change must not open a PIN dialog.
		assertEquals(0, Config.readAppRunningMode());
		assertFalse(ShadowDialog.getLatestDialog() instanceof PinCodeDialog);
	}

	@Test
	public void settingScreenStoresModeAndOpensAccountAndPin() {
		login();
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View root = setting.getWindow().getDecorView();
		assertTrue(((android.widget.RadioButton) root.findViewById(R.id.radiobuttonServer)).isChecked());
		root.findViewById(R.id.radiobuttonLocal).performClick();
		// The latest dialog right after the click is the busy dialog of the mode change; the test
		// waits for it to hide before reading the stored mode.
		Dialog busy = ShadowDialog.getLatestDialog();
		idleUntil("mode change", () -> !busy.isShowing());
		assertEquals(0, Config.readAppRunningMode());
		root.findViewById(R.id.radiobuttonServer).performClick();
		Dialog busy2 = ShadowDialog.getLatestDialog();
		idleUntil("mode change", () -> !busy2.isShowing());
		assertEquals(2, Config.readAppRunningMode());

		root.findViewById(R.id.accountSetting).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(SettingAccountActivity.class.getName(), next.getComponent().getClassName());

		root.findViewById(R.id.pincodeSetting).performClick();
		// Passing busy2 keeps the mode-change dialog from being taken as the PIN dialog.
		PinCodeDialog pin = nextPinDialog(busy2);
		assertEquals(str(R.string.sys_enter_pin_code), text(pin.getWindow().getDecorView(), R.id.pincodeText));
		typePin(pin, "8642");
		idleUntil("PIN stored", () -> "8642".equals(Config.readPincodeInfo()));
	}

	@Test
	public void settingAccountScreenSaves() {
		login();
		Activity acc = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
		View root = acc.getWindow().getDecorView();
		assertEquals("127.0.0.1", text(root, R.id.ip));
		assertEquals(String.valueOf(portal.port()), text(root, R.id.port));
		assertEquals("test", text(root, R.id.accountName));
		// Worked case: "localhost/" is stored as server "localhost" with an empty rmd_after_serv,
		// and the port is kept.
		type(root, R.id.ip, "localhost/");
		int asked = portal.requests().size();
		root.findViewById(R.id.save).performClick();
		idleUntil("saved", acc::isFinishing);
		Config.ConfigInfo cfg = Config.readServerSetting();
		assertEquals("localhost", cfg.rmd_serv);
		assertEquals("", cfg.rmd_after_serv);
		assertEquals(portal.port(), cfg.rmd_port);
		// Only requests made after the save are searched, so a device-list fetch from sign-in
		// doesn't count.
		assertTrue(portal.requests().subList(asked, portal.requests().size()).contains("/cgi/get_ip_device_list.php"));
	}

	@Test
	public void configureAccountScreenSavesAndOpensMain() {
		LoginActivity login = launch();
		// The server is configured from the login screen before ConfigureAccountActivity is built,
		// so its port field shows the portal's port.
		configureServer(login);
		Activity conf = Robolectric.buildActivity(ConfigureAccountActivity.class).setup().get();
		View root = conf.getWindow().getDecorView();
		root.findViewById(R.id.show_advanced_setting).performClick();
		assertEquals(String.valueOf(portal.port()), text(root, R.id.port));
		type(root, R.id.ip, "localhost");
		type(root, R.id.accountName, "test");
		type(root, R.id.password, "1234");
		root.findViewById(R.id.save).performClick();
		idleUntil("main screen", conf::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(conf).getNextStartedActivity().getComponent().getClassName());
		assertTrue(portal.requests().contains("/cgi/logon.php"));
		Config.ConfigInfo cfg = Config.readServerSetting();
		assertEquals("localhost", cfg.rmd_serv);
		assertEquals(portal.port(), cfg.rmd_port);
	}

	@Test
	public void configureAccountScreenShowsLongStreamTypeName() {
		configureServer(launch());
		// Set before the activity is built; the spinner then selects "MJPEG" for the stored value
		// "Motion JPEG".
		Utils.g_cfg.rmd_streamtype = "Motion JPEG";
		Activity conf = Robolectric.buildActivity(ConfigureAccountActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("MJPEG", ((Spinner) conf.findViewById(R.id.stream_type)).getSelectedItem());
	}

	@Test
	public void configureAccountPinOffStoresEnteredPin() {
		configureServer(launch());
		// With the PIN marked changeable, the PIN switch asks for a code, and the code typed there
		// ends up stored.
		Config.writeAppPinChangeable(true);
		Activity conf = Robolectric.buildActivity(ConfigureAccountActivity.class).setup().get();
		conf.findViewById(R.id.pincodeSetting).performClick();
		PinCodeDialog off = nextPinDialog(null);
		typePin(off, "2468");
		idleUntil("PIN stored", () -> "2468".equals(Config.readPincodeInfo()));
	}

	@Test
	public void sensorScreenListsWithBackAndRefresh() {
		login();
		Activity sensors = Robolectric.buildActivity(HomeSecuritySensorActivity.class).setup().get();
		ListView lv = sensors.findViewById(R.id.sensorListView);
		idleUntil("sensors", () -> lv.getCount() > 0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Only items backed by an HMGObject give names: four sensors in order, while the list
			// count below is five.
			Object o = ((HomeControlItemObj) lv.getItemAtPosition(i)).getHomeControlObj();
			if (o instanceof HMGObject)
				names.add(((HMGObject) o).getRf_name());
		}
		assertEquals(List.of("Front Door", "Hallway Motion", "Kitchen Smoke", "Back Window"), names);

		int asked = portal.requests().size();
		// The refresh is clicked through untilChanged with the list's adapter, and the new
		// requests must include a fresh sensor-list fetch for the gateway.
		untilChanged(lv.getAdapter(), sensors.findViewById(R.id.refreshButton)::performClick);
		assertTrue(portal.requests().subList(asked, portal.requests().size()).contains("/cgi/get_rf_device_list.php?mac=00:1C:2A:00:10:01"));
		assertEquals(5, lv.getCount());

		sensors.findViewById(R.id.backButton).performClick();
		// Back finishes the sensor screen.
		assertTrue(sensors.isFinishing());
	}
}
