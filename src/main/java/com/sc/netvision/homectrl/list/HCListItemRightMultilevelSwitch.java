/*
 * Shows a device's multilevel "state" as a seek bar and sends the position where the user releases
 * it to the device. initialize builds the bar disabled, and updateView scales and enables it only
 * when a state attribute with a known value exists. Releasing the bar opens a busy dialog and
 * starts run on a new thread, which posts 10 on success or 1 on failure to uiHandler. curValue
 * holds the last position the device accepted and is written from both the UI thread and the
 * worker thread.
 */
package com.sc.netvision.homectrl.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.sc.netvisionpro.bean.HMGOAttribute;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class HCListItemRightMultilevelSwitch extends HCListItemRightView implements Runnable,SeekBar.OnSeekBarChangeListener{

	private HMGObject hmgObject = null;
	private String beacon = null;
	private SeekBar sbStatus = null;
	private int curValue = 0;
	private IPDevice dev = null;
	private Context ctx = null;
	/**
	 * Every reply, success or failure, closes the busy dialog that onStopTrackingTouch opened; a
	 * failure puts the bar back to the last accepted value.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 1:
					sbStatus.setProgress(curValue);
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

	public HCListItemRightMultilevelSwitch(Context context) {
		super(context);
	}
	
	public HCListItemRightMultilevelSwitch(Context context, HMGObject hmgObject, String beacon) {
		super(context);
		this.hmgObject = hmgObject;
		this.beacon = beacon;
		
		initialize(context);
	}
	
	public HCListItemRightMultilevelSwitch(Context context, HMGObject hmgObject, String beacon, IPDevice dev) {
		super(context);
		this.hmgObject = hmgObject;
		this.beacon = beacon;
		this.dev = dev;
		
		initialize(context);
	}
	
	private void initialize(Context context) {
		ctx = context;
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setMinimumHeight(Utils.dip2px(context, 50));
		
		LinearLayout.LayoutParams LP_seekBar = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LP_seekBar.gravity = Gravity.CENTER_VERTICAL;
		LP_seekBar.setMargins(5, 2, 5, 2);
		
		sbStatus = new SeekBar(context);
		sbStatus.setProgress(0);
		sbStatus.setOnSeekBarChangeListener(this);
		sbStatus.setLayoutParams(LP_seekBar);
		this.addView(sbStatus);
		
		sbStatus.setEnabled(false);
		
		updateView();
	}
	
	private void updateView() {
		if(hmgObject.getAttributes()!=null&&hmgObject.getAttributes().size()>0){
			for(HMGOAttribute attr : hmgObject.getAttributes()){
				if(attr.getFeature_name().equalsIgnoreCase("state")&&!attr.getValue().equalsIgnoreCase("unknown")){
					sbStatus.setEnabled(true);
					
					// Only the first comma-separated entry of the allowed values is read, as a
					// "low-high" range; for "0-99" max is 99 - 0 = 99.
					String value = attr.getAllow_value().split(",")[0];
					// If the range does not parse, max stays 0 and the bar has a single position.
					int max = 0;
					try {
						max = Integer.parseInt(value.split("-")[1])
								- Integer.parseInt(value.split("-")[0]);
					} catch (Exception e) {
					}
					try {
						sbStatus.setMax(max);
						// A state value that is not an integer, such as "on", shows as 0.
						try {
							curValue = Integer.parseInt(attr.getValue());
						} catch (Exception e) {
							curValue = 0;
						}
						// This fires onProgressChanged with fromUser false, which stores the same
						// value in curValue again.
						sbStatus.setProgress(curValue);
						sbStatus.setOnSeekBarChangeListener(this);
						
						// Stops at the first state attribute with a known value, so later ones are
						// ignored.
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			String feature_name = "state";
			boolean action;
			// Runs off the UI thread and sends the released position; curValue keeps the last value
			// the device accepted until this succeeds.
			action = dev != null && Utils.rfDeviceControl(dev.getMac(), hmgObject.getFr_id(), feature_name, sbStatus.getProgress()+"", ctx);
			if (!action) {
				// uiHandler puts the bar back to curValue on the UI thread.
				msg.what = 1;
			}else{
				curValue = sbStatus.getProgress();
				msg.what = 10;
			}
		} finally {
			// If rfDeviceControl throws, msg.what stays 0, the handler's default branch runs and
			// the dialog still closes, but the bar is not moved back.
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void onProgressChanged(SeekBar v, int progress,
			boolean fromUser) {
		if(v==sbStatus && !fromUser){
			// Tracks programmatic changes from setProgress only; a user's move is kept in the bar
			// until the device accepts it.
			curValue = v.getProgress();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only a finished drag sends a command, so the positions passed through while dragging are
		// never sent.
		if(seekBar==sbStatus){
			Utils.openBusyDialog(getResources().getString(R.string.sys_wait_hint), getResources().getString(R.string.sys_set_hint), ctx);
			new Thread(this).start();
		}
	}
}
