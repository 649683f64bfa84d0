/*
 * Builds the right-hand part of a list row for a read-only sensor: a status text and a battery
 * icon side by side, filled once from the device's attribute list by the constructor that takes a
 * device, while the one-argument constructor leaves the row empty.
 */
package com.sc.netvision.homectrl.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sc.lib.ui.MyDefaultTextView;
import com.sc.netvisionpro.bean.HMGOAttribute;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.compactii.R;

public class HCListItemRightBinarySensor extends HCListItemRightView {
	
	public HCListItemRightBinarySensor(Context context) {
		super(context);
	}
	
	public HCListItemRightBinarySensor(Context context, HMGObject device){
		super(context);
		
		initialize(context, device);
	}
	
	private void initialize(Context context, HMGObject device){
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		
		MyDefaultTextView txtStatus = new MyDefaultTextView(context);
		addView(txtStatus);
		
		ImageView battery = new ImageView(context);
		battery.setImageResource(R.drawable.status_offline);
		battery.setPadding(8, 0, 4, 0);
		addView(battery);
		
		// Both views are added first and then hidden, so they keep their place in the row; each
		// becomes visible only when a matching attribute appears, and a null or empty attribute
		// list leaves both hidden.
		txtStatus.setVisibility(View.INVISIBLE);
		battery.setVisibility(View.INVISIBLE);
		
		if (device.getAttributes() == null || device.getAttributes().size() <= 0) {
			return;
		}
		
		for (HMGOAttribute props : device.getAttributes()) {
			if(props.getFeature_name().equalsIgnoreCase("state")){
				txtStatus.setVisibility(View.VISIBLE);
				if (props.getValue().equalsIgnoreCase("unknown")) {
					txtStatus.setText(R.string.hc_txt_unknown);
					
				} else {
					// Devices of type HMG_TYPE_DWS get their own strings; for example, a state of
					// "ON" on such a device shows hc_txt_dwson, and any value other than "on" or
					// "unknown" counts as off.
					if (device.getRf_type() == HMGObject.HMG_TYPE_DWS ) {
						if (props.getValue().equalsIgnoreCase("on")) {
							txtStatus.setText(R.string.hc_txt_dwson);
							
						} else {
							txtStatus.setText(R.string.hc_txt_dwsoff);
						}
						
					} else {
						if (props.getValue().equalsIgnoreCase("on")) {
							txtStatus.setText(R.string.hc_txt_on);
							
						} else {
							txtStatus.setText(R.string.hc_txt_off);
						}
					}
				}
				
			} else if(props.getFeature_name().equalsIgnoreCase("battery")){
				battery.setVisibility(View.VISIBLE);
				if(props.getValue().equalsIgnoreCase("unknown")) {
					battery.setImageResource(R.drawable.batteryoffline);
					
				} else {
					// Any battery value other than "unknown" or "low" (case-insensitive) shows the
					// high icon.
					if (props.getValue().equalsIgnoreCase("low")) {
						battery.setImageResource(R.drawable.batterylow);
						
					} else {
						battery.setImageResource(R.drawable.batteryhigh);
					}
				}
			}
		}
	}

}
