/*
 * Exercises the Control tab under Robolectric against the test portal from AppTestBase. Each test
 * logs in, opens the tab, finds device rows by their RF name and acts on their widgets. It then
 * waits until the portal's recorded requests or stored feature values, and usually the widgets
 * too, reflect the action. The static helpers walk the view tree, simulate finger input on seek
 * bars, open the thermostat dialog and count chart bars by pixel colour. Tests that seed extra
 * gateways or air conditioners call portal.seed before openControl, so the first list fetch
 * already includes them.
 */
package com.sc.netvisionpro.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sc.netvision.compact.PowerConsumpStatsActivity;
import com.sc.netvision.homectrl.ThermostatView;
import com.sc.netvision.homectrl.list.HCListItemRightOffline;
import com.sc.netvision.homectrl.list.HCListItemView;
import com.sc.netvisionpro.compactii.R;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ControlTest extends AppTestBase {
	/**
	 * MAC of the default gateway; portal.feature and the request checks address its RF devices by
	 * this MAC plus the device's RF id.
	 */
	static final String GW = "00:1C:2A:00:10:01";
	/**
	 * Request prefix for the listed air conditioner's settings; tests append param and value, for
	 * example param=2&value=1 when power is switched on.
	 */
	static final String AC = "/cgi/set_ir_ac_config.php?mac=00:1C:2A:00:30:01&";

	/** Logs in, opens the Control tab and waits for its device rows. */
	private ControlActivity openControl() {
		MainActivity main = login();
		main.findViewById(R.id.control_image).performClick();
		ControlActivity control = (ControlActivity) currentTab(main);
		// Waiting for the Thermostat row specifically means the list has been filled, so callers
		// never see a partly built or empty list.
		idleUntil("control rows", () -> row(control, "Thermostat") != null);
		return control;
	}

	/** The list row showing the RF device of that name, or null. */
	static HCListItemView row(ControlActivity control, String name) {
		// Searches the whole window, so rows of every gateway are found; on duplicate names across
		// gateways the first one in tree order is returned.
		for (HCListItemView r : all(control.getWindow().getDecorView(), HCListItemView.class))
			if (name.equals(r.getHMGObject().getRf_name()))
				return r;
		return null;
	}

	/**
	 * Collects matches in pre-order: the view itself, then each child subtree in index order.
	 * Assertions on list order, such as the row names or the blinds' ImageButton indexes, rely on
	 * this order.
	 */
	static <T extends View> List<T> all(View v, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(all(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	static <T extends View> T one(View v, Class<T> type) {
		List<T> found = all(v, type);
		// Fails unless there is exactly one match, naming the type and the root in the message, so
		// a layout with a second widget of that type is caught rather than silently picking one.
		assertEquals(type.getSimpleName() + " in " + v, 1, found.size());
		return found.get(0);
	}

	static <T extends View> T right(ControlActivity control, String name, Class<T> type) {
		// If no row has that name, row returns null and this throws NullPointerException instead
		// of failing an assertion.
		return one(row(control, name).llRight, type);
	}

	@Test
	public void listsEveryControllableDeviceWithItsState() {
		ControlActivity c = openControl();
		assertTrue(portal.requests().contains("/cgi/get_rf_device_list.php?mac=" + GW));
		List<String> names = new ArrayList<>();
		for (HCListItemView r : all(c.getWindow().getDecorView(), HCListItemView.class))
			names.add(r.getHMGObject().getRf_name());
		// The expected order is the order the rows appear in the window tree, as collected by all.
		assertEquals(List.of("Lamp Plug", "Front Lock", "Living Dimmer", "Blinds", "Thermostat", "Porch Light", "Fridge Plug"), names);
		assertTrue(right(c, "Lamp Plug", ToggleButton.class).isChecked());
		assertFalse(right(c, "Front Lock", ToggleButton.class).isChecked());
		assertEquals(40, right(c, "Living Dimmer", SeekBar.class).getProgress());
		// Of the three blinds buttons (up, stop, down, in the order windowCoveringUpStopDown sends
		// them), the middle one shows as pressed.
		assertTrue(all(row(c, "Blinds").llRight, ImageButton.class).get(1).isPressed());
		// texts skips buttons and invisible views, so only the temperature, mode and fan labels
		// remain, in tree order.
		assertEquals(List.of("21.3\u2103", "HEAT", "AUTO"), texts(row(c, "Thermostat").llRight));
		// An offline device gets a distinct right-hand view class instead of controls.
		assertTrue(row(c, "Porch Light").llRight instanceof HCListItemRightOffline);
	}

	@Test
	public void powerSwitchOnOffAndRefusal() {
		ControlActivity c = openControl();
		ToggleButton lamp = right(c, "Lamp Plug", ToggleButton.class);
		lamp.performClick();
		// Waiting on the portal's stored value, not the toggle, proves the request reached the
		// portal; "5" is the lamp's RF id.
		idleUntil("lamp off", () -> "OFF".equals(portal.feature(GW, "5", "state")));
		lamp.performClick();
		idleUntil("lamp on", () -> "ON".equals(portal.feature(GW, "5", "state")));
		assertTrue(lamp.isChecked());

		ToggleButton fridge = right(c, "Fridge Plug", ToggleButton.class);
		fridge.performClick();
		// The toggle flips on the click itself, before the portal's refusal comes back.
		assertFalse(fridge.isChecked());
		awaitToast(str(R.string.status_hmg_com_invalid_value));
		// After the refusal toast the app puts the toggle back, and the portal keeps ON.
		idleUntil("toggle back on", fridge::isChecked);
		assertEquals("ON", portal.feature(GW, "11", "state"));
	}

	@Test
	public void doorLockOpensAndCloses() {
		ControlActivity c = openControl();
		ToggleButton lock = right(c, "Front Lock", ToggleButton.class);
		lock.performClick();
		idleUntil("lock open", () -> "OPEN".equals(portal.feature(GW, "6", "mode")));
		lock.performClick();
		idleUntil("lock closed", () -> "CLOSE".equals(portal.feature(GW, "6", "mode")));
		assertFalse(lock.isChecked());
	}

	@Test
	public void windowCoveringUpStopDown() {
		ControlActivity c = openControl();
		List<ImageButton> b = all(row(c, "Blinds").llRight, ImageButton.class);
		// Index i of sent is the value the i-th blinds button should send: up, stop, down.
		String[] sent = { "OPEN", "STOP", "CLOSE" };
		for (int i = 0; i < 3; i++) {
			ImageButton pressed = b.get(i);
			// Copied into loop-local effectively final variables so the lambda below can capture
			// this iteration's values.
			String want = sent[i];
			pressed.performClick();
			// Both conditions must hold: the portal has the new state and the button just clicked
			// shows as pressed.
			idleUntil("blinds " + want, () -> want.equals(portal.feature(GW, "8", "state")) && pressed.isPressed());
		}
		// After the down press, the up button has lost its pressed look.
		assertFalse(b.get(0).isPressed());
	}

	@Test
	public void meterReadoutShowsWattsAndKiloWattHours() {
		ControlActivity c = openControl();
		List<String> t = texts(row(c, "Lamp Plug").llRight);
		// containsAll ignores the order and any other labels; the list itself is the failure
		// message.
		assertTrue(t.toString(), t.containsAll(List.of("60.5 W", "12.34 kW-h")));
	}

	@Test
	public void dimmerLevelFromTheSeekBar() {
		ControlActivity c = openControl();
		SeekBar dimmer = right(c, "Living Dimmer", SeekBar.class);
		// slide taps at the spot for 70, so the progress comes from the touch handling, not from
		// setProgress.
		slide(dimmer, 70);
		assertEquals(70, dimmer.getProgress());
		idleUntil("dimmer at 70", () -> "70".equals(portal.feature(GW, "7", "state")));
	}

	/** A third gateway with a dimmer that takes 10 to 60 and a thermostat that reports no mode. */
	static final String BARN = "<seed><device mac=\"00:1C:2A:00:10:03\" name=\"Barn Gateway\" type=\"1\" model=\"GW-100\" status=\"2\" beacon=\"GW0003\">"
			+ "<rf id=\"1\" name=\"Barn Dimmer\" type=\"9\"><f n=\"state\" a=\"10-60\" v=\"40\"/></rf>"
			+ "<rf id=\"2\" name=\"Barn Thermostat\" type=\"11\"><f n=\"current_t\" a=\"32-104\" v=\"60.0\" ro=\"1\"/>"
			+ "<f n=\"cool_set_t\" a=\"60-90\" v=\"78.0\"/></rf></device></seed>";

	@Test
	public void refusedDimmerLevelPutsTheBarBack() throws Exception {
		// Seeding before openControl makes the first device-list fetch include the barn gateway.
		portal.seed(BARN);
		ControlActivity c = openControl();
		idleUntil("barn rows", () -> row(c, "Barn Dimmer") != null);
		SeekBar dimmer = right(c, "Barn Dimmer", SeekBar.class);
		// 5 lies below the barn dimmer's 10-60 range, so the portal refuses it.
		slide(dimmer, 5);
		// The wait needs both the refused request on record and the bar moved back to the seeded
		// 40.
		idleUntil("bar back at 40", () -> portal.requests().contains("/cgi/control_rf_device.php?mac=00:1C:2A:00:10:03&rf_id=1&feature_name=state&value=5")
				&& dimmer.getProgress() == 40);
		assertEquals("40", portal.feature("00:1C:2A:00:10:03", "1", "state"));
	}

	@Test
	public void thermostatWithoutModeOpensItsDialog() throws Exception {
		portal.seed(BARN);
		ControlActivity c = openControl();
		idleUntil("barn rows", () -> row(c, "Barn Thermostat") != null);
		// The barn thermostat has no mode feature, and its dialog's seek bar is disabled.
		assertFalse(one(openDialog(row(c, "Barn Thermostat")), SeekBar.class).isEnabled());
	}

	@Test
	public void lockShowsItsBattery() {
		ControlActivity c = openControl();
		// The lock's right-hand view holds exactly one ImageView, the battery indicator.
		assertEquals(View.VISIBLE, right(c, "Front Lock", ImageView.class).getVisibility());
	}

	@Test
	public void powerStatsWithoutModeCloses() {
		// Started with an empty Intent, the statistics activity finishes itself during setup.
		assertTrue(Robolectric.buildActivity(PowerConsumpStatsActivity.class, new Intent()).setup().get().isFinishing());
	}

	/** Taps the thermostat's row and returns the panel of the dialog it opens. */
	static ThermostatView openDialog(HCListItemView row) {
		// Rows sit directly in a ListView; performItemClick fires the list's item listener as a
		// real tap on that position would.
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		// The newest dialog is the one the tap just opened; its panel must hold exactly one
		// ThermostatView.
		return one(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ThermostatView.class);
	}

	@Test
	public void thermostatModeFanAndSetPoint() {
		ControlActivity c = openControl();
		HCListItemView row = row(c, "Thermostat");
		ThermostatView panel = openDialog(row);

		button(panel, R.string.hc_btn_cooler).performClick();
		idleUntil("row shows cool", () -> texts(row.llRight).contains("COOL"));
		// The portal stores the lowercase mode while the row shows it in upper case.
		assertEquals("cool", portal.feature(GW, "9", "mode"));
		button(panel, R.string.hc_btn_fan_on).performClick();
		idleUntil("row shows fan on", () -> texts(row.llRight).contains("ON"));
		assertEquals("on", portal.feature(GW, "9", "fan"));
		// Progress 40 is expected to store a cool set point of 80.0; the heat set point keeps its
		// 68.0.
		slide(one(panel, SeekBar.class), 40);
		idleUntil("cool set point 80", () -> "80.0".equals(portal.feature(GW, "9", "cool_set_t")));
		assertEquals("68.0", portal.feature(GW, "9", "heat_set_t"));
	}

	@Test
	public void airConditionerPowerTemperatureAndBrand() {
		ControlActivity c = openControl();
		ListView extenders = c.findViewById(R.id.deviceList);
		// Only one extender is seeded by default, so the list has a single child.
		idleUntil("extender row", () -> extenders.getChildCount() == 1);
		View item = extenders.getChildAt(0);
		assertEquals("Bedroom AC", text(item, R.id.deviceNameView));
		assertEquals("Daikin/001", text(item, R.id.deviceModelView));
		assertEquals("27\u22a5", text(item, R.id.currentTemperatureView));
		item.findViewById(R.id.stateButton).performClick();
		// Power is param 2 and on is value 1; the wait also needs the button's label to read on.
		idleUntil("power on", () -> portal.requests().contains(AC + "param=2&value=1") && text(item, R.id.stateButton).equals(str(R.string.control_text_on)));

		item.findViewById(R.id.moreButton).performClick();
		// The more button opens the detail page, which holds the power toggle and temperature bar.
		ToggleButton power = c.findViewById(R.id.airCondtionButton);
		assertTrue(power.isChecked());
		power.performClick();
		idleUntil("power off", () -> portal.requests().contains(AC + "param=2&value=0") && !power.isChecked());
		// Progress is the target minus 18: 26 - 18 = 8, and the confirmed request carries
		// value=26.
		slide((SeekBar) c.findViewById(R.id.temptureBar), 26 - 18);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("target 26", () -> portal.requests().contains(AC + "param=4&value=26")
				&& text(c.getWindow().getDecorView(), R.id.tartemperatureView).equals("26\u22a5"));

		c.findViewById(R.id.brand_more).performClick();
		ListView brands = c.findViewById(R.id.brandList);
		idleUntil("brands", () -> brands.getChildCount() == 4);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 4; i++)
			shown.add(text(brands.getChildAt(i), R.id.brandTextView));
		assertEquals(List.of("Daikin/001", "LG/017", "Panasonic/023", "Gree/042"), shown);
		// The current brand, Daikin/001 in row 0, carries the check icon.
		assertEquals(View.VISIBLE, brands.getChildAt(0).findViewById(R.id.imageCheckIcon).getVisibility());
		// Picks row 1, LG/017.
		brands.performItemClick(brands.getChildAt(1), 1, 1);
		// The left top-bar button leaves the brand list and saves the choice; the request joins
		// brand and code with a colon while the label uses a slash.
		c.findViewById(R.id.topBarleftButton).performClick();
		idleUntil("brand saved", () -> portal.requests().contains(AC + "param=0&value=LG:017")
				&& text(c.getWindow().getDecorView(), R.id.modelNameView).equals("LG/017"));
	}

	@Test
	public void brandListKeepsItsRowsWhileItReloads() throws Exception {
		ControlActivity c = openControl();
		ListView extenders = c.findViewById(R.id.deviceList);
		idleUntil("extender row", () -> extenders.getChildCount() == 1);
		extenders.getChildAt(0).findViewById(R.id.moreButton).performClick();
		c.findViewById(R.id.brand_more).performClick();
		ListView brands = c.findViewById(R.id.brandList);
		idleUntil("brands", () -> brands.getChildCount() == 4);
		String target = "/cgi/get_ir_brandlist.php?mac=00:1C:2A:00:30:01";
		// Baseline count of brand-list fetches, to prove the reload asked again.
		int asked = count(target);
		// The right top-bar button reloads the brand list.
		c.findViewById(R.id.topBarRightButton).performClick();
		// the UI thread stays still while the reload's answer is read: the list shown keeps its rows
		long end = System.currentTimeMillis() + 3000;
		// Real sleeps instead of idleUntil keep the main looper still; the loop stops early if the
		// adapter's count changes, or gives up after 3000 ms.
		while (System.currentTimeMillis() < end && brands.getAdapter().getCount() == 4)
			Thread.sleep(20);
		// The reload's request went out even though the UI thread never ran.
		assertTrue(count(target) > asked);
		// During the reload the adapter still holds the four rows.
		assertEquals(4, brands.getAdapter().getCount());
		// Once the looper runs again, the reloaded list draws four rows.
		idleUntil("brands again", () -> brands.getChildCount() == 4);
	}

	@Test
	public void refreshShowsTheAirConditionerAsThePortalNowHasIt() throws Exception {
		ControlActivity c = openControl();
		ListView extenders = c.findViewById(R.id.deviceList);
		idleUntil("extender row", () -> extenders.getChildCount() == 1);
		portal.seed("<seed><device mac=\"00:1C:2A:00:30:01\" name=\"Bedroom AC\" type=\"3\" model=\"IR-300\" status=\"2\" beacon=\"IR0001\">"
				+ "<ac power=\"1\" current=\"27\" temp=\"24\" brand=\"LG\" code=\"017\"/></device></seed>");
		// The view labelled with the Control tab's name sits in the top bar; its parent's last
		// child is taken as the refresh control.
		ViewGroup bar = (ViewGroup) SecurityTest.withText(c.getWindow().getDecorView(), str(R.string.sys_tab_control)).getParent();
		// Baseline count of device-list fetches before the refresh.
		int asked = count("/cgi/get_ip_device_list.php");
		// the portal answers the refresh's fetch only after the list has had time to reload
		untilChanged(extenders.getAdapter(), () -> {
			// The click and the wait for the new fetch run while this thread holds the portal's
			// monitor.
			synchronized (portal) {
				// The last child of the top bar is the refresh control.
				bar.getChildAt(bar.getChildCount() - 1).performClick();
				idleUntil("the refresh's fetch", () -> count("/cgi/get_ip_device_list.php") > asked);
			}
		});
		// After the refresh the row shows the newly seeded brand and power state (power="1").
		assertEquals("LG/017", text(extenders.getChildAt(0), R.id.deviceModelView));
		assertEquals(str(R.string.control_text_on), text(extenders.getChildAt(0), R.id.stateButton));
	}

	/** A second gateway with a thermostat, and two more air conditioners, one of them offline. */
	static final String MORE = "<seed><device mac=\"00:1C:2A:00:10:02\" name=\"Cabin Gateway\" type=\"1\" model=\"GW-100\" status=\"2\" beacon=\"GW0002\">"
			+ "<rf id=\"1\" name=\"Cabin Lamp\" type=\"5\"><f n=\"state\" a=\"ON,OFF\" v=\"OFF\"/></rf>"
			+ "<rf id=\"2\" name=\"Cabin Thermostat\" type=\"11\"><f n=\"mode\" a=\"cool,heat,off,fan\" v=\"heat\"/><f n=\"fan\" a=\"auto,on\" v=\"auto\"/>"
			+ "<f n=\"current_t\" a=\"32-104\" v=\"60.0\" ro=\"1\"/><f n=\"heat_set_t\" a=\"50-80\" v=\"65.0\"/><f n=\"cool_set_t\" a=\"60-90\" v=\"78.0\"/></rf></device>"
			+ "<device mac=\"00:1C:2A:00:30:02\" name=\"Office AC\" type=\"3\" model=\"IR-300\" status=\"2\" beacon=\"IR0002\"><ac power=\"1\" current=\"25\" temp=\"22\" brand=\"LG\" code=\"017\"/></device>"
			+ "<device mac=\"00:1C:2A:00:30:03\" name=\"Guest AC\" type=\"3\" model=\"IR-300\" status=\"1\" beacon=\"IR0003\"><ac brand=\"Gree\" code=\"042\"/></device></seed>";

	/** The extender row of that name in the list, or null. */
	static View extender(ListView list, String name) {
		// Only rows currently laid out as children are checked; null if none matches.
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.deviceNameView)))
				return list.getChildAt(i);
		return null;
	}

	@Test
	public void everyAirConditionerRowShowsAndOpens() throws Exception {
		portal.seed(MORE);
		ControlActivity c = openControl();
		ListView extenders = c.findViewById(R.id.deviceList);
		// MORE adds two air conditioners to the default one, giving three rows.
		idleUntil("three extender rows", () -> extenders.getChildCount() == 3);
		// Guest AC was seeded with status 1 and shows as offline.
		assertEquals(str(R.string.status_device_offline), text(extender(extenders, "Guest AC"), R.id.statusText));
		String[][] online = { { "Bedroom AC", "Daikin/001" }, { "Office AC", "LG/017" } };
		for (String[] ac : online) {
			// Only the online rows are opened; each detail page shows that unit's brand and code.
			extender(extenders, ac[0]).findViewById(R.id.moreButton).performClick();
			assertEquals(ac[1], text(c.getWindow().getDecorView(), R.id.modelNameView));
			// back to the list, which is fetched again
			untilChanged(extenders.getAdapter(), c.findViewById(R.id.topBarleftButton)::performClick);
			// Both must hold: the list is on screen again and all three rows are drawn.
			idleUntil("list again", () -> extenders.isShown() && extenders.getChildCount() == 3);
		}
	}

	@Test
	public void secondGatewayThermostatFollowsItsDialog() throws Exception {
		portal.seed(MORE);
		ControlActivity c = openControl();
		HCListItemView row = row(c, "Cabin Thermostat");
		ThermostatView panel = openDialog(row);
		button(panel, R.string.hc_btn_cooler).performClick();
		idleUntil("row shows cool", () -> texts(row.llRight).contains("COOL"));
		// The command goes to the second gateway's MAC and that thermostat's RF id 2.
		assertEquals("cool", portal.feature("00:1C:2A:00:10:02", "2", "mode"));
	}

	@Test
	public void powerConsumptionChart() throws Exception {
		ControlActivity c = openControl();
		// The lamp's right-hand view holds exactly one ImageView, the arrow to its power
		// statistics.
		ImageView arrow = right(c, "Lamp Plug", ImageView.class);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		arrow.performClick();
		// the system hands the intent to the new activity through a Parcel
		Parcel parcel = Parcel.obtain();
		// Writing the started intent to a Parcel and reading it back copies its extras as real
		// delivery does, so extras that do not survive parceling would show up here.
		shadowOf(c).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		PowerConsumpStatsActivity stats = Robolectric.buildActivity(PowerConsumpStatsActivity.class, delivered).setup().get();
		// The chart is expected to draw twelve bars, matching num=12 in the query below.
		idleUntil("12 hourly bars", () -> bars(one(stats.getWindow().getDecorView(), GraphicalView.class)) == 12);

		// Holds the last relayed request's command; it stays null if no request went through the
		// relay.
		String query = null;
		for (String r : portal.requests())
			if (r.startsWith("/cgi/cmd_relay.php?beacon=GW0001&cmd="))
				query = new String(Base64.getDecoder().decode(r.substring(r.indexOf("&cmd=") + 5)), StandardCharsets.UTF_8);
		assertNotNull(query);
		assertTrue(query, query.startsWith("/adm/meter_stat.cgi?name=Lamp%20Plug&time=")
				&& query.endsWith("&unit=0&num=12&accumulation=0"));
		// Cuts out the time parameter between "time=" and "&unit" and turns %20 back into spaces.
		String time = query.substring(query.indexOf("time=") + 5, query.indexOf("&unit")).replace("%20", " ");
		// The pattern reads day, US-English short month, year, 24-hour time and a numeric offset
		// such as +0000.
		long asked = OffsetDateTime.parse(time, DateTimeFormatter.ofPattern("d MMM yyyy HH:mm:ss xx", Locale.US)).toEpochSecond();
		// The requested end time must be within 120 seconds of now.
		assertTrue(time, Math.abs(asked - System.currentTimeMillis() / 1000) < 120);
	}

	/** Draws the chart and counts the runs of columns holding blue bar pixels above its legend. */
	static int bars(GraphicalView chart) {
		// Before layout the chart has no size; returning 0 lets idleUntil keep waiting instead of
		// failing on an empty bitmap.
		if (chart.getWidth() == 0 || chart.getHeight() == 0)
			return 0;
		Bitmap bm = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bm));
		int runs = 0;
		boolean in = false;
		for (int x = 0; x < bm.getWidth(); x++) {
			boolean blue = false;
			// Only the top 70 percent of rows is scanned, keeping the legend out: with height 500,
			// rows 0 to 349.
			for (int y = 0; y < bm.getHeight() * 7 / 10 && !blue; y++) {
				int p = bm.getPixel(x, y);
				// A pixel counts as bar colour when it is nearly opaque, strongly blue and low in
				// red and green.
				blue = Color.alpha(p) > 200 && Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60;
			}
			// A run starts where a blue column follows a non-blue one, so adjacent blue columns
			// count as one bar.
			if (blue && !in)
				runs++;
			in = blue;
		}
		return runs;
	}

	static Button button(View root, int textId) {
		// Returns the first button in tree order whose text equals the resource string, or throws
		// AssertionError if none does.
		for (Button b : all(root, Button.class))
			if (b.getText().toString().equals(str(textId)))
				return b;
		throw new AssertionError("no button " + str(textId));
	}

	/** Touches the seek bar at the spot of that progress and lets go, as a finger does. */
	static void slide(SeekBar bar, int progress) {
		// Track width is the bar's width minus both paddings; it is zero or less before layout.
		int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		assertTrue("seek bar laid out", track > 0);
		// x lies on the track in proportion to progress/max: width 500, paddings 25, max 100 and
		// progress 70 give 25 + 450 × 0.7 = 340.
		float x = bar.getPaddingLeft() + track * (float) progress / bar.getMax(), y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot, 100 ms apart, act as a tap that moves the thumb
		// there.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	static List<String> texts(View v) {
		List<String> t = new ArrayList<>();
		for (TextView tv : all(v, TextView.class))
			if (tv.getVisibility() == View.VISIBLE && !(tv instanceof Button))
				t.add(tv.getText().toString());
		return t;
	}
}
