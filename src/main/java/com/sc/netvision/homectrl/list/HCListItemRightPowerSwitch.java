/*
 * Shows a device's on/off "state" as a toggle button, with a battery icon beside it, and sends the
 * toggled state to the device. initialize lays out the icon and the button, then enables the
 * button and sets its check only when the object is connected and has a known state. A click sets
 * value to ON or OFF, opens a busy dialog and starts run on a new thread. run posts 10 on success
 * or 1 on failure to uiHandler, which flips the button back on failure and always closes the
 * dialog.
 */
package com.sc.netvision.homectrl.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.sc.netvisionpro.bean.HMGOAttribute;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class HCListItemRightPowerSwitch extends HCListItemRightView implements
		View.OnClickListener, Runnable {

	private ToggleButton tbStatus = null;
	private HMGObject hmgObject = null;
	private String beacon = null;
	private IPDevice dev = null;
	/**
	 * Written in onClick on the UI thread and read by run on the worker thread that onClick starts
	 * right after.
	 */
	private String value = null;
	private Context context = null;
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
				case 1:
					// The ToggleButton has already switched before onClick runs, so flipping it
					// again restores the state from before the failed request. what 0, left in
					// place when rfDeviceControl throws, is handled the same way.
					tbStatus.setChecked(!tbStatus.isChecked());
					break;
				case 10:
					break;

				default:
					super.handleMessage(msg);
					break;
				}
			} finally {
				Utils.closeBusyDialog();
			}
		};
	};

	public HCListItemRightPowerSwitch(Context context) {
		super(context);
	}

	public HCListItemRightPowerSwitch(Context context, HMGObject hmgObject,
			String beacon) {
		super(context);
		this.hmgObject = hmgObject;
		this.beacon = beacon;

		initialize(context);
	}

	public HCListItemRightPowerSwitch(Context context, HMGObject hmgObject,
			String beacon, IPDevice dev) {
		super(context);
		this.hmgObject = hmgObject;
		this.beacon = beacon;
		this.dev = dev;

		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		this.setGravity(android.view.Gravity.CENTER_VERTICAL);
		this.setMinimumHeight(Utils.dip2px(context, 50));

		LinearLayout.LayoutParams battery_lpparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		battery_lpparams.gravity = Gravity.CENTER_VERTICAL;
		ImageView battery = new ImageView(context);
		battery.setLayoutParams(battery_lpparams);
		battery.setImageResource(R.drawable.status_offline);
		// It is kept INVISIBLE rather than GONE, so the layout is the same whether or not a
		// battery attribute exists.
		battery.setVisibility(View.INVISIBLE);
		this.addView(battery);

		LinearLayout.LayoutParams tbStatus_lpparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tbStatus_lpparams.setMargins(8, 0, 0, 0);

		tbStatus = new ToggleButton(context);
		tbStatus.setTextOn(context.getResources()
				.getString(R.string.hc_txt_on));
		tbStatus.setTextOff(context.getResources().getString(
				R.string.hc_txt_off));
		tbStatus.setLayoutParams(tbStatus_lpparams);
		tbStatus.setChecked(false);
		this.addView(tbStatus);
		tbStatus.setOnClickListener(this);

		tbStatus.setEnabled(false);
		// With connectivity 0 the loop is skipped, so the button stays disabled and unchecked and
		// the battery icon stays hidden.
		if (hmgObject.getAttributes() != null
				&& hmgObject.getAttributes().size() > 0
				&& hmgObject.getConnectivity() != 0) {
			for (HMGOAttribute attr : hmgObject.getAttributes()) {
				if (attr.getFeature_name().equalsIgnoreCase("state")) {
					if (!attr.getValue().equalsIgnoreCase("unknown")) {
						tbStatus.setEnabled(true);

						// Any known value other than "on", in any case, shows as unchecked, for
						// example "off" or "1".
						if (attr.getValue().equalsIgnoreCase("on")) {
							tbStatus.setChecked(true);
						} else {
							tbStatus.setChecked(false);
						}
					}
				} else if (attr.getFeature_name().equalsIgnoreCase("battery")) {
					battery.setVisibility(View.VISIBLE);
					// "unknown" shows the offline battery icon, "low" the low icon, and any other
					// value the high icon.
					if (attr.getValue().equalsIgnoreCase("unknown")) {
						battery.setImageResource(R.drawable.batteryoffline);
					} else if (attr.getValue().equalsIgnoreCase("low")) {
						battery.setImageResource(R.drawable.batterylow);
					} else {
						battery.setImageResource(R.drawable.batteryhigh);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tbStatus) {
			value = null;
			// isChecked already holds the new state the user asked for, so checked sends "ON" and
			// unchecked sends "OFF".
			if (tbStatus.isChecked()) {
				value = "ON";
			} else {
				value = "OFF";
			}

			Utils.openBusyDialog(getResources().getString(
					R.string.sys_wait_hint), getResources().getString(
					R.string.sys_set_hint), context);
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			String feature_name = "state";
			boolean action;
			// Blocking call that runs on the worker thread started in onClick; without dev (three-
			// argument constructor) the command fails.
			action = dev != null && Utils.rfDeviceControl(dev.getMac(), hmgObject.getFr_id(),
					feature_name, value, context);
			if (!action) {
				msg.what = 1;
			} else {
				msg.what = 10;
			}
		} finally {
			uiHandler.sendMessage(msg);
		}
	}
}
