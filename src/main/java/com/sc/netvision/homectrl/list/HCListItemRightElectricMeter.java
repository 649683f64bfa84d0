/*
 * Builds the right-hand part of a list row for an electric meter: a vertical pair of texts for
 * instant power in W and accumulated energy in kW-h. The views are created hidden, and updateView
 * shows and fills each one for which the device has a matching attribute. The public
 * updateView(HMGObject) swaps in a new device object and reruns the same fill, so a row can be
 * refreshed without rebuilding it.
 */
package com.sc.netvision.homectrl.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sc.lib.ui.MyDefaultTextView;
import com.sc.netvisionpro.bean.HMGOAttribute;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.compact.utils.Utils;

public class HCListItemRightElectricMeter extends HCListItemRightView {
	
	private HMGObject hmgObject = null;
	private String beacon = null;
	private Context context = null;
	
	private MyDefaultTextView meter_instant = null;
	private MyDefaultTextView meter_accumulated = null;
	
	public HCListItemRightElectricMeter(Context context) {
		super(context);
		this.context = context;
	}
	
	public HCListItemRightElectricMeter(Context context, HMGObject hmgObject, String beacon){
		super(context);
		
		this.hmgObject = hmgObject;
		this.beacon = beacon;
		this.context = context;
		
		initialize(context);
	}
	
	private void initialize(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(Utils.dip2px(context, 50));
		
		//For electric meter - read-out
		LinearLayout.LayoutParams lpparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		lpparams.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout llMeterReadout = new LinearLayout(context);
		llMeterReadout.setOrientation(LinearLayout.VERTICAL);
		llMeterReadout.setLayoutParams(lpparams);
		
		meter_instant = new MyDefaultTextView(context);
		meter_accumulated = new MyDefaultTextView(context);
		
		llMeterReadout.addView(meter_instant);
		llMeterReadout.addView(meter_accumulated);
		
		addView(llMeterReadout);
		
		// Hidden rather than gone so the column keeps its space; a text stays hidden if its
		// attribute never appears.
		meter_instant.setVisibility(View.INVISIBLE);
		meter_accumulated.setVisibility(View.INVISIBLE);
		
		updateView();
	}
	
	@Override
	public void updateView(HMGObject hmgObject) {
		// Replaces the stored object before refreshing; a text already made visible stays visible
		// even if the new object lacks that attribute.
		this.hmgObject = hmgObject;
		updateView();
	}
	
	// Updates the current readout of the object
	private void updateView() {
		// A null or empty attribute list returns early and leaves the current texts and visibility
		// as they are.
		if (hmgObject.getAttributes() == null || hmgObject.getAttributes().size() <= 0) {
			return;
		}
		
		for (HMGOAttribute props : hmgObject.getAttributes()) {
			if (props.getFeature_name().equalsIgnoreCase("meter_instant")){
				meter_instant.setVisibility(View.VISIBLE);
				if (!"unknown".equalsIgnoreCase(props.getValue())) {
					String strTmp = props.getValue();
					
					int L = 0;
					boolean zeroString = false;
					try {
						// trim throws on a null value; the catch shows 0.0 W and zeroString stops
						// the parse below.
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
						// Example: "230.5" shows "230.5 W" and "-1" shows "0.0 W", so negative
						// readings are clamped to zero.
						float instVal = Float.parseFloat(strTmp.trim());
						if (instVal >= 0) {
							String instValString = String.valueOf(instVal);
							instValString += " W";
							meter_instant.setText(instValString);
						} else {
							meter_instant.setText("0.0 W");
						}
					}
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
						// Same rules as the instant reading: "12" becomes 12.0 and shows "12.0
						// kW-h", while a null, blank, negative or "unknown" value shows "0.0
						// kW-h".
						float accuVal = Float.parseFloat(strTmp.trim());
						if (accuVal >= 0) {
							String accuValString = String.valueOf(accuVal);
							accuValString += " kW-h";
							meter_accumulated.setText(accuValString);
						} else {
							meter_accumulated.setText("0.0 kW-h");
						}
					}
				} else {
					meter_accumulated.setText("0.0 kW-h");
				}
			}
		}
	}

}
