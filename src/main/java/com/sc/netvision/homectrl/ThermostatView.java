/*
 * Shows one thermostat's state in a vertical stack of status icons, temperature labels, a setpoint
 * seek bar and mode and fan buttons, and sends the user's choices to the device. A click or a
 * released seek bar stores a command code in action, opens a busy dialog and starts a worker
 * thread running run. The worker sends the command through Utils, re-reads the device into
 * hmgObject and posts a result code to uiHandler. On success the handler calls updateData, which
 * writes the sent value into hmgObject's attributes, then calls updateView and passes hmgObject to
 * the listener. On the UI thread, updateView rebuilds sts from hmgObject and sets every widget
 * from sts.
 */
package com.sc.netvision.homectrl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sc.lib.ScLibs;
import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvision.homectrl.list.HomectrlListener;
import com.sc.netvision.homectrl.list.ThermostatStatus;
import com.sc.netvision.xml.ThermoViewItems;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.HmgDevice;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

/**
 * The view is its own click, seek bar and Runnable target, so the action field carries the chosen
 * command from the UI thread to the worker and back to updateData.
 */
public class ThermostatView extends MyLinearLayout implements Runnable,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Degrees per seek bar step, used both ways: progress 10 over a minimum of 60 gives 60 + 10 *
	 * 0.5 = 65.0, and a 60 to 80 range gives a max of (80 - 60) / 0.5 = 40 steps.
	 */
	private static final float SCALE = 0.5f;
	private Context ctx = null;
	private HomectrlListener HCL = null;
	private HMGObject hmgObject = null;
	private String beacon = null;
	private IPDevice dev = null;
	/**
	 * Refilled from hmgObject on each updateView and read by run, onProgressChanged and updateData
	 * to choose the heat or cool range and setpoint.
	 */
	private ThermostatStatus sts = new ThermostatStatus();

	private Button btnCooler = null;
	private Button btnHeater = null;
	private Button btnOFF = null;
	private Button btnFan = null; // fan mode
	private Button btnFanAuto = null;
	private Button btnFanON = null;
	private SeekBar sbTemp = null;
	private TextView txtSetTemp = null;
	private TextView txtCurTemp = null;

	private ImageView imgFan = null;
	private TextView txtFan = null;
	private ImageView imgCooler = null;
	private TextView txtCooler = null;
	private ImageView imgHeater = null;
	private TextView txtHeater = null;

	private static final int MARGIN = 5;

	// 1 cool, 2 heat, 3 off, 4 fan auto, 5 fan on, 6 set temperature, 7 fan mode
	private int action = 0;

	/**
	 * dev must not be null, since its beacon is read here; the widgets exist and show hmgObject's
	 * state once this returns.
	 */
	public ThermostatView(Context ctx, HMGObject hmgObject, IPDevice dev,
			HomectrlListener l) {
		super(ctx);
		this.hmgObject = hmgObject;
		this.HCL = l;
		this.dev = dev;
		this.beacon = dev.getBeacon();
		initialize(ctx);
	}

	private void initialize(Context ctx) {
		this.ctx = ctx;
		LinearLayout.LayoutParams LP_Main = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LP_Main.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
		LinearLayout.LayoutParams LP_LL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same LP_LL instance is given to several child layouts, so a change to it affects all
		// of them.
		LP_LL.setMargins(0, MARGIN, 0, MARGIN);

		setLayoutParams(LP_Main);
		setOrientation(LinearLayout.VERTICAL);

		LinearLayout llStatus = new LinearLayout(ctx);
		llStatus.setLayoutParams(LP_LL);
		llStatus.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llTargetTmpLabel = new LinearLayout(ctx); // 設定溫度標題
		llTargetTmpLabel.setLayoutParams(LP_LL);
		llTargetTmpLabel.setOrientation(LinearLayout.HORIZONTAL);
		llTargetTmpLabel.setGravity(Gravity.CENTER);

		TextView txtTargetTemp = new TextView(ctx);
		txtTargetTemp.setTextColor(Color.WHITE);
		txtTargetTemp.setTextSize(12);
		txtTargetTemp.setText(R.string.hc_txt_target_temperature);

		// The two blank TextViews follow the label in a centred row, which places the label left
		// of centre.
		TextView txtTargetTempSpace1 = new TextView(ctx);
		txtTargetTempSpace1.setTextColor(Color.WHITE);
		txtTargetTempSpace1.setTextSize(12);
		txtTargetTempSpace1.setText("                       ");

		TextView txtTargetTempSpace2 = new TextView(ctx);
		txtTargetTempSpace2.setTextColor(Color.WHITE);
		txtTargetTempSpace2.setTextSize(12);
		txtTargetTempSpace2.setText("                       ");

		llTargetTmpLabel.addView(txtTargetTemp);
		llTargetTmpLabel.addView(txtTargetTempSpace1);
		llTargetTmpLabel.addView(txtTargetTempSpace2);

		LinearLayout llSetTmp = new LinearLayout(ctx);
		llSetTmp.setLayoutParams(LP_LL);
		llSetTmp.setGravity(Gravity.CENTER);

		txtSetTemp = new TextView(ctx);
		txtSetTemp.setTextColor(Color.WHITE);
		txtSetTemp.setTextSize(20);
		llSetTmp.addView(txtSetTemp);

		LinearLayout llCurrentTmpLabel = new LinearLayout(ctx); // 目前溫度標題
		llCurrentTmpLabel.setLayoutParams(LP_LL);
		llCurrentTmpLabel.setOrientation(LinearLayout.HORIZONTAL);
		llCurrentTmpLabel.setGravity(Gravity.CENTER);

		TextView txtCurrentTemp = new TextView(ctx);
		txtCurrentTemp.setTextColor(Color.WHITE);
		txtCurrentTemp.setTextSize(12);
		txtCurrentTemp.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		txtCurrentTemp.setText(R.string.hc_txt_current_temperature);

		TextView txtCurrentTempSpace1 = new TextView(ctx);
		txtCurrentTempSpace1.setTextColor(Color.WHITE);
		txtCurrentTempSpace1.setTextSize(12);
		txtCurrentTempSpace1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		txtCurrentTempSpace1.setText("                       ");

		TextView txtCurrentTempSpace2 = new TextView(ctx);
		txtCurrentTempSpace2.setTextColor(Color.WHITE);
		txtCurrentTempSpace2.setTextSize(12);
		txtCurrentTempSpace2.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		txtCurrentTempSpace2.setText("                       ");

		llCurrentTmpLabel.addView(txtCurrentTemp);
		llCurrentTmpLabel.addView(txtCurrentTempSpace1);
		llCurrentTmpLabel.addView(txtCurrentTempSpace2);

		LinearLayout llCurTmp = new LinearLayout(ctx); // 目前溫度
		llCurTmp.setLayoutParams(LP_LL);
		llCurTmp.setGravity(Gravity.CENTER);

		txtCurTemp = new TextView(ctx);
		txtCurTemp.setTextSize(30);
		txtCurTemp.setTextColor(Color.WHITE);
		txtCurTemp.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		llCurTmp.addView(txtCurTemp);

		LinearLayout llIcon = new LinearLayout(ctx);
		llIcon.setLayoutParams(LP_LL);
		llIcon.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout llCoolerIndicator = new LinearLayout(ctx);
		llCoolerIndicator.setGravity(Gravity.CENTER);
		llCoolerIndicator.setOrientation(LinearLayout.HORIZONTAL);

		imgCooler = new ImageView(ctx);
		imgCooler.setImageResource(R.drawable.snow);

		txtCooler = new TextView(ctx);
		txtCooler.setTextSize(14);
		txtCooler.setTextColor(Color.WHITE);
		txtCooler.setGravity(Gravity.BOTTOM);

		llCoolerIndicator.addView(imgCooler);
		llCoolerIndicator.addView(txtCooler);

		LinearLayout llHeaterIndicator = new LinearLayout(ctx);
		llHeaterIndicator.setGravity(Gravity.CENTER);
		llHeaterIndicator.setOrientation(LinearLayout.HORIZONTAL);

		imgHeater = new ImageView(ctx);
		imgHeater.setImageResource(R.drawable.sun);

		txtHeater = new TextView(ctx);
		txtHeater.setTextSize(14);
		txtHeater.setTextColor(Color.WHITE);
		txtHeater.setGravity(Gravity.BOTTOM);

		llHeaterIndicator.addView(imgHeater);
		llHeaterIndicator.addView(txtHeater);

		LinearLayout llFanIndicator = new LinearLayout(ctx);
		llFanIndicator.setGravity(Gravity.CENTER);
		llFanIndicator.setOrientation(LinearLayout.HORIZONTAL);

		imgFan = new ImageView(ctx);
		imgFan.setImageResource(R.drawable.fan);

		txtFan = new TextView(ctx);
		txtFan.setTextSize(14);
		txtFan.setTextColor(Color.WHITE);
		txtFan.setGravity(Gravity.BOTTOM);

		llFanIndicator.addView(imgFan);
		llFanIndicator.addView(txtFan);

		// Weight 1 on each indicator splits the icon row into three equal parts.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		llIcon.addView(llCoolerIndicator, lp);
		llIcon.addView(llHeaterIndicator, lp);
		llIcon.addView(llFanIndicator, lp);

		llStatus.addView(llIcon);
		llStatus.addView(llCurrentTmpLabel);
		llStatus.addView(llCurTmp);
		llStatus.addView(llTargetTmpLabel);
		llStatus.addView(llSetTmp);
		addView(llStatus);

		RelativeLayout rlTemp = new RelativeLayout(ctx);
		ImageView imgLeft = new ImageView(ctx);
		imgLeft.setImageResource(R.drawable.temperature_min);
		ImageView imgRight = new ImageView(ctx);
		imgRight.setImageResource(R.drawable.temperature_max);
		// The ids let the seek bar's RelativeLayout rules below refer to the two icons.
		imgLeft.setId(1);
		imgRight.setId(2);

		RelativeLayout.LayoutParams rlIconLeft = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rlIconLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlIconLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		rlTemp.addView(imgLeft, rlIconLeft);
		RelativeLayout.LayoutParams rlIconRight = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rlIconRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlIconRight.addRule(RelativeLayout.CENTER_VERTICAL);
		rlTemp.addView(imgRight, rlIconRight);

		RelativeLayout.LayoutParams rlCenter = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Placed between the two icons, the seek bar stretches across the space they leave.
		rlCenter.addRule(RelativeLayout.LEFT_OF, imgRight.getId());
		rlCenter.addRule(RelativeLayout.RIGHT_OF, imgLeft.getId());
		rlCenter.addRule(RelativeLayout.CENTER_VERTICAL);
		rlCenter.setMargins(5, 0, 5, 0);
		sbTemp = new SeekBar(ctx);
		sbTemp.setOnSeekBarChangeListener(this);
		rlTemp.addView(sbTemp, rlCenter);

		addView(rlTemp);

		// Weight 1 makes the buttons in each row share its width equally.
		LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

		LinearLayout llMode = new LinearLayout(ctx);
		llMode.setLayoutParams(LP_LL);
		llMode.setOrientation(LinearLayout.HORIZONTAL);
		btnCooler = new Button(ctx);
		btnCooler.setText(R.string.hc_btn_cooler);
		btnCooler.setOnClickListener(this);
		btnHeater = new Button(ctx);
		btnHeater.setText(R.string.hc_btn_heater);
		btnHeater.setOnClickListener(this);
		btnOFF = new Button(ctx);
		btnOFF.setText(R.string.hc_btn_off);
		btnOFF.setOnClickListener(this);
		btnFan = new Button(ctx);
		btnFan.setText(R.string.hc_btn_fan);
		btnFan.setOnClickListener(this);
		llMode.addView(btnOFF, lpBtn);
		llMode.addView(btnCooler, lpBtn);
		llMode.addView(btnHeater, lpBtn);
		llMode.addView(btnFan, lpBtn);
		addView(llMode);

		LinearLayout llFan = new LinearLayout(ctx);
		llFan.setLayoutParams(LP_LL);
		llFan.setOrientation(LinearLayout.HORIZONTAL);
		btnFanAuto = new Button(ctx);
		btnFanAuto.setText(R.string.hc_btn_fan_auto);
		btnFanAuto.setOnClickListener(this);
		btnFanON = new Button(ctx);
		btnFanON.setText(R.string.hc_btn_fan_on);
		btnFanON.setOnClickListener(this);
		llFan.addView(btnFanAuto, lpBtn);
		llFan.addView(btnFanON, lpBtn);
		addView(llFan);

		// Must run last, because updateView writes to every widget created above.
		updateView();
	}

	/**
	 * new Handler() binds to the Looper of the thread that builds this view, so handleMessage runs
	 * there even though run posts from a worker.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0: // error
					// Only a failed setpoint change redraws, which moves the seek bar and label
					// back to the stored value; a failed mode or fan command changes nothing on
					// screen.
					if (6 == action) {
						updateView();
					}
					break;
				case 1: // not execute
					if (6 == action) {
						updateView();
					}
					break;
				// Code 10 means the device accepted the command, so the sent value is applied
				// locally.
				case 10: // normal
					updateData();
					break;

				default:
					super.handleMessage(msg);
					break;
				}
			} finally {
				// Closes the busy dialog opened by onClick or onStopTrackingTouch, whatever the
				// result code, including unknown codes.
				Utils.closeBusyDialog();
			}
		}
	};

	/**
	 * Runs on the worker thread, maps action to a feature name and value, sends them to the device
	 * and reports 0 (nothing to send), 1 (refused) or 10 (accepted) to uiHandler.
	 */
	@Override
	public void run() {
		Message msg = new Message();
		String strAction = null;
		String feature_name = null;
		try {

			switch (action) {
			case 1: // cool mode
				feature_name = "mode";
				strAction = "cool";
				break;
			case 2: // heat mode
				feature_name = "mode";
				strAction = "heat";
				break;
			case 3: // off
				feature_name = "mode";
				strAction = "off";
				break;
			case 4: // fan auto
				feature_name = "fan";
				strAction = "auto";
				break;
			case 5: // fan on
				feature_name = "fan";
				strAction = "on";
				break;
			case 6: // set temperature
				// A setpoint is sent only in heat or cool mode; in any other mode both strings
				// stay null and the result is code 0.
				if (sts.mode.equalsIgnoreCase("heat")) { // heat
															// mode
					feature_name = "heat_set_t";
					strAction = ScLibs.getStrN(sts.heatRgeMin + sbTemp.getProgress()
							* SCALE, 1);
				} else if (sts.mode.equalsIgnoreCase("cool")) { // cool
																// mode
					feature_name = "cool_set_t";
					strAction = ScLibs.getStrN(sts.coolRgeMin + sbTemp.getProgress()
							* SCALE, 1);
				}
				break;
			case 7: // fan mode
				feature_name = "mode";
				strAction = "fan";
				break;
			}

			// Setting msg.what before return matters because the finally block still posts msg.
			if (strAction == null || feature_name == null) {
				msg.what = 0;
				return;
			}

			// send command to remote device
			boolean accepted = Utils.rfDeviceControl(
					dev.getMac(), hmgObject.getFr_id(), feature_name,
					strAction, ctx);
			// A refused command stops here, so hmgObject is not re-read.
			if (!accepted) {
				msg.what = 1;
				return;
			}

			// query associated item value
			ScLibs.Out("ThermostatView: query associated item value...begin +\n");
			// Re-reads the device and replaces hmgObject only when parsing succeeds; a null
			// response or parse result keeps the old object.
			HmgDevice hmgd = Utils.getRFDevice(dev, ctx);
			if (null != hmgd) {
				HMGObject hmgobj = ThermoViewItems.parse(hmgd, hmgObject.getFr_id());
				// parse result
				if (null != hmgobj) {
					hmgObject = hmgobj;
				} else {
					ScLibs.Out("ThermostatView: query parsing result is null...\n");
				}
			} else {
				ScLibs.Out("ThermostatView: query response null...\n");
			}
			ScLibs.Out("ThermostatView: query associated item value...end -\n");

			// Reached even when the re-read failed, since the command itself was accepted.
			msg.what = 10;

		} finally {
			// Posts exactly one message per run, even on an exception, so the busy dialog is
			// always closed.
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Each of the six buttons maps to its command code before the worker starts.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnCooler) {
			action = 1;
		} else if (v == btnHeater) {
			action = 2;
		} else if (v == btnOFF) {
			action = 3;
		} else if (v == btnFanAuto) {
			action = 4;
		} else if (v == btnFanON) {
			action = 5;
		} else if (v == btnFan) {
			action = 7;
		}

		// The dialog opened here is closed only by uiHandler after the worker posts its result.
		Utils.openBusyDialog(getResources().getString(
				R.string.sys_wait_hint), getResources().getString(
				R.string.sys_set_hint), ctx);
		new Thread(this).start();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only updates the label and sends nothing. The formula must stay the same as the ones in
		// run and updateData, or the label will disagree with the value that is sent. Modes other
		// than heat, and no mode at all, use the cool range.
		if (seekBar == sbTemp) {
			float temp;
			if ("heat".equalsIgnoreCase(sts.mode)) { // heat
														// mode
				temp = sts.heatRgeMin + sbTemp.getProgress() * SCALE;
			} else if ("cool".equalsIgnoreCase(sts.mode)) { // cool
															// mode
				temp = sts.coolRgeMin + sbTemp.getProgress() * SCALE;
			} else {
				temp = sts.coolRgeMin + sbTemp.getProgress() * SCALE;
			}
			// The label shows the result of transTemp with a Celsius sign and the raw value to one
			// decimal with a Fahrenheit sign.
			txtSetTemp.setText(ThermostatStatus.transTemp(temp, false) + "\u2103"
					+ " / " + ScLibs.getStrN(temp, 1) + "\u00B0F");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Releasing the seek bar is what sends a setpoint; dragging only updates the label.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == sbTemp) {
			action = 6;
		}
		Utils.openBusyDialog(getResources().getString(
				R.string.sys_wait_hint), getResources().getString(
				R.string.sys_set_hint), ctx);
		new Thread(this).start();
	}

	/**
	 * Runs on the UI thread after code 10 and stores the value just sent into hmgObject, so the
	 * screen and the listener see it without waiting for the device.
	 */
	private void updateData() {
		String attrId = null;
		String attrValue = null;

		switch (action) {
		case 1: // cool mode
			attrId = "mode";
			attrValue = "cool";
			break;
		case 2: // heat mode
			attrId = "mode";
			attrValue = "heat";
			break;
		case 3: // off
			attrId = "mode";
			attrValue = "off";
			break;
		case 4: // fan auto
			attrId = "fan";
			attrValue = "auto";
			break;
		case 5: // fan on
			attrId = "fan";
			attrValue = "on";
			break;
		// The stored setpoint is rebuilt from the current seek bar position with the same range
		// and SCALE that run used to send it.
		case 6: // set temperature
			if (sts.mode.equalsIgnoreCase("heat")) { // heat mode
				sts.setHeatTemp = sts.heatRgeMin + sbTemp.getProgress() * SCALE;
				attrId = "heat_set_t";
				attrValue = Float.toString(sts.setHeatTemp);
			} else if (sts.mode.equalsIgnoreCase("cool")) { // cool
															// mode
				sts.setCoolTemp = sts.coolRgeMin + sbTemp.getProgress() * SCALE;
				attrId = "cool_set_t";
				attrValue = Float.toString(sts.setCoolTemp);
			}
			break;
		case 7: // fan mode
			attrId = "mode";
			attrValue = "fan";
			break;
		}

		// update
		if (attrId != null && attrValue != null && hmgObject != null
				&& hmgObject.attributes != null && HCL != null) {
			// Every attribute whose feature name matches, ignoring case, gets the value, so
			// duplicates are all updated.
			for (int k = 0; k < hmgObject.getAttributes().size(); k++) {
				if (hmgObject.getAttributes().get(k).getFeature_name()
						.equalsIgnoreCase(attrId)) {
					hmgObject.getAttributes().get(k).setValue(attrValue);
				}
			}

			updateView();
			// The listener receives hmgObject only after the view has been redrawn from it.
			HCL.setData(hmgObject);
		}
	}

	/**
	 * Applies hmgObject to every widget, first refreshing sts, so it must run on the UI thread.
	 */
	private void updateView() {
		ThermostatStatus.parse(hmgObject, sts);

		// Shows the cool setpoint by default; the heat branch below replaces it, and the fan and
		// off branches replace it with a not-available text.
		txtSetTemp.setText(ThermostatStatus.transTemp(sts.setCoolTemp, false)
				+ "\u2103" + " / " + ScLibs.getStrN(sts.setCoolTemp, 1)
				+ "\u00B0F");
		txtCurTemp.setText(ThermostatStatus.transTemp(sts.curTemp, false)
				+ "\u2103" + " / " + ScLibs.getStrN(sts.curTemp, 1)
				+ "\u00B0F");

		// mode
		imgHeater.setVisibility(View.VISIBLE);
		imgCooler.setVisibility(View.VISIBLE);
		imgFan.setVisibility(View.VISIBLE);

		// With no mode, the seek bar is reset and disabled and the fan buttons are off, so no
		// setpoint or fan command can be started.
		if (sts.mode == null) {
			txtCooler.setText(R.string.hc_txt_off);
			txtHeater.setText(R.string.hc_txt_off);
			txtFan.setText(R.string.hc_txt_fan_off);

			// setMax comes before setProgress because the seek bar clamps progress to the current
			// max.
			sbTemp.setMax((int) ((sts.coolRgeMax - sts.coolRgeMin) / SCALE));
			sbTemp.setProgress(0);
			sbTemp.setEnabled(false);

			btnFanAuto.setEnabled(false);
			btnFanON.setEnabled(false);
		} else if (sts.mode.equalsIgnoreCase("cool")) {
			txtCooler.setText(R.string.hc_txt_on);
			txtHeater.setText(R.string.hc_txt_off);
			txtFan.setText(R.string.hc_txt_fan_off);
			if (sts.fan != null) {
				txtFan.setText(sts.fan.toUpperCase());
			}

			sbTemp.setMax((int) ((sts.coolRgeMax - sts.coolRgeMin) / SCALE));
			// Truncates toward zero: a setpoint of 72 over a minimum of 60 gives (72 - 60) / 0.5 =
			// 24 steps.
			sbTemp.setProgress((int) ((sts.setCoolTemp - sts.coolRgeMin) / SCALE));
			sbTemp.setEnabled(true);

			btnFanAuto.setEnabled(true);
			btnFanON.setEnabled(true);

		} else if (sts.mode.equalsIgnoreCase("heat")) {
			txtCooler.setText(R.string.hc_txt_off);
			txtHeater.setText(R.string.hc_txt_on);
			txtFan.setText(R.string.hc_txt_fan_off);

			// In heat mode the label must show the heat setpoint rather than the cool one written
			// above.
			txtSetTemp.setText(ThermostatStatus.transTemp(sts.setHeatTemp, false)
					+ "\u2103" + " / " + ScLibs.getStrN(sts.setHeatTemp, 1)
					+ "\u00B0F");
			if (sts.fan != null) {
				txtFan.setText(sts.fan.toUpperCase());
			}

			// Heat mode uses its own range, so the same progress can mean a different temperature
			// than in cool mode.
			sbTemp.setMax((int) ((sts.heatRgeMax - sts.heatRgeMin) / SCALE));
			sbTemp.setProgress((int) ((sts.setHeatTemp - sts.heatRgeMin) / SCALE));
			sbTemp.setEnabled(true);

			btnFanAuto.setEnabled(true);
			btnFanON.setEnabled(true);
		} else if (sts.mode.equalsIgnoreCase("fan")) {
			txtCooler.setText(R.string.hc_txt_off);
			txtHeater.setText(R.string.hc_txt_off);
			txtFan.setText(R.string.hc_txt_fan_on);

			sbTemp.setMax((int) ((sts.coolRgeMax - sts.coolRgeMin) / SCALE));
			sbTemp.setProgress(0);
			sbTemp.setEnabled(false);
			// Set after setProgress, because a changed progress makes the seek bar call
			// onProgressChanged, which would replace this text with a temperature.
			txtSetTemp.setText(R.string.hc_txt_target_temperature_na);

			btnFanAuto.setEnabled(false);
			btnFanON.setEnabled(false);
		} else if (sts.mode.equalsIgnoreCase("off")) {
			txtCooler.setText(R.string.hc_txt_off);
			txtHeater.setText(R.string.hc_txt_off);
			txtFan.setText(R.string.hc_txt_fan_off);

			sbTemp.setMax((int) ((sts.coolRgeMax - sts.coolRgeMin) / SCALE));
			sbTemp.setProgress(0);
			sbTemp.setEnabled(false);
			// A mode string matching none of these branches leaves the icons' texts, seek bar and
			// fan buttons as they were.
			txtSetTemp.setText(R.string.hc_txt_target_temperature_na);

			btnFanAuto.setEnabled(false);
			btnFanON.setEnabled(false);
		}

	}
}
