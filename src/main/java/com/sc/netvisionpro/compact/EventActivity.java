/*
 * Shows the events of one day in a list, fetched page by page by a query on a background thread,
 * and swaps filter-setting and clip-playback screens into the same activity. run() reads the
 * query* fields, calls the query and posts the result to uiHandler with code 0 or 1. The handler
 * appends the rows, closes the busy dialog and clears queryThread, which lets the next query
 * start. Clicks and the back key post other codes that switch the content view. Changing the day,
 * coming back from settings, resuming, or flinging at the top of the list starts again from row 0
 * and clears the list; stopping at the bottom fetches the next page from dataBeg.
 */
package com.sc.netvisionpro.compact;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvision.compact.ConstantDef;
import com.sc.netvision.event.list.EventSettingView;
import com.sc.netvision.event.list.LocalEventSettingView;
import com.sc.netvision.lib.TopCommander;
import com.sc.netvisionpro.bean.Event;
import com.sc.netvisionpro.compact.event.EventClipListView;
import com.sc.netvisionpro.compact.event.EventListAdapter;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class EventActivity extends Activity implements Runnable, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Set to the newest instance in onCreate, so it points at whichever activity was created last.
	 */
	public static EventActivity EVENTACTIVITY = null;
	/**
	 * Records which screen is showing; onClick and onKeyDown compare against it to decide what a
	 * button or the back key does.
	 */
	public static View currentView = null;
	public static boolean needRefresh = false;
	// first and last visible list positions, updated by ScrollListener
	private int firstItem;
	/**
	 * Equals first visible position plus visible count, so it matches datas.size() exactly when
	 * the last row is on screen.
	 */
	private int lastItem;
	private ImageButton eventTimeLeft = null;
	private ImageButton eventTimeRight = null;
	private Button eventTimeSet = null;
	private ImageButton btnBack = null;
	private TopCommander top = null;
	private ImageButton topBtnBack = null;
	private TextView eventLog = null;
	private TextView eventTime = null;
	private TextView eventSeverity = null;

	private ListView eventListView = null;
	public static String[][] gEventTypes = null;

	/**
	 * Backs the adapter, so it must change only on the UI thread and be followed by
	 * notifyDataSetChanged.
	 */
	private Vector<Event> datas = null;
	private EventListAdapter adapter = null;

	/**
	 * Non-null while a query is in flight; it is set under the activity lock in doQueryEvents and
	 * reset in the handler, so it works as a one-query-at-a-time guard.
	 */
	private Thread queryThread = null;
	private boolean bUpHasMore = false;
	/**
	 * Written by the query thread after each result; the scroll listener fetches a further page
	 * only while it is true.
	 */
	private boolean bDownHasMore = true;
	/**
	 * Row offset for the next page of events
	 */
	private int dataBeg = 0;
	private LayoutInflater layoutInflater = null;
	private EventSettingView settingView = null;
	private LocalEventSettingView localSettingView = null;

	private LinearLayout serverSettingLayout = null;
	private LinearLayout localSettingLayout = null;
	private LinearLayout eventListLayout = null;
	private View mainView = null;

	private String queryBeginDT = null;

	private String queryEndDT = null;
	private int queryOff = 0;

	/**
	 * Page size sent as expect_count; dataBeg advances by this amount after each successful page.
	 */
	private int queryCount = 50;
	/**
	 * A value of -1 means no filter: qryEvents then leaves the matching key out of the request.
	 */
	private int queryCategory = -1;

	private int querySeverity = -1;
	private int queryRf_typ = -1;

	/**
	 * Set by doQueryEventsNeedClear and consumed by loadMoreData, so the clear happens together
	 * with the arrival of the new rows.
	 */
	private boolean needClear = false;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the activity, which lets the worker's results touch views.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// A null query result, or a query that threw, arrives here and keeps the rows shown,
				// except after a fresh query, whose old rows needClear drops.
				case 0:
					loadMoreData(null);
					break;
				case 1:
					ArrayList<Event> events = (ArrayList<Event>) msg.obj;
					loadMoreData(events);
					break;
				// Opens the server settings screen or the local one, chosen by
				// MainActivity.opMode.
				case 2:
					if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER) {
						loadSettingViews();
					} else {
						loadLocalSettingViews();
					}
					break;
				case 3:
					break;
				// Codes 4 and 6 both return to the list; 4 comes from the back key on a settings
				// or clip screen, and 6 comes from the player's back button or the back key while
				// the player shows.
				case 4:
					loadViews();
					break;
				case 5:
					break;
				case 6:
					loadViews();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} finally {
				// This runs for every message code, including the view switches, so each one
				// closes the busy dialog and clears queryThread.
				Utils.closeBusyDialog();
				synchronized (EventActivity.this) {
					queryThread = null;
				}
			}
		}
	};
	private ImageButton eventSettingBtn = null;
	private LinearLayout eventLinrarlayout = null;

	private ImageButton queryBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setScrennBright(this);
		// Each pair holds a category code and its label; code -1 stands for all categories.
		gEventTypes = new String[][] {
				{ "-1", this.getResources().getString(R.string.el_txt_type_all) },
				{ "1", this.getResources().getString(R.string.el_txt_type_security) },
				{ "2", this.getResources().getString(R.string.el_txt_type_hc) },
				{ "3", this.getResources().getString(R.string.el_txt_type_safety) },
				{ "4", this.getResources().getString(R.string.el_txt_type_other) } };

		EVENTACTIVITY = this;

		getViews();
		queryOff = 0;
		queryCount = 50;
		// getViews has already set this text to today's date as yyyy/MM/dd, so the split always
		// yields three parts. For example, a/b/c becomes a begin time of "a-b-c 00:00:00".
		String nowDate = eventTimeSet.getText().toString();
		String year = nowDate.split("/")[0];
		String month = nowDate.split("/")[1];
		String date = nowDate.split("/")[2];
		queryBeginDT = year + "-" + month + "-" + date + " " + "00" + ":" + "00" + ":" + "00";
		// A null end time makes qryEvents use the current time, so the first query covers today up
		// to now.
		queryEndDT = null;
		queryCategory = -1;
		querySeverity = -1;
		queryRf_typ = -1;
	}

	/**
	 * Because this runs on every resume, including right after onCreate, the list is reloaded from
	 * the first page each time the activity returns.
	 */
	@Override
	protected void onResume() {
		doQueryEventsNeedClear();
		super.onResume();
	}

	/**
	 * Clears the layout first so that reopening the screen does not stack a second toolbar and
	 * settings view. topBtnBack becomes the back button that onClick handles to return to the
	 * list.
	 */
	private void loadLocalSettingViews() {
		localSettingLayout.removeAllViews();
		TopCommander top = new TopCommander(this);

		queryBtn = top.addButton(false, R.drawable.query_unclick, R.drawable.query, this);
		queryBtn.setVisibility(View.GONE);

		topBtnBack = top.addButton(true, R.drawable.back_btn, R.drawable.back_btn_press, this);
		localSettingView = new LocalEventSettingView(this);
		LinearLayout.LayoutParams topLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topLP.setMargins(10, 0, 10, 5);
		LinearLayout.LayoutParams settingLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		settingLP.setMargins(10, 5, 10, 5);
		localSettingLayout.addView(top, topLP);
		localSettingLayout.addView(localSettingView, settingLP);
		setContentView(localSettingLayout);
		currentView = localSettingView;
	}

	private void loadSettingViews() {
		serverSettingLayout.removeAllViews();
		TopCommander top = new TopCommander(this);

		queryBtn = top.addButton(false, R.drawable.query_unclick, R.drawable.query, this);
		queryBtn.setVisibility(View.GONE);

		topBtnBack = top.addButton(true, R.drawable.back_btn, R.drawable.back_btn_press, this);
		// The view is built from the current category and end time, so it opens showing the filter
		// already in use.
		settingView = new EventSettingView(this, queryCategory, queryEndDT);
		LinearLayout.LayoutParams topLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topLP.setMargins(10, 0, 10, 5);
		LinearLayout.LayoutParams settingLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		settingLP.setMargins(10, 5, 10, 5);
		serverSettingLayout.addView(top, topLP);
		serverSettingLayout.addView(settingView, settingLP);
		setContentView(serverSettingLayout);
		currentView = settingView;
	}

	private void loadViews() {
		setContentView(mainView);
		currentView = mainView;
	}

	/**
	 * Replaces the list with a player for the clip at link. btnBack posts code 6, and currentView
	 * becomes the player, so the back key also returns to the list.
	 */
	public void loadEventClipListView(String link) {
		eventListLayout.removeAllViews();

		MyLinearLayout player = Utils.playClip(this, link);
		// Without server info (a failed fetch) there is no clip to play, and the list stays.
		if (player == null)
			return;

		top = new TopCommander(this);

		btnBack = top.addButton(true, R.drawable.back_btn, R.drawable.back_btn_press, this);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 0, 0);
		eventListLayout.addView(top, lp);

		eventListLayout.addView(player);
		setContentView(eventListLayout);
		currentView = player;
	}

	/**
	 * Appends the queried events to the list data; none returned leaves the rows already shown.
	 */
	private void loadMoreData(ArrayList<Event> events) {
		// The old list is cleared here, on the UI thread, only after the new result is back. The
		// screen keeps the old rows while the query runs.
		if (needClear) {
			datas.clear();
			needClear = false;
		}
		if (events != null) {
			for (int i = 0; i < events.size(); i++) {
				datas.add(events.get(i));
			}
		}
		// The adapter is notified even when no rows arrive, so a clear alone still reaches the
		// screen.
		adapter.notifyDataSetChanged();

	}

	private void getViews() {
		top = new TopCommander(this);

		top.addButton(true, R.drawable.back_btn, R.drawable.back_btn_press, this);

		serverSettingLayout = new LinearLayout(this);
		serverSettingLayout.setOrientation(LinearLayout.VERTICAL);
		localSettingLayout = new LinearLayout(this);
		localSettingLayout.setOrientation(LinearLayout.VERTICAL);

		eventListLayout = new LinearLayout(this);
		eventListLayout.setOrientation(LinearLayout.VERTICAL);

		layoutInflater = LayoutInflater.from(this);
		// The inflated main view is kept in a field so that loadViews can reattach it, with its
		// list and adapter unchanged, after the other screens.
		mainView = layoutInflater.inflate(R.layout.event, null);
		setContentView(mainView);

		eventTimeLeft = mainView.findViewById(R.id.eventTimeLeftButtton);
		eventTimeLeft.setOnClickListener(this);
		eventTimeRight = mainView.findViewById(R.id.eventTimeRightButtton);
		eventTimeRight.setOnClickListener(this);
		eventTimeSet = mainView.findViewById(R.id.eventTimebuttton);
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String date = df.format(new Date());
		eventTimeSet.setText(date);

		eventLog = mainView.findViewById(R.id.eventLog);

		eventTime = mainView.findViewById(R.id.time);

		eventSeverity = mainView.findViewById(R.id.Severity);

		eventListView = mainView.findViewById(R.id.eventListView);
		eventListView.setOnItemClickListener(this);

		eventSettingBtn = mainView.findViewById(R.id.eventSettingButtton);
		eventSettingBtn.setOnClickListener(this);
		eventLinrarlayout = mainView.findViewById(R.id.eventLinearlayout);

		datas = new Vector<Event>();
		adapter = new EventListAdapter(this, datas);
		eventListView.setAdapter(adapter);
		eventListView.setOnScrollListener(new ScrollListener());
	}

	/**
	 * A null begin time falls back to a fixed start and a null end time to now. Both are passed
	 * through Utils.convTimeZone with "+0000" before they are sent. The filter arguments are added
	 * only when they are not -1.
	 */
	private ArrayList<Event> qryEvents(String begin_time, String end_time, int begin_row, int expect_count, int category, int severity,
			int rf_type) {
		HashMap<String, String> param = new HashMap<String, String>();
		if (begin_time == null)
			begin_time = "2011-01-01 00:00:00";
		if (end_time == null)
			end_time = Utils.getNowTime();
		param.put("begin_time", Utils.convTimeZone(begin_time, null, "+0000"));
		param.put("end_time", Utils.convTimeZone(end_time, null, "+0000"));
		param.put("begin_row", String.valueOf(begin_row));
		param.put("expect_count", String.valueOf(expect_count));

		if (category != -1) {
			param.put("category", String.valueOf(category));
		}
		if (severity != -1) {
			param.put("severity", String.valueOf(severity));
		}
		if (rf_type != -1) {
			param.put("rf_type", String.valueOf(rf_type));
		}
		return Utils.queryEvents(param, this);
	}

	@Override
	public void run() {
		// what starts as 0 and becomes 1 only when a list returns, so an exception or a null
		// result still sends code 0 from the finally block.
		Message msg = new Message();
		try {
			ArrayList<Event> ary = qryEvents(queryBeginDT, queryEndDT, queryOff, queryCount, queryCategory, querySeverity,
					queryRf_typ);
			if (ary == null) {
				msg.what = 0;
			} else {
				msg.what = 1;
				msg.obj = ary;

				bUpHasMore = false;
				// The check uses a fixed 50, not queryCount. A full page of 50 assumes more rows
				// exist, while 37 rows end the paging.
				bDownHasMore = (ary.size() >= 50);
				// This is the offset for the next page: the first page gives 0 + 50 = 50, and the
				// page after that starts at 100.
				dataBeg = queryOff + queryCount;
			}
		} finally {
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Queries events again, clearing the current list first. A query still running answers
	 * instead.
	 */
	public synchronized void doQueryEventsNeedClear() {
		if (queryThread != null)
			return;
		// needClear is set only when a query will really start; if one is running, the method has
		// already returned and the flag stays as it was.
		this.needClear = true;
		this.doQueryEvents();
	}

	/**
	 * Queries events on a background thread, one query at a time: a second thread would add its
	 * rows to the same list.
	 */
	public synchronized void doQueryEvents() {
		if (queryThread != null)
			return;
		// The dialog opens on the caller's thread before the worker starts; the handler's finally
		// block closes it.
		Utils.openBusyDialog(this.getResources().getString(R.string.sys_wait_hint),
				this.getResources().getString(R.string.sys_load_hint));
		queryThread = new Thread(this);
		queryThread.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("onItemClick");
		Event event = (Event) parent.getItemAtPosition(position);
		// Rows without a media URI do nothing when tapped.
		if (event != null && event.getMedia_uri() != null) {
			String link = event.getMedia_uri();
			loadEventClipListView(link);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.eventSettingBtn) {
			Message msg = Message.obtain();
			msg.what = 2;
			this.uiHandler.sendMessage(msg);
		} else if (v == queryBtn) {
			// Codes 3 and 5 reach the handler's finally block only.
			if (currentView == settingView) {
				Message msg = Message.obtain();
				msg.what = 3;
				this.uiHandler.sendMessage(msg);
			} else if (currentView == localSettingView) {
				Message msg = Message.obtain();
				msg.what = 5;
				this.uiHandler.sendMessage(msg);
			}
		} else if (v == this.btnBack) {
			Message msg = Message.obtain();
			msg.what = 6;
			this.uiHandler.sendMessage(msg);
		} else if (v == topBtnBack) {
			loadViews();
			// take the query conditions from the server settings view
			if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER) {
				// Assumes getDateTime returns "date time" with a dash-separated date. For example,
				// "A-B-C t" gives a begin time of "A-B-C 00:00:00" and the label "A/B/C". This
				// runs only in server mode, where settingView was built.
				queryOff = 0;
				queryCount = 50;
				queryCategory = settingView.getSelection();
				queryEndDT = settingView.getDateTime();
				queryBeginDT = queryEndDT.split(" ")[0] + " " + "00:00:00";
				eventTimeSet.setText(queryEndDT.split(" ")[0].replace("-", "/"));
			}
			// In local mode the query is rerun with the conditions it already had.
			doQueryEventsNeedClear();
		} else if (v == eventTimeLeft) {
			// The paging flag is reset, because a new day starts from its first page.
			bDownHasMore = true;
			String nowDate = eventTimeSet.getText().toString();
			String year = nowDate.split("/")[0];
			String month = nowDate.split("/")[1];
			String date = nowDate.split("/")[2];
			// The new date comes from Utils.minDate on the shown day. It is split again because
			// the query times use dashes instead of slashes.
			String newDate = Utils.minDate(year, month, date);
			eventTimeSet.setText(newDate);

			String newyear = newDate.split("/")[0];
			String newmonth = newDate.split("/")[1];
			String newdate = newDate.split("/")[2];

			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			String d = df.format(new Date());
			queryOff = 0;
			queryCount = 50;
			queryBeginDT = newyear + "-" + newmonth + "-" + newdate + " " + "00" + ":" + "00" + ":" + "00";
			// For today the end time stays null, so it tracks the current time; any other day ends
			// at 23:59:59.
			if (!d.equals(newDate)) {
				queryEndDT = newyear + "-" + newmonth + "-" + newdate + " " + "23" + ":" + "59" + ":" + "59";
			} else {
				queryEndDT = null;
			}
			doQueryEventsNeedClear();
		} else if (v == eventTimeRight) {
			bDownHasMore = true;
			String nowDate = eventTimeSet.getText().toString();
			String year = nowDate.split("/")[0];
			String month = nowDate.split("/")[1];
			String date = nowDate.split("/")[2];
			// This mirrors the left-arrow branch, using the date Utils.plusDate returns.
			String newDate = Utils.plusDate(year, month, date);
			eventTimeSet.setText(newDate);

			String newyear = newDate.split("/")[0];
			String newmonth = newDate.split("/")[1];
			String newdate = newDate.split("/")[2];

			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			String d = df.format(new Date());
			queryOff = 0;
			queryCount = 50;
			queryBeginDT = newyear + "-" + newmonth + "-" + newdate + " " + "00" + ":" + "00" + ":" + "00";
			if (!d.equals(newDate)) {
				queryEndDT = newyear + "-" + newmonth + "-" + newdate + " " + "23" + ":" + "59" + ":" + "59";
			} else {
				queryEndDT = null;
			}
			doQueryEventsNeedClear();
		}
	}

	/**
	 * Back on a settings or clip-list screen posts code 4, and back on the player (a
	 * MyLinearLayout) posts code 6. On the main list the method returns false, so the key passes
	 * on to other handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!(currentView instanceof EventSettingView) && !(currentView instanceof LocalEventSettingView)
					&& !(currentView instanceof EventClipListView)) {
				if (!(currentView instanceof MyLinearLayout)) {
					handled = false;
				} else {
					Message msg = Message.obtain();
					msg.what = 6;
					this.uiHandler.sendMessage(msg);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 4;
				this.uiHandler.sendMessage(msg);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
			orientation = getResources().getConfiguration().orientation;
		}
	}

	/**
	 * Reads only the positions stored by onScroll; the state change decides whether to reload or
	 * to page.
	 */
	private final class ScrollListener implements AbsListView.OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = (firstVisibleItem + visibleItemCount);
			firstItem = firstVisibleItem;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A fling that starts at the top reloads from row 0 and clears the list. Otherwise,
			// when scrolling stops with the last row visible and more rows are expected, the next
			// page is appended from dataBeg without clearing. For example, first 40 plus 10
			// visible against 50 rows fetches from 50.
			if ((firstItem == 0) && (scrollState == SCROLL_STATE_FLING)) {
				queryOff = 0;
				queryCount = 50;
				bDownHasMore = true;
				doQueryEventsNeedClear();
			} else if ((lastItem == datas.size()) && (scrollState == SCROLL_STATE_IDLE) && (bDownHasMore)) {
				queryOff = dataBeg;
				doQueryEvents();
			}
		}
	}
}
