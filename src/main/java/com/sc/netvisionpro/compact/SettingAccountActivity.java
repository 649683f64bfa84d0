/*
 * Edits the login and connection settings. In server mode the fields are prefilled from the global
 * config, and saving checks them, splits the address into host and path parts, stores the result
 * as the new global config and persists it. In the other mode saving checks that an address was
 * entered before going on. Both paths end in getData(), which opens a busy dialog and runs run()
 * on a worker thread; run() updates the devices and posts code 5, and the handler closes the
 * dialog and finishes the activity.
 */
package com.sc.netvisionpro.compact;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sc.netvision.compact.ConstantDef;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

/**
 * 
 * 类名称：SettingAccountActivity 类描述：配置登录信息界面
 * 
 */
public class SettingAccountActivity extends Activity implements
		View.OnClickListener, Runnable {

	private EditText accountNameText = null;
	private EditText passwordText = null;
	private EditText ipText = null;
	private EditText portText = null;
	private ImageButton save = null;
	private Context context = null;

	/**
	 * Codes 1, 3 and 4 show a toast; codes 3 and 5 also finish the activity. The busy dialog is
	 * closed in finally for every code, and run() here posts only code 5.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
				case 1:// fail
					Utils.showToast(context,
							getResources().getString(R.string.login_fail),
							Toast.LENGTH_SHORT);
					break;

				case 3:// success
					Utils.showToast(
							context,
							getResources().getString(
									R.string.sys_get_dev_success),
							Toast.LENGTH_SHORT);
					finish();
					break;

				case 4:
					Utils.showToast(context,
							getResources()
									.getString(R.string.sys_get_dev_err),
							Toast.LENGTH_SHORT);
					break;

				case 5:// device list get ok
					finish();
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
		setContentView(R.layout.setting_account);

		init();

	}

	private void init() {

		this.context = this;

		// 设置屏幕常亮
		Utils.setScrennBright(this);
		accountNameText = findViewById(R.id.accountName);
		passwordText = findViewById(R.id.password);
		ipText = findViewById(R.id.ip);
		portText = findViewById(R.id.port);
		save = findViewById(R.id.save);
		save.setOnClickListener(this);

		// 配置登录时读取登录信息
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER) {

			if (Utils.g_cfg.rmd_user != null && Utils.g_cfg.rmd_user.length() > 0) {
				accountNameText.setText(Utils.g_cfg.rmd_user);
			}

			if (Utils.g_cfg.rmd_pswd != null && Utils.g_cfg.rmd_pswd.length() > 0) {
				passwordText.setText(Utils.g_cfg.rmd_pswd);
			}

			if (Utils.g_cfg.rmd_all_serv != null && Utils.g_cfg.rmd_all_serv.length() > 0) {
				ipText.setText(Utils.g_cfg.rmd_all_serv);
			}

			// The port field is always filled, with the stored number written as decimal text.
			if (Integer.toString(Utils.g_cfg.rmd_httpport) != null
					&& Integer.toString(Utils.g_cfg.rmd_httpport).length() > 0) {
				portText.setText("" + Utils.g_cfg.rmd_httpport);
			}

		}

	}

	public void LocalSaveData() {

		// The address is trimmed, so input made only of spaces counts as empty and stops here with
		// a toast.
		String host = ipText.getText().toString().trim();
		
		if (host == null || host.length() <= 0) {

			Toast.makeText(
					Utils.g_app,
					getResources().getString(R.string.sys_msg_addr_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String account = accountNameText.getText().toString().trim();
		String pswd = passwordText.getText().toString().trim();
		String cfrm = passwordText.getText().toString().trim();
		if (!pswd.equals(cfrm)) {
			Toast.makeText(
					Utils.g_app,
					getResources().getString(R.string.sys_msg_pswd_cfm_err),
					Toast.LENGTH_SHORT).show();
			return;
		}

		boolean httpsChecked = false;
		int httpport = 80, httpsport = 443, port;
		try {
			// An empty or non-numeric port falls back to 80.
			port = Integer.parseInt(portText.getText().toString().trim());
		} catch (Exception e) {
			port = 80;
		}
		if (httpsChecked) {
			port = httpsport;
			httpsport = Utils.HTTPS_OPEN;
		} else {
			httpsport = Utils.HTTPS_CLOSE;
		}

		getData();

	}

	private void serverSaveData() {

		Config.ConfigInfo cfg = new Config.ConfigInfo();

		// 保存用户信息
		cfg.rmd_user = accountNameText.getText().toString();
		cfg.rmd_pswd = passwordText.getText().toString();
		String cfmP = passwordText.getText().toString();

		// User and password must both be non-empty; otherwise a toast is shown and the stored
		// config is left unchanged.
		if (cfg.rmd_user == null || cfg.rmd_user.length() <= 0
				|| cfg.rmd_pswd == null || cfg.rmd_pswd.length() <= 0) {
			Utils.showToast(
					getResources().getString(R.string.sys_msg_usr_empty),
					Toast.LENGTH_SHORT);
			return;
		}

		if (!cfg.rmd_pswd.equals(cfmP)) {
			Utils.showToast(
					getResources().getString(R.string.sys_msg_pswd_cfm_err),
					Toast.LENGTH_SHORT);
			return;
		}

		/************************************************************/
		// 输入地址按第一个"/"分割为serv和afterserv

		String ip = ipText.getText().toString().trim();
		cfg.rmd_all_serv = ip;

		// Only index > 0 splits at the first slash. For example, "host/cam/" gives serv "host" and
		// after_serv "/cam", with one trailing slash removed. A leading slash or no slash keeps
		// the whole text as serv with an empty path.
		int index = ip.indexOf("/");
		if (index > 0) {
			String before = ip.substring(0, index);
			String after = ip.substring(index, ip.length());
			// 去除最后的/
			String sub = after.substring(after.length() - 1, after.length());
			if (sub.equals("/")) {
				after = after.substring(0, after.length() - 1);

			}

			cfg.rmd_serv = before;
			cfg.rmd_after_serv = after;

		} else {

			cfg.rmd_serv = ip;
			cfg.rmd_after_serv = "";

		}

		/************************************************************/
		boolean httpsChecked = false;
		int httpport = 80, httpsport = 443, port;
		try {
			// An empty or non-numeric port falls back to 80, as in the local path.
			httpport = Integer.parseInt(portText.getText().toString().trim());
		} catch (Exception e) {

			httpport = 80;
		}

		port = httpport;
		cfg.rmd_streamtype = "MJPEG";

		// Only the HTTPS branch swaps port to the fixed 443; otherwise port is the entered HTTP
		// port and the status is closed.
		if (httpsChecked) {
			port = httpsport;
			cfg.rmd_httpsStauts = Utils.HTTPS_OPEN;
		} else {
			cfg.rmd_httpsStauts = Utils.HTTPS_CLOSE;
		}

		cfg.rmd_port = port;
		cfg.rmd_httpport = httpport;
		cfg.rmd_httpsport = httpsport;

		// 全局变量初始化
		Utils.g_user = cfg.rmd_user;
		Utils.g_pswd = cfg.rmd_pswd;

		// 全局配置变量
		Utils.g_cfg = cfg;

		// 写入全局变量
		Config.save(Utils.g_cfg);

		// get hdg and hd
		getData();
	}

	@Override
	public void onClick(View v) {

		// save 按钮 登录server端
		if (v == save) {

			// MainActivity.opMode is read at click time, so a mode change made in the settings
			// screen applies to the next save.
			if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER) {
				// 服务器模式
				serverSaveData();
			}

			else {
				// 本地模式
				LocalSaveData();
			}

		}

	}

	// 登录server
	private void getData() {

		Utils.openBusyDialog(getResources()
				.getString(R.string.sys_wait_hint), getResources()
				.getString(R.string.sys_load_hint), this);

		// The worker always posts exactly one message, which closes the busy dialog opened above.
		new Thread(this).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}

		else {
		}
	}

	@Override
	public void run() {

		// 登录server，更新设备列表
		Message msg = new Message();
		// 设备更新机制
		Utils.setDevice(this);

		// Code 5 is sent whatever setDevice did, so the screen closes after every update attempt.
		msg.what = 5;// 退出登录界面
		uiHandler.sendMessage(msg);

	}

}
