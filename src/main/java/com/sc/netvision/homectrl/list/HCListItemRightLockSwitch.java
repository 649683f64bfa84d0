/*
 * Builds the right-hand part of a list row for a lock: a battery icon and a toggle whose checked
 * state means open. Construction lays out both and fills them once from the device's "mode" and
 * "battery" attributes. A toggle tap, an accepted code in the code dialog or a retry all go
 * through start, which opens a busy dialog and runs the command on a new worker thread. The result
 * comes back through uiHandler on the constructing thread, which reverts the toggle with a toast
 * on failure, offers a retry when the worker threw and a token exists, and always closes the busy
 * dialog.
 */
package com.sc.netvision.homectrl.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sc.netvisionpro.bean.HMGOAttribute;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class HCListItemRightLockSwitch extends HCListItemRightView implements Runnable, View.OnClickListener, DialogInterface.OnClickListener {
	
	private ToggleButton btn_On_Off = null;
	
	private HMGObject hmgObject = null;
	private String beacon = null;
	private IPDevice dev = null;
	private Context context = null;
	private EditText edtPass = null;
	/**
	 * secDlg and rtyDlg are kept so the shared dialog onClick can tell which dialog a button
	 * belongs to.
	 */
	private AlertDialog secDlg = null;
	private AlertDialog rtyDlg = null;
	/**
	 * Holds the last non-empty code entered in secDlg.
	 */
	private String pass = null;
	private ImageView battery = null;
	private String value;
	
	public HCListItemRightLockSwitch(Context context) {
		super(context);
		this.context = context;
	}
	
	public HCListItemRightLockSwitch(Context context, 
			HMGObject hmgObject, String beacon) {
		super(context);
		this.context = context;
		this.hmgObject = hmgObject;
		this.beacon = beacon;
		initialize(context);
	}
	
	public HCListItemRightLockSwitch(Context context, HMGObject hmgObject, String beacon, IPDevice dev) {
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
		
		LinearLayout.LayoutParams battery_lpparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		battery_lpparams.gravity = Gravity.CENTER_VERTICAL;
		
		battery = new ImageView(context);
		battery.setLayoutParams(battery_lpparams);
		
		battery.setImageResource(R.drawable.status_offline);
		// The battery icon stays invisible until updateView finds a "battery" attribute.
		battery.setVisibility(View.INVISIBLE);
		addView(battery);
		
		LinearLayout.LayoutParams tbStatus_lpparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tbStatus_lpparams.setMargins(8, 0, 0, 0);
		
		btn_On_Off = new ToggleButton(context);
		btn_On_Off.setTextOn(context.getResources().getString(R.string.hc_txt_on));
		btn_On_Off.setTextOff(context.getResources().getString(R.string.hc_txt_off));
		btn_On_Off.setChecked(false);
		btn_On_Off.setLayoutParams(tbStatus_lpparams);
		btn_On_Off.setOnClickListener(this);
		addView(btn_On_Off);
		// The toggle stays disabled until updateView finds a "mode" value other than "unknown".
		btn_On_Off.setEnabled(false);
		
		updateView();
	}
	
	private void updateView() {
		if (hmgObject.getAttributes() == null || hmgObject.getAttributes().size() <= 0) {
			return;
		}
		
		for (HMGOAttribute props : hmgObject.getAttributes()) {
			if(props.getFeature_name().equalsIgnoreCase("mode")) {
				if (!props.getValue().equalsIgnoreCase("unknown")) {
					btn_On_Off.setEnabled(true);
					// Only "open" in any case checks the toggle; any other known value leaves it
					// unchecked.
					if (props.getValue().equalsIgnoreCase("open")) {
						btn_On_Off.setChecked(true);
					} else {
						btn_On_Off.setChecked(false);
					}
				}
			} else if (props.getFeature_name().equalsIgnoreCase("battery")) {
				battery.setVisibility(View.VISIBLE);
				if (props.getValue().equalsIgnoreCase("unknown")) {
					battery.setImageResource(R.drawable.batteryoffline);
					
				} else {
					// Any battery value other than "unknown" or "low" shows the high icon.
					if (props.getValue().equalsIgnoreCase("low")) {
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
		if(v == btn_On_Off){
			// The toggle has already flipped, so checked means the user asked to open: "OPEN",
			// otherwise "CLOSE".
			if(btn_On_Off.isChecked()){
				value = "OPEN";
			} else {
				value = "CLOSE";
			}
			
			start();
		}
	}
	
	@Override
	public void run() {
		// msg.what stays 0 if rfDeviceControl throws; the finally still posts it, which sends
		// uiHandler to the retry branch.
		Message msg = new Message();
		
		try {
			String feature_name = "mode";
			// Uses dev, which only the four-argument constructor sets, so without it the command
			// fails; pass is not sent with the command.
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
	
	private void showDialog(Context context){
		LinearLayout layoutDlg = new LinearLayout(context);
		layoutDlg.setOrientation(LinearLayout.VERTICAL);
		layoutDlg.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams param_dialayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param_dialayout.leftMargin = 20;
		param_dialayout.rightMargin = 20;
		
		edtPass = new EditText(context);
		edtPass.setSingleLine();
		edtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edtPass.setLayoutParams(param_dialayout);
		// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
		edtPass.setKeyListener(new DigitsKeyListener(false, true));
		layoutDlg.addView(edtPass);
		
		// Not cancelable, so it closes only through OK or Cancel, both routed to this class's
		// dialog onClick.
		secDlg = new AlertDialog.Builder(context).setCancelable(false)
		.setIcon(0)
		.setTitle(R.string.sc_txt_sys_code)
		.setView(layoutDlg)
		.setPositiveButton(R.string.sys_btn_ok, this)
		.setNegativeButton(R.string.sys_btn_cancel, this).create();
		
		secDlg.show();
	}
	
	private void showRetryDialog(Context context){
		// Retry reruns start with the stored value; Cancel has no listener and only dismisses.
		rtyDlg = new AlertDialog.Builder(context)
		.setMessage(getResources().getString(R.string.sc_msg_get_fail))
		.setPositiveButton(R.string.sys_btn_rty, this)
		.setNegativeButton(R.string.sys_btn_cancel, null).create();
		rtyDlg.show();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog == rtyDlg && which == DialogInterface.BUTTON_POSITIVE){
			start();
		} else if(dialog == secDlg){
			// The keyboard is hidden on either button, and an empty code only shows a toast
			// without sending a command.
			Utils.hideSoftKeyboard(secDlg.getCurrentFocus());

			if(which == DialogInterface.BUTTON_POSITIVE){
				pass = edtPass.getText().toString();
				if(pass == null || pass.length() <= 0){
					Utils.showToast(getResources().getString(R.string.sc_msg_enter_pass), Toast.LENGTH_SHORT);
				} else {
					start();
				}
			}
		}
	}
	
	/**
	 * Each call opens the busy dialog and starts one worker for the current value; uiHandler
	 * closes the dialog when that worker reports.
	 */
	public void start(){
		Utils.openBusyDialog(getResources().getString(R.string.sys_wait_hint),
				getResources().getString(R.string.sys_set_hint), context);

		new Thread(this).start();
	}
	
	private Handler uiHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// Reached when the worker threw; the retry dialog is offered only while
					// Utils.g_token is set.
					if (Utils.g_token != null) {
						showRetryDialog(context);
					}
					
					break;

				case 1:
					Utils.showToast(getResources().getString(R.string.sys_msg_fail), Toast.LENGTH_SHORT);
					// Flip the toggle back so it shows the state from before the failed tap.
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
