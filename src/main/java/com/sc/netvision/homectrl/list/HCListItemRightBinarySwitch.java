/*
 * Builds the right-hand part of a list row for a switchable device: a toggle for its on/off state,
 * an optional two-line power readout and an arrow that opens meter statistics. Construction lays
 * out the views and fills them once from the device's attributes. A toggle tap records the wanted
 * value, opens a busy dialog and runs the command on a new worker thread. The worker reports
 * through uiHandler, which runs on the thread that built the view, reverts the toggle on failure
 * and always closes the busy dialog.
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

import com.sc.lib.ui.MyDefaultTextView;
import com.sc.netvisionpro.bean.HMGOAttribute;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.ControlActivity;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class HCListItemRightBinarySwitch extends HCListItemRightView implements Runnable, View.OnClickListener {
	
	/**
	 * Stays disabled until updateView finds a known state attribute, so a device in an unknown
	 * state can't be toggled.
	 */
	private ToggleButton btn_On_Off = null;
	
	private HMGObject hmgObject = null;
	private String beacon = null;
	
	private MyDefaultTextView meter_instant = null;
	private MyDefaultTextView meter_accumulated = null;
	
	private IPDevice dev = null;
	private ImageView imgArrow = null;
	private Context context = null;
	
	/**
	 * Set by updateView when either meter attribute holds a value other than "unknown"; it decides
	 * both whether the arrow is shown and whether an arrow tap opens the statistics dialog.
	 */
	private boolean needMeterReadOut = false;
	
	/**
	 * Command value written by onClick before the worker starts; Thread.start makes this write
	 * visible to run.
	 */
	private String value = null;
	private int action = 0;
	
	public HCListItemRightBinarySwitch(Context context) {
		super(context);
		
		this.context = context;
	}
	
	public HCListItemRightBinarySwitch(Context context, HMGObject hmgObject, String beacon){
		super(context);
		
		this.context = context;
		this.hmgObject = hmgObject;
		this.beacon = beacon;
		
		initialize(context);
	}
	
	public HCListItemRightBinarySwitch(Context context, HMGObject hmgObject, String beacon, IPDevice dev){
		super(context);
		
		this.context = context;
		this.hmgObject = hmgObject;
		this.beacon = beacon;
		this.dev = dev;
		initialize(context);
	}
	
	private void initialize(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(Utils.dip2px(context, 50));
		
		//For electric meter - read-out
		needMeterReadOut = false;
		meter_instant = new MyDefaultTextView(context);
		meter_accumulated = new MyDefaultTextView(context);
		
		LinearLayout.LayoutParams LP_Btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, unlike the minimum height above.
		LP_Btn.setMargins(8, 0, 0, 0);
		
		LinearLayout.LayoutParams lpparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		lpparams.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout llMeterReadout = new LinearLayout(context);
		llMeterReadout.setOrientation(LinearLayout.VERTICAL);
		llMeterReadout.setLayoutParams(lpparams);
		llMeterReadout.addView(meter_instant);
		llMeterReadout.addView(meter_accumulated);
		
		addView(llMeterReadout);
		
		meter_instant.setVisibility(View.INVISIBLE);
		meter_accumulated.setVisibility(View.INVISIBLE);
		
		btn_On_Off = new ToggleButton(context);
		btn_On_Off.setTextOn(context.getResources().getString(R.string.hc_txt_on));
		btn_On_Off.setTextOff(context.getResources().getString(R.string.hc_txt_off));
		btn_On_Off.setChecked(false);
		btn_On_Off.setOnClickListener(this);
		btn_On_Off.setLayoutParams(LP_Btn);
		addView(btn_On_Off);
		btn_On_Off.setEnabled(false);
		
		imgArrow = new ImageView(context);
		imgArrow.setImageResource(R.drawable.arrow);
		// The arrow starts GONE; updateView shows it once a meter reading is present.
		imgArrow.setVisibility(View.GONE);
		imgArrow.setLayoutParams(LP_Btn);
		imgArrow.setOnClickListener(this);
		addView(imgArrow);
		
		updateView();
	}
	
	// Updates the current state and readout of the object
	private void updateView() {
		if (hmgObject.getAttributes() == null || hmgObject.getAttributes().size() <= 0) {
			return;
		}
		
		for (HMGOAttribute props : hmgObject.getAttributes()) {
			if (props.getFeature_name().equalsIgnoreCase("state")) {
				// An "unknown" state leaves the toggle disabled and unchecked as initialize set
				// it; "on" in any case checks it and every other value unchecks it.
				if (!props.getValue().equalsIgnoreCase("unknown")) {
					btn_On_Off.setEnabled(true);
					if (props.getValue().equalsIgnoreCase("on")) {
						btn_On_Off.setChecked(true);
					} else {
						btn_On_Off.setChecked(false);
					}
				}
				
			} else if (props.getFeature_name().equalsIgnoreCase("meter_instant")){
				meter_instant.setVisibility(View.VISIBLE);
				// A null value fails this test and falls into the parsing branch, where trim
				// throws and the catch shows 0.0 W.
				if (!"unknown".equalsIgnoreCase(props.getValue())) {
					String strTmp = props.getValue();
					
					int L = 0;
					boolean zeroString = false;
					try {
						L = strTmp.trim().length();
					} catch (Exception e) {
						zeroString = true;
						String instStr = "0.0";
						instStr += " W";
						meter_instant.setText(instStr);
					}
					
					if (strTmp == null || L == 0 || zeroString) {
						String instStr = "0.0";
						instStr += " W";
						meter_instant.setText(instStr);
					} else {
						// Example: " 1500 " trims and parses to 1500.0 and shows "1500.0 W"; "-3"
						// shows "0.0 W"; String.valueOf switches to exponent form from 10^7,
						// giving e.g. "1.0E7 W".
						float instVal = Float.parseFloat(strTmp.trim());
						if (instVal >= 0) {
							String instValString = String.valueOf(instVal);
							instValString += " W";
							meter_instant.setText(instValString);
						} else {
							meter_instant.setText("0.0 W");
						}
					}
					
					// Even a null or blank reading counts as present for the arrow, since only
					// "unknown" skips this line.
					needMeterReadOut = true;
				} else {
					meter_instant.setText("0.0 W");
				}
			} else if (props.getFeature_name().equalsIgnoreCase("meter_accumulated")) {
				meter_accumulated.setVisibility(View.VISIBLE);
				if (!"unknown".equalsIgnoreCase(props.getValue())) {
					String strTmp = props.getValue();
					
					int L = 0;
					boolean zeroString = false;
					try {
						L = strTmp.trim().length();
					} catch (Exception e) {
						zeroString = true;
						String instStr = "0.0";
						instStr += " kW-h";
						meter_accumulated.setText(instStr);
					}
					
					if (strTmp == null || L == 0 || zeroString) {
						String instStr = "0.0";
						instStr += " kW-h";
						meter_accumulated.setText(instStr);
					} else {
						float accuVal = Float.parseFloat(strTmp.trim());
						if (accuVal >= 0) {
							String accuValString = String.valueOf(accuVal);
							accuValString += " kW-h";
							meter_accumulated.setText(accuValString);
						} else {
							meter_accumulated.setText("0.0 kW-h");
						}
					}
					
					needMeterReadOut = true;
				} else {
					meter_accumulated.setText("0.0 kW-h");
				}
			}
		}
		imgArrow.setVisibility(needMeterReadOut ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// The toggle has already flipped when this runs, so isChecked gives the requested state:
		// checked sends "ON", unchecked "OFF".
		if(v == btn_On_Off){
			if(btn_On_Off.isChecked()){
				value = "ON";
			} else{
				value = "OFF";
			}
			
			// The busy dialog opened here is closed by uiHandler once run reports back.
			Utils.openBusyDialog(getResources().getString(R.string.sys_wait_hint),
					getResources().getString(R.string.sys_set_hint), context);
			
			new Thread(this).start();
			
		} else if(v == imgArrow && needMeterReadOut){
			if (context instanceof ControlActivity) {
				((ControlActivity)context).showElectricMeterStatisticsDialog(hmgObject, this.beacon, this.dev);
			}
		}
	}

	@Override
	public void run() {
		// msg.what stays 0 if rfDeviceControl throws; the finally still posts it so the busy
		// dialog closes, while the exception ends the worker thread.
		Message msg = new Message();
		
		try {	
			String feature_name = "state";
			// Uses dev, which only the four-argument constructor sets; without it the command fails.
			boolean action = dev != null && Utils.rfDeviceControl(dev.getMac(), hmgObject.getFr_id(), feature_name, value, context);
			
			if (action == false) {
				msg.what = 1;
			} else {
				msg.what = 10;
			}
			
		} finally {
			uiHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created during construction, so the no-argument Handler constructor binds it to the
	 * constructing thread's looper and its code runs there, not on the worker.
	 */
	private Handler uiHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 0:
					break;

				case 1:
					// On failure, flip the toggle back so it again matches the device's last known
					// state.
					btn_On_Off.setChecked(!btn_On_Off.isChecked());
					
					break;

				case 10:
					break;

				default:
					super.handleMessage(msg);
				}
				
			} finally {
				Utils.closeBusyDialog();
			}
		}
	};

}
