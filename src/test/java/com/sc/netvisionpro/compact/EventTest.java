/*
 * Exercises the Event tab under Robolectric against the test portal from AppTestBase. Each test
 * logs in, opens the tab and waits for today's rows, then moves between days with the arrow
 * buttons, pages by dragging the list, filters through the setting view, or taps a row to play its
 * clip. It checks both the rows shown and the requests the portal recorded. A @Before sets
 * Robolectric's clock to real time and the default zone to UTC, and the @After restores the host
 * zone, so day(offset) and the seeded days agree. Waits that go through untilChanged on the list
 * adapter make assertions read the answer to the query just started.
 */
package com.sc.netvisionpro.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.VideoView;

import com.sc.netvision.event.list.EventSettingView;
import com.sc.netvision.lib.datetime.NvDateTimePicker;
import com.sc.netvisionpro.compactii.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EventTest extends AppTestBase {
	/**
	 * Default zone of the host JVM, restored after each test because TimeZone.setDefault is
	 * process-wide.
	 */
	private TimeZone hostZone;

	/**
	 * The app reads "now" through android.text.format.Time, which runs on Robolectric's clock: set that to the real time.
	 * The seed's days are UTC days, so the device runs in UTC.
	 */
	@Before
	public void realClockInUtc() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		hostZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void hostZone() {
		TimeZone.setDefault(hostZone);
	}

	private Activity openEventTab() {
		MainActivity main = login();
		main.findViewById(R.id.event_image).performClick();
		Activity ev = currentTab(main);
		assertTrue(ev instanceof EventActivity);
		// The tab loads its rows after opening, so the test waits for at least one.
		idleUntil("today's events", () -> list(ev).getChildCount() > 0);
		return ev;
	}

	private static ListView list(Activity ev) {
		return ev.findViewById(R.id.eventListView);
	}

	private static String day(int offset) {
		// Moves whole days from now: offset -2 subtracts 172,800,000 ms. The result is formatted
		// in the default zone, UTC during these tests, and matches the day label's format.
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** Clicks the view and waits until the event list has taken the answer of the query it started. */
	private static void clickAndWait(ListView lv, View v) {
		untilChanged(lv.getAdapter(), v::performClick);
	}

	private static void arrow(Activity ev, int id) {
		clickAndWait(list(ev), ev.findViewById(id));
	}

	/** The views of the given class under root, in layout order. */
	private static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> out = new ArrayList<>();
		if (cls.isInstance(root))
			out.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(find(((ViewGroup) root).getChildAt(i), cls));
		return out;
	}

	private static void tapRow(ListView lv, int pos) {
		// Adapter positions become child indexes by subtracting the first visible position, so the
		// row must be on screen; idling afterwards runs what the click posted.
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, lv.getItemIdAtPosition(pos));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Drags the list up by a screen's height, slowly, as a finger does. */
	private static void dragUp(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Starts 5 px above the list's bottom edge, halfway across.
		float x = lv.getWidth() / 2f, y = lv.getHeight() - 5;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 100 ms apart, each a tenth of (height - 10) higher, keep the drag slow enough
		// to scroll rather than fling.
		for (int i = 1; i <= 10; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * (lv.getHeight() - 10) / 10f, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTodaysEventsAndPagesAFullDay() {
		Activity ev = openEventTab();
		ListView lv = list(ev);
		// Five events are seeded for today.
		assertEquals(5, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("Front Door Cam", text(row, R.id.eventDevNameText));
		assertEquals(str(R.string.el_txt_src_camera), text(row, R.id.eventDevTypeText));
		assertEquals("motion", text(row, R.id.eventDevChannelText));
		// Camera events get the camera icon, checked through the resource id the drawable was
		// created from.
		assertEquals(R.drawable.acamera, shadowOf(((android.widget.ImageView) row.findViewById(R.id.eventDevIcon)).getDrawable()).getCreatedFromResId());
		assertTrue(text(row, R.id.eventDevTimeText).matches("\\d\\d:\\d\\d:\\d\\d"));

		// yesterday has 58 events: one full page of 50, then the rest when the list is scrolled to its end
		arrow(ev, R.id.eventTimeLeftButtton);
		assertEquals(50, lv.getCount());
		// Index of the next request the portal will record, that is, the page fetch.
		int asked = portal.requests().size();
		// Up to 40 drags until row 49, the last of the first page, is visible.
		for (int i = 0; i < 40 && lv.getLastVisiblePosition() < 49; i++)
			dragUp(lv);
		idleUntil("next page", () -> lv.getCount() == 58);
		// The first request after the baseline asks for rows from 50 on.
		assertTrue(portal.requests().get(asked).contains("begin_row=50"));
		// the second page was not full: the end of the list asks no more
		for (int i = 0; i < 10 && lv.getLastVisiblePosition() < 57; i++)
			dragUp(lv);
		// The list stops at row 57, the last of the 58 events.
		assertEquals(57, lv.getLastVisiblePosition());
		// Exactly one request was made since the baseline: the partial second page ends paging.
		assertEquals(asked + 1, portal.requests().size());
	}

	/** On a day of exactly 50 events the next page is empty and the 50 rows stay; a day with none shows none. */
	@Test
	public void emptyNextPageKeepsTheRows() throws Exception {
		// Fifty events four days back, ten minutes apart, fill exactly one page.
		portal.seed("<seed><event day=\"-4\" time=\"20:00:00\" repeat=\"50\" every=\"10\" origin=\"1\" module=\"0\" u_type=\"2\""
				+ " u_name=\"Hallway Motion\" category=\"1\" severity=\"1\" code=\"2\" status=\"on\"/></seed>");
		Activity ev = openEventTab();
		ListView lv = list(ev);
		for (int i = 0; i < 4; i++)
			arrow(ev, R.id.eventTimeLeftButtton);
		assertEquals(50, lv.getCount());
		int asked = portal.requests().size();
		// Drags until a request is made, at most 40 times, then waits for the adapter to take its
		// empty answer.
		untilChanged(lv.getAdapter(), () -> {
			for (int i = 0; i < 40 && portal.requests().size() == asked; i++)
				dragUp(lv);
		});
		assertTrue(portal.requests().get(asked).contains("begin_row=50"));
		// The empty page leaves the 50 rows in place.
		assertEquals(50, lv.getCount());
		arrow(ev, R.id.eventTimeLeftButtton);
		// Five days back nothing is seeded, so the list is empty.
		assertEquals(0, lv.getCount());
	}

	/** A refresh asked for while one runs lists the day's rows once. */
	@Test
	public void refreshDuringQueryListsRowsOnce() throws InterruptedException {
		Activity ev = openEventTab();
		ListView lv = list(ev);
		untilChanged(lv.getAdapter(), () -> {
			((EventActivity) ev).doQueryEventsNeedClear();
			((EventActivity) ev).doQueryEventsNeedClear();
		});
		// One second of real time and an idle give any second answer time to be applied.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Five rows, not ten: the second refresh did not add the day's rows again.
		assertEquals(5, lv.getCount());
	}

	@Test
	public void dayArrowsListThatDay() {
		Activity ev = openEventTab();
		ListView lv = list(ev);
		arrow(ev, R.id.eventTimeLeftButtton);
		arrow(ev, R.id.eventTimeLeftButtton);
		// The day label shows the date two days back in day's format.
		assertEquals(day(-2), text(ev.getWindow().getDecorView(), R.id.eventTimebuttton));
		assertEquals(3, lv.getCount());
		assertEquals("Front Lock", text(lv.getChildAt(0), R.id.eventDevNameText));
		assertEquals("13:15:00", text(lv.getChildAt(0), R.id.eventDevTimeText));
		arrow(ev, R.id.eventTimeRightButtton);
		arrow(ev, R.id.eventTimeRightButtton);
		assertEquals(day(0), text(ev.getWindow().getDecorView(), R.id.eventTimebuttton));
		assertEquals(5, lv.getCount());
	}

	@Test
	public void filterByCategoryAndEndTime() {
		Activity ev = openEventTab();
		ListView lv = list(ev);
		ev.findViewById(R.id.eventSettingButtton).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View page = ev.getWindow().getDecorView();
		EventSettingView setting = find(page, EventSettingView.class).get(0);
		NvDateTimePicker picker = find(setting, NvDateTimePicker.class).get(0);
		// yesterday, up to 12:00
		tapRow(picker, 0);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] ymd = day(-1).split("/");
		// DatePickerDialog months are zero-based, hence the minus one.
		date.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tapRow(picker, 1);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(12, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// category Security
		ListView cond = find(setting, ListView.class).stream().filter(v -> !(v instanceof NvDateTimePicker)).findFirst().get();
		tapRow(cond, 1);
		// The first ImageButton on the page applies the settings and starts the filtered query.
		clickAndWait(lv, find(page, ImageButton.class).get(0));

		assertEquals(day(-1), text(ev.getWindow().getDecorView(), R.id.eventTimebuttton));
		// 11:00 to 12:00 every 10 minutes, and the camera's 07:45:10
		assertEquals(8, lv.getCount());
		for (int i = 0; i < lv.getCount(); i++) {
			com.sc.netvisionpro.bean.Event e = (com.sc.netvisionpro.bean.Event) lv.getItemAtPosition(i);
			assertEquals(1, e.getCategory());
			// The time of day, from character 11 on, is compared as text, which orders zero-padded
			// times correctly.
			assertTrue(e.getTime().substring(11).compareTo("12:00:00") <= 0);
		}
		String q = portal.requests().get(portal.requests().size() - 1);
		// The end time is URL-encoded: date slashes become hyphens, the space becomes +, and
		// colons become %3A.
		assertTrue(q, q.contains("category=1") && q.contains("end_time=" + day(-1).replace("/", "-") + "+12%3A00%3A00"));
	}

	@Test
	public void eventClipPlaysFromStorage() {
		Activity ev = openEventTab();
		tapRow(list(ev), 0);
		VideoView player = find(ev.getWindow().getDecorView(), VideoView.class).get(0);
		// The clip is served by the portal on localhost at its port.
		assertEquals("http://127.0.0.1:" + portal.port() + "/clips/cam0001-today.mjpg", shadowOf(player).getVideoURIString());
		// The first ImageButton leaves the player and shows the list again.
		find(ev.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(list(ev).isShown());
		assertEquals(5, list(ev).getCount());
		// as after a failed server info fetch: the tap leaves the list
		com.sc.netvisionpro.compact.utils.Utils.serverInfo = null;
		tapRow(list(ev), 0);
		// With no server info the tap opens no player, and the list stays shown.
		assertTrue(list(ev).isShown());
	}
}
