/*
 * Shows open, stop and close buttons for a window covering and sends the chosen command to the
 * device as its "state". initialize builds the three buttons disabled. updateView enables them
 * when a state attribute with a known value exists, records that state in value, and then marks
 * the matching button pressed. A click sets value and calls start, which opens a busy dialog and
 * runs run on a new thread; run posts 10 on success or 1 on failure to uiHandler. value is shared
 * between the UI thread and the worker thread.
 */
package com.sc.netvision.homectrl.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sc.netvisionpro.bean.HMGOAttribute;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class HCListItemRightWinCoveringSwitch extends HCListItemRightView implements Runnable,View.OnClickListener{

	private ImageButton btnUp = null,btnDown = null,btnStop = null;
	private HMGObject hmgObject = null;
	private String beacon = null;
	private IPDevice dev = null;
	private Context context = null;
	private LinearLayout ll = null;
	private String value = null;
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
				case 0:
				case 10:
					break;
				case 1:
					// On failure only a toast is shown, and the pressed button is left as it was.
					Utils.showToast(getResources().getString(R.string.sys_msg_fail), Toast.LENGTH_SHORT);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} finally {
				Utils.closeBusyDialog();
				// Only a successful command moves the pressed mark to the button for the sent
				// value. what 0, left in place if rfDeviceControl throws, just closes the dialog.
				if(msg.what==10){
					setButtonState();
				}
			}
		};
	};
	
	/**
	 * Sets only context and builds no buttons, so this instance shows nothing.
	 */
	public HCListItemRightWinCoveringSwitch(Context context) {
		super(context);
		this.context = context;
	}
	
	public HCListItemRightWinCoveringSwitch(Context context,
			HMGObject hmgObject, String beacon) {
		super(context);
		this.context = context;
		this.hmgObject = hmgObject;
		this.beacon = beacon;

		initialize(context);
	}
	
	public HCListItemRightWinCoveringSwitch(Context context,
			HMGObject hmgObject, String beacon, IPDevice dev) {
		super(context);
		this.context = context;
		this.hmgObject = hmgObject;
		this.beacon = beacon;
		this.dev = dev;

		initialize(context);
	}

	private void initialize(Context context) {
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams LP_Btn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LP_Btn.setMargins(8, 0, 0, 0);
		LP_Btn.gravity = Gravity.CENTER_VERTICAL;
		
		ll = new LinearLayout(context);
		ll.setLayoutParams(LP_Btn);
		
		btnUp = new ImageButton(context);
		btnUp.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_style_control_up));
		btnUp.setOnClickListener(this);
		ll.addView(btnUp);
		
		btnStop = new ImageButton(context);
		btnStop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_style_control_stop));
		btnStop.setOnClickListener(this);
		ll.addView(btnStop);
		
		btnDown = new ImageButton(context);
		btnDown.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_style_control_down));
		btnDown.setOnClickListener(this);
		ll.addView(btnDown);
		
		this.addView(ll);
		
		btnUp.setEnabled(false);
		btnStop.setEnabled(false);
		btnDown.setEnabled(false);
		
		this.setMinimumHeight(Utils.dip2px(context, 50));
		
		updateView();
	}
	
	private void updateView() {
		// The loop does not break, so the last state attribute with a known value decides value.
		if(hmgObject.getAttributes()!=null&&hmgObject.getAttributes().size()>0){
			for(HMGOAttribute attr : hmgObject.getAttributes()){
				if(attr.getFeature_name().equalsIgnoreCase("state")&&!attr.getValue().equalsIgnoreCase("unknown")){
					btnUp.setEnabled(true);
					btnStop.setEnabled(true);
					btnDown.setEnabled(true);
					
					if(attr.getValue().equalsIgnoreCase("OPEN")){
						value = "OPEN";
					}else if(attr.getValue().equalsIgnoreCase("CLOSE")){
						value = "CLOSE";
					}else{
						// Any known value other than OPEN or CLOSE, in any case, counts as STOP.
						value = "STOP";
					}
				}
			}
		}
		
		// Runs even when no known state was found; value is then null and the stop button is shown
		// pressed.
		setButtonState();
	}

	@Override
	public void onClick(View v) {
		if(v==btnUp){
			value = "OPEN";
			start();
		}
		if(v==btnDown){
			value = "CLOSE";
			start();
		}
		if(v==btnStop){
			value = "STOP";
			start();
		}
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			String feature_name = "state";
			boolean action;
			// With a null dev, as from the three-argument constructor, no command is sent and the
			// failure toast follows.
			action = dev != null && Utils.rfDeviceControl(dev.getMac(), hmgObject.getFr_id(), feature_name, value, context);
			if (!action) {
				msg.what = 1;
			}else{
				msg.what = 10;
			}
		} finally {
			uiHandler.sendMessage(msg);
		}
	}
	
	public void start() {
		Utils.openBusyDialog(getResources().getString(R.string.sys_wait_hint), getResources().getString(R.string.sys_set_hint), context);
		new Thread(this).start();
	}
	
	private void setButtonState(){
		// endsWith, not equals, picks the button. Every value this class sets is exactly OPEN,
		// CLOSE or STOP, and anything else, including null, presses stop.
		if(value!=null&&value.endsWith("OPEN")){
			btnUp.setPressed(true);
			btnDown.setPressed(false);
			btnStop.setPressed(false);
		}else if(value!=null&&value.endsWith("CLOSE")){
			btnUp.setPressed(false);
			btnDown.setPressed(true);
			btnStop.setPressed(false);
		}else{
			btnUp.setPressed(false);
			btnDown.setPressed(false);
			btnStop.setPressed(true);
		}
	}
}
