/*
 * Shows a thermostat's current temperature, mode and fan setting as text, followed by an arrow
 * image. initialize builds a temperature column, a vertical column for mode and fan, and the
 * arrow, then fills them through the private updateView. The public updateView swaps in a new
 * object and redraws, so the same row is refreshed without rebuilding its views. The same sts
 * instance is reused for every parse.
 */
package com.sc.netvision.homectrl.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sc.lib.ui.MyDefaultTextView;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

/**
 * Read-only row showing current temperature, mode and fan, followed by an arrow.
 */
public class HCListItemRightThermostat extends HCListItemRightView{
	
	private HMGObject hmgObject = null;
	private String beacon = null;
	private ThermostatStatus sts = new ThermostatStatus();
	private MyDefaultTextView txtMode = null;
	private MyDefaultTextView txtFan = null;
	private MyDefaultTextView txtCurTemp = null;
	
	public HCListItemRightThermostat(Context context) {
		super(context);
	}
	
	public HCListItemRightThermostat(Context context,
			HMGObject hmgObject, String beacon) {
		super(context);
		this.hmgObject = hmgObject;
		this.beacon = beacon;

		initialize(context);
	}
	
	private void initialize(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setMinimumHeight(Utils.dip2px(context, 50));
		
		LinearLayout.LayoutParams lpparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpparams.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout llCurTemp = new LinearLayout(context);
		llCurTemp.setLayoutParams(lpparams);
		txtCurTemp = new MyDefaultTextView(context);
		llCurTemp.addView(txtCurTemp);
		
		LinearLayout llModeFan = new LinearLayout(context);
		llModeFan.setOrientation(LinearLayout.VERTICAL);
		llModeFan.setLayoutParams(lpparams);
		
		txtMode = new MyDefaultTextView(context);
		txtFan = new MyDefaultTextView(context);
		
		llModeFan.addView(txtMode);
		llModeFan.addView(txtFan);
		
		ImageView imgArrow = new ImageView(context);
		imgArrow.setImageResource(R.drawable.arrow);
		
		this.addView(llCurTemp);
		this.addView(llModeFan);
		this.addView(imgArrow);
		
		updateView();
	}
	
	@Override
	public void updateView(HMGObject hmgObject) {
		this.hmgObject = hmgObject;
		updateView();
	}
	
	private void updateView() {
		// Hands hmgObject and the reused sts to ThermostatStatus.parse; all text below is built
		// only from sts after this call.
		ThermostatStatus.parse(hmgObject, sts);
		
		// transTemp is called with false, and the Celsius sign is always appended to its result.
		txtCurTemp.setText(ThermostatStatus.transTemp(sts.curTemp, false) + "℃");
		// A null mode shows off on both lines. Mode "fan" shows the fan as on whatever sts.fan
		// holds, and any other mode shows sts.fan in upper case, or fan off when it is null. For
		// example, mode "cool" with fan "auto" shows COOL and AUTO.
		if(sts.mode==null){
			txtMode.setText(R.string.hc_btn_off);
			txtFan.setText(R.string.hc_txt_fan_off);
		}else{
			txtMode.setText(sts.mode.toUpperCase());
			if(sts.mode.equalsIgnoreCase("off")){
				txtFan.setText(R.string.hc_txt_fan_off);
			}else if(sts.mode.equalsIgnoreCase("fan")){
				txtFan.setText(R.string.hc_txt_fan_on);
			}else{
				if(sts.fan!=null){
					txtFan.setText(sts.fan.toUpperCase());
				}else{
					txtFan.setText(R.string.hc_txt_fan_off);
				}
			}
		}
	}

}
