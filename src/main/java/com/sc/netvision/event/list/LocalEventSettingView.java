/*
 * Shows a date-time picker and lets the caller start a background device query. doQueryDecive
 * starts a worker thread only when none is running and shows a busy dialog. The worker posts
 * message 10 to uiHandler, which rebuilds the view on the handler's thread. The handler then
 * closes the dialog and clears thWork under the same lock, so a new query can start. getDevice and
 * onItemClick track the chosen device by its index, devIdx.
 */
package com.sc.netvision.event.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sc.lib.ScLibs;
import com.sc.lib.ui.MyBoldBigTextView;
import com.sc.lib.ui.MyScrollView;
import com.sc.netvision.compact.playback.devlist.DeviceListItemView;
import com.sc.netvision.lib.datetime.NvDateTimePicker;
import com.sc.netvision.lib.listview.NvListView;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class LocalEventSettingView extends MyScrollView implements
		Runnable, AdapterView.OnItemClickListener {

	private NvDateTimePicker dpDT = null;
	public NvListView lstDev = null;
	private IPDevice[] devs = null;
	private LinearLayout noDevice = null;
	private Context context = null;
	private Thread thWork = null;
	private int devIdx = 0;

	/**
	 * A Handler created with no looper argument binds to the constructing thread's looper, so
	 * updateView runs on that thread and can safely touch views.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// ignore
				case 0:
					break;
				// reget device
				case 10:
					updateView();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} finally {
				Utils.closeBusyDialog();
				// Locking the view itself matches the synchronized doQueryDecive, so the check on
				// thWork and the reset cannot interleave.
				synchronized (LocalEventSettingView.this) {
					thWork = null;
				}
			}
		}// end handleMessage
	};

	public LocalEventSettingView(Context context) {
		super(context);
		this.context = context;
		updateView();
	}

	/**
	 * Removes the old views first so a rebuild does not stack a second picker, and resets the
	 * chosen device to the first entry.
	 */
	private void updateView() {
		removeAllViews();
		devIdx = 0;

		ScrollView scroll = new ScrollView(context);

		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(6, 0, 6, 0);

		// title date time
		MyBoldBigTextView tvDT = new MyBoldBigTextView(context);
		tvDT.setText(R.string.el_txt_set_date_time);
		main.addView(tvDT, Utils.lpFW);

		// datepicker
		dpDT = new NvDateTimePicker(context, R.drawable.date, R.drawable.clock,null);
		main.addView(dpDT, Utils.lpFW);
		scroll.addView(main);
		addView(scroll, Utils.lpFF);
	}// end updateView()

	/**
	 * Returns a detached grey row with a warning icon and a "no device" text; the caller decides
	 * where to add it.
	 */
	private LinearLayout addNoDeviceTitle(Context context) {
		LinearLayout llNoDevice = new LinearLayout(context);
		ImageView imgWarning = new ImageView(context);
		imgWarning.setImageResource(R.drawable.waringbtn);
		llNoDevice.addView(imgWarning);

		MyBoldBigTextView txtNoDev = new MyBoldBigTextView(context);
		txtNoDev.setText(R.string.pb_txt_no_device);
		llNoDevice.addView(txtNoDev);

		llNoDevice.setBackgroundColor(Color.GRAY);
		llNoDevice.setPadding(20, 0, 20, 0);
		llNoDevice.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		return llNoDevice;
	}// end addNoDeviceTitle

	/**
	 * Removes dashes, colons and spaces from the picker text; a value shaped like yyyy-MM-dd HH:mm
	 * becomes yyyyMMddHHmm.
	 */
	public String getDateTime() {
		String date = dpDT.getDateTime();
		String s = ScLibs.strReplace(date, "-", "");
		s = ScLibs.strReplace(s, ":", "");
		s = ScLibs.strReplace(s, " ", "");
		return s;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == lstDev) {
			// Only acts when a different row is tapped: it hides the old row's check, shows the
			// new one, then records the new index.
			if (devIdx != position) {
				((DeviceListItemView) parent.getChildAt(devIdx)).imgCheck
						.setVisibility(INVISIBLE);
				((DeviceListItemView) parent.getChildAt(position)).imgCheck
						.setVisibility(VISIBLE);
				devIdx = position;
			}// end if
		}// end if
	}// end onItemClick

	public IPDevice getDevice() {
		IPDevice dev = null;
		// Returns null when there are no devices or devIdx is outside 0..length-1.
		if (devs != null && devs.length > devIdx && devIdx >= 0) {
			dev = devs[devIdx];
		}
		return dev;
	}

	public synchronized void doQueryDecive() {
		// A second call while a query runs does nothing, so only one worker and one busy dialog
		// exist at a time.
		if (thWork == null) {
			Utils.openBusyDialog(
					getResources().getString(R.string.sys_wait_hint),
					getResources().getString(R.string.sys_load_hint));
			thWork = new Thread(this);
			thWork.start();
		}// end if
	}// end doQueryDecive

	@Override
	public void run() {
		final Message msg = new Message();
		// The message is sent in finally, so the handler always receives it and frees thWork even
		// if setting the code failed.
		try {
			msg.what=10;
		} finally {
			uiHandler.sendMessage(msg);
		}// end try
	}// end run
}// end class LocalEventSettingView
