/*
 * Lets the user switch between server and local operation, open the account screen and set a PIN.
 * Changing the radio selection writes the new mode to MainActivity.opMode, persists it and runs a
 * device update on a worker thread behind a busy dialog; the worker posts code 5 and the handler
 * closes the dialog. A second thread watches the PIN dialog by polling its index until it leaves
 * 0, and it saves the entered PIN when the index is 1.
 */
package com.sc.netvisionpro.compact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sc.netvision.compact.ConstantDef;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.PinCodeDialog;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

/**
 * 
 * 
 * 类名称：SettingActivity 类描述：配置界面，主要包括Server模式和本地模式，密码保护编辑
 * 
 */
public class SettingActivity extends Activity implements Runnable {

	/**
	 * Held as a field so the polling thread in getDialog() can read it; each call replaces it with
	 * a new dialog.
	 */
	private PinCodeDialog secDlg = null;

	// 服务器和本地模式切换模块
	private RadioGroup radiogroup = null;
	private RadioButton radioServer = null;
	private RadioButton radioLocal = null;
	private Context context = null;

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
				case 1:// fail
					Utils.showToast(
							context,
							getResources().getString(R.string.login_fail),
							Toast.LENGTH_SHORT);
					break;

				case 3:// success
					Utils.showToast(context,
							getResources().getString(R.string.sys_get_dev_success),
							Toast.LENGTH_SHORT);
					break;

				case 4:// error
					Utils.showToast(context,
							getResources().getString(R.string.sys_get_dev_err),
							Toast.LENGTH_SHORT);
					break;

				case 5:
					break;
					
				case 0:
				default:
					super.handleMessage(msg);
					break;
				}

			} finally {
				Utils.closeBusyDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		this.context = this;
		init();
	}

	private void init() {

		// 设置屏幕常亮
		Utils.setScrennBright(this);

		radiogroup = findViewById(R.id.radiogroup1);
		radioServer = findViewById(R.id.radiobuttonServer);
		radioLocal = findViewById(R.id.radiobuttonLocal);

		// 根据当前模式初始化选中项
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER) {
			radioServer.setChecked(true);

		} else {
			radioLocal.setChecked(true);

		}

		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						
						// Any checked id other than the server button's counts as local mode.
						if (checkedId == radioServer.getId()) {
							MainActivity.opMode = ConstantDef.OP_APP_RUN_MODE_SERVER;

						} else {
							MainActivity.opMode = ConstantDef.OP_APP_RUN_MODE_LOCAL;
						}

						// 操作模式写入，供下次启动使用
						Config.writeAppRunningMode();
						// The mode is persisted before the update starts, so the stored mode does
						// not depend on how the update turns out.
						changeMode();
					}
				});

		/**********************************************/
		// 设置屏幕常亮
		Utils.setScrennBright(this);

	}

	public void accountSetting(View view) {

		Intent intent = new Intent();
		intent.setClass(this, SettingAccountActivity.class);
		startActivity(intent);

	}

	public void pincodeSetting(View view) {

		getDialog();

	}

	private void changeMode() {

		Utils.openBusyDialog(getResources().getString(
				R.string.sys_wait_hint), getResources().getString(
				R.string.sys_load_hint), this);

		new Thread(this).start();

	}

	private void getDialog() {

		secDlg = new PinCodeDialog(SettingActivity.this, R.style.mydialog, 0,
				true, getResources().getString(R.string.sys_enter_pin_code));
		secDlg.show();

		// 等待对话框关闭，确认时保存新的pin码
		new Thread(new Runnable() {
			@Override
			public void run() {

				boolean go = true;
				// Polls every 10 ms while the index is 0, which means the dialog has not been
				// closed; the loop ends only when the dialog sets a non-zero index.
				while (go) {
					if (secDlg.getIndex() != 0)
						go = false;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Only index 1 saves the PIN; any other non-zero index leaves the stored PIN
				// unchanged.
				if (secDlg.getIndex() == 1) {
					Config.writePincodeInfo(secDlg.getPass());
				}
			}
		}).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
		}

		else { // 竖屏 1
		}

	}

	@Override
	public void run() {

		// 更新设备列表
		Message msg = new Message();
		// 设备更新机制
		Utils.setDevice(this);

		// Code 5 has no toast of its own; it is sent so that the handler's finally closes the busy
		// dialog.
		msg.what = 5;
		uiHandler.sendMessage(msg);

	}

}
