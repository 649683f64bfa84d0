/*
 * Shows power consumption statistics. It reads mode, an HMGObject, a beacon and an IPDevice from
 * the launching intent, builds a PowerConsumpStatsView from them, and makes that view's content
 * the whole screen inside a scroll view.
 */
package com.sc.netvision.compact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.sc.netvision.homectrl.powerconsumpstats.PowerConsumpStatsView;
import com.sc.netvision.lib.TaskIntf;
import com.sc.netvision.lib.scrollview.NbScrollView;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;

public class PowerConsumpStatsActivity extends Activity{
	
	/**
	 * Set only when the view is built, and stays null when the activity finishes early.
	 */
	private TaskIntf task = null;
	String value = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}
	
	
	
	private void init(){
		Intent intent = getIntent();
		// The view is only built when mode is present and not "0"; otherwise the activity finishes.
		value = intent.getStringExtra("mode"); 
		// getSerializableExtra returns null for a missing extra, so absent objects reach the view
		// as null.
		HMGObject hmgObject = (HMGObject) intent
				.getSerializableExtra("hmgObject");
		String beacon = intent.getStringExtra("beacon");
		IPDevice device = (IPDevice) intent
				.getSerializableExtra("device");
		if (null != value && !value.equals("0")) {
			task = new PowerConsumpStatsView(this, hmgObject, beacon, device);
		} else {
			finish();
			return;
		}
		
		LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Wrapping in a scroll view lets statistics taller than the screen be scrolled.
		NbScrollView svMain = new NbScrollView(this);
		svMain.setLayoutParams(LP_WW);
		svMain.addView(task.getView());

		setContentView(svMain);
	}
}
