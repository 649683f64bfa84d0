/*
 * Drives a settings screen that switches the app between server and local run modes and lets the
 * user set a four-digit PIN. A mode change saves the choice, opens a busy dialog and starts a new
 * thread running this view's run(), which posts the device-setup result back to uiHandler as a
 * toast. PIN setup chains two PinCodeDialogs. Background threads poll each dialog until it closes,
 * then post message 6 to show the confirmation dialog or 7 to save the code, and a mismatch posts
 * 6 again. The pass and confrimPass fields are shared between those threads and the UI thread.
 */
package com.sc.netvisionpro.compact.security;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvision.compact.ConstantDef;
import com.sc.netvisionpro.compact.HomeSecurityActivity;
import com.sc.netvisionpro.compact.MainActivity;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.PinCodeDialog;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class SettingView extends MyLinearLayout implements Runnable,View.OnClickListener{

	private PinCodeDialog secDlg = null;					//输入振码的Dialog
	private PinCodeDialog confirmSecDlg = null;				//再次输入振码的Dialog
	private String pass = "";								//输入的密码
	private String confrimPass = "";						//再次输入的密码
	private RadioGroup radiogroup = null;					//raido按钮组
	private RadioButton radioServer = null;					//Server
	private RadioButton radioLocal = null;					//Local
	private ImageButton back = null;
	private ImageButton accountSetting1 = null;				//账户设置按钮1
	private Button accountSetting2 = null;					//账户设置按钮2
	private ImageButton pincode1 = null;					//点击震码设置按钮1
	private Button pincode2 = null;							//点击震码设置按钮2
	private Context context = null;							//得到窗体的Context
	private LayoutInflater layoutInflater = null;			//声明加载布局控件
	
	/**
	 * Created when the view is constructed, so it handles messages on that thread's looper,
	 * normally the UI thread. Codes 4 and 5 come from run() and codes 6 and 7 from the PIN
	 * threads. The finally block closes the busy dialog after every message, including messages
	 * that never opened one.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					break;
				case 1:
					Utils.showToast(context, R.string.sys_msg_not_conn, Toast.LENGTH_SHORT);
					break;
				case 2:
					Utils.showToast(context, R.string.login_msg_invalid_nop, Toast.LENGTH_SHORT);
					break;
				case 3:
					Utils.showToast(context, R.string.login_msg_invalid_ser, Toast.LENGTH_SHORT);
					break;
				case 4:
					Toast.makeText(context, getResources().getString(R.string.sys_get_dev_success), Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(context, getResources().getString(R.string.sys_get_dev_err), Toast.LENGTH_LONG).show();
					break;
				case 6:
					// Reached after the first entry and again after each mismatch, so the user
					// retries until the codes match or the dialog is cancelled.
					confrimDialog();
					break;
				case 7:
					// Sent only after confrimPass has been compared equal to pass.
					Config.writePincodeInfo(confrimPass);
					break;
				default:
					super.handleMessage(msg);
				}
			}finally{
				Utils.closeBusyDialog();
			}
		}
	};
	
	/**
	 * The context must be a HomeSecurityActivity, because the account setting and back actions
	 * cast it to that type.
	 */
	public SettingView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init(){
		LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.setting, null);
		addView(view, LP_FF);
	
		radiogroup = view.findViewById(R.id.radiogroup1);
		radioServer = view.findViewById(R.id.radiobuttonServer);
		radioLocal = view.findViewById(R.id.radiobuttonLocal);
		
		// Runs before the change listener is attached, so checking the button for the saved mode
		// neither writes the config nor starts a device update.
		updateData();
		
		/**
		 * 点击RadioButton
		 */
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioServer.getId()) {
					MainActivity.opMode = ConstantDef.OP_APP_RUN_MODE_SERVER;
				} else {
					MainActivity.opMode = ConstantDef.OP_APP_RUN_MODE_LOCAL;
				}
				// Saves the new MainActivity.opMode before changeMode starts the background device
				// update.
				Config.writeAppRunningMode();
				changeMode();
			}
		});
		
		back = view.findViewById(R.id.backButton);
		accountSetting1 = view.findViewById(R.id.accountSetting);
		accountSetting2 = view.findViewById(R.id.accountSetting2);
		pincode1 = view.findViewById(R.id.pincodeSetting);
		pincode2 = view.findViewById(R.id.pincodeSetting2);
		
		/**
		 * 设置监听
		 */
		accountSetting1.setOnClickListener(this);
    	accountSetting2.setOnClickListener(this);
    	pincode1.setOnClickListener(this);
    	pincode2.setOnClickListener(this);
    	back.setOnClickListener(this);
    	
    	
    	Utils.setScrennBright(context);//设置屏幕背光
	}
	
	/**
	 * 更新视图数据
	 */
	private void updateData(){
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER) {
			radioServer.setChecked(true);
		} else {
			radioLocal.setChecked(true);
		}
	}
	
	/**
	 * 进入账户设置界面
	 */
	public void accountSetting() {		
		((HomeSecurityActivity)context).accountSetting();
	}
	
	/**
	 * 进入密码设置界面
	 */
	public void pincodeSetting() {
		getDialog();
	}
	
	private void changeMode() {
		// The busy dialog stays up until run() posts 4 or 5 and the handler's finally block closes
		// it.
		Utils.openBusyDialog(getResources().getString(R.string.sys_wait_hint), getResources().getString(R.string.sys_load_hint), context);
		new Thread(this).start();
	}
	
	/**
	 * 输入密码的Dialog
	 */
	private void getDialog()
	{
		// Type 0 makes the dialog accept any four digits without comparing them, and true shows
		// its cancel control.
		secDlg = new PinCodeDialog(context, R.style.mydialog, 0, true, getResources().getString(R.string.sys_enter_pin_code));
		secDlg.show();
		// Polls every 10 ms on its own thread because show() returns at once. getIndex stays 0
		// until the user confirms (1) or cancels (2), and on cancel nothing is posted.
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				boolean go = true;
				while(go)
				{
					if (secDlg.getIndex() != 0) {
						go = false;
					}				
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(secDlg.getIndex() == 1)
				{
					// Written on this worker thread and later compared against by the confirmation
					// thread.
					pass=secDlg.getPass();//得到password
					msg.what = 6;
					uiHandler.sendMessage(msg);			//提交给handler
				}
			}
		}).start();
	}
	
	/**
	 * 再次输入确认密码的Dialog
	 */
	private void confrimDialog()
	{
		confirmSecDlg= new PinCodeDialog(context, R.style.mydialog, 0, true, getResources().getString(R.string.sys_enter_pin_code_confirm));
		confirmSecDlg.show();
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				boolean go = true;
				while(go)
				{
					if (confirmSecDlg.getIndex() != 0) {
						go = false;
					}				
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(confirmSecDlg.getIndex() == 1)
				{
					confrimPass=confirmSecDlg.getPass();//得到password
					// Example: a first entry of 1234 and a confirmation of 1243 differ, so 6
					// reopens the confirmation prompt. Entering 1234 twice posts 7, and the
					// handler saves 1234.
					if(pass.equals(confrimPass))
					{
						msg.what = 7;
					}
					else
					{
						msg.what = 6;
					}
					uiHandler.sendMessage(msg);		//提交给handler
				}
			}
		}).start();
	}
	
	public void run() {
		Message msg = new Message();
		// Utils.setDevice runs off the UI thread. Its boolean becomes 4 (success toast) or 5
		// (error toast), and either message also closes the busy dialog.
		msg.what = Utils.setDevice(context) ? 4 : 5;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// Each action has an image button and a text button, and both buttons of a pair route to
		// the same method.
		if(v == accountSetting1 || v == accountSetting2)
		{
			accountSetting();
		}
		else if(v == pincode1 || v == pincode2)
		{
			pincodeSetting();
		}
		else if(v == back)
		{
			((HomeSecurityActivity)context).settingToMain();
		}
	}

}
