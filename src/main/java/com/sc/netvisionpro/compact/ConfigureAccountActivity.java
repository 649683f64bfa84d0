/*
 * Edits the remote server account (user, password, address, port, HTTPS flag, stream type) and the
 * app PIN toggle, stores them through Config, then logs in on a background thread. In server mode,
 * init() fills the fields from the shared Utils.g_cfg. serverSaveData() checks the input, builds a
 * new ConfigInfo, replaces Utils.g_cfg and calls getData(), which opens a busy dialog and starts
 * run() on this Runnable. run() posts code 3 or 1 to uiHandler, which then opens MainActivity or
 * shows a toast. The PIN toggle opens PinCodeDialog instances; worker threads poll them and report
 * back to the same handler with codes 7, 8 and 9.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sc.netvision.compact.ConstantDef;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.PinCodeDialog;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class ConfigureAccountActivity extends Activity implements
		View.OnClickListener, Runnable {
	private PinCodeDialog secDlg = null;
	private PinCodeDialog confirmSecDlg = null;
	/**
	 * pass is set by the first PIN watcher thread, and the confirm watcher compares confrimPass
	 * against it, so both fields are written off the UI thread.
	 */
	private String pass = "";
	private String confrimPass = "";
	private TextView accountTitleText = null;
	private EditText accountNameText = null;
	private EditText passwordText = null;
	private EditText ipText = null;
	private EditText portText = null;
	private ImageButton save = null;
	private ImageButton back = null;
	private Context context = null;
	// advance setting
	private LinearLayout advancedSetting = null;
	private TextView showAdvancedSetting = null;
	private ArrayAdapter streamTypeAdapter = null;
	/**
	 * Tracks whether the advanced panel is visible; onClick flips it together with the panel's
	 * visibility and the link text.
	 */
	private boolean isShowing = false;
	private ToggleButton isHTTPS = null;
	private Spinner streamType = null;
	private ToggleButton pincodeSetting = null;

	/**
	 * Every message closes the busy dialog in the finally block, even codes that do nothing else,
	 * so the login result from run() ends the wait opened by getData(). Codes 7, 8 and 9 come from
	 * the PIN dialog watcher threads.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 5:
					finish();
					break;
				// Code 3 means the login succeeded; finishing after startActivity keeps this
				// screen from reappearing on back.
				case 3:
					Intent intent = new Intent();
					intent.setClass(ConfigureAccountActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					Utils.showToast(
							context,
							context.getResources().getString(
									R.string.login_fail), Toast.LENGTH_SHORT);
					break;
				case 4:
					Utils.showToast(
							context,
							context.getResources().getString(
									R.string.sys_get_dev_err), Toast.LENGTH_SHORT);
					break;
				case 7:
					confrimDialog();
					break;
				case 8:
					// Runs on the UI thread after a watcher thread has already set confrimPass.
					Config.writePincodeInfo(confrimPass);
					break;
				case 9:
					// Code 9 means the dialog was cancelled; the ToggleButton has already changed
					// state on the click, so flipping it restores the previous state.
					pincodeSetting.setChecked(pincodeSetting.isChecked() ? false
							: true);
					break;
				case 0:

					break;
				default:
					super.handleMessage(msg);
				}

			} finally {
				Utils.closeBusyDialog();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account);
		// init() looks up views in setting_account, so it must run after setContentView.
		init();
	}

	private void init() {
		context = this;
		Utils.setScrennBright(this);
		accountTitleText = findViewById(R.id.accountTitleText);
		accountTitleText.setText(context.getResources().getString(
				R.string.sys_configure_account));
		accountNameText = findViewById(R.id.accountName);
		passwordText = findViewById(R.id.password);
		ipText = findViewById(R.id.ip);

		portText = findViewById(R.id.port);
		advancedSetting = findViewById(R.id.advanced_setting);
		advancedSetting.setVisibility(View.GONE);
		showAdvancedSetting = findViewById(R.id.show_advanced_setting);
		showAdvancedSetting.setOnClickListener(this);

		isHTTPS = findViewById(R.id.is_https);
		streamType = findViewById(R.id.stream_type);
		String[] strType = { "MJPEG" };
		streamTypeAdapter = new ArrayAdapter(context,
				android.R.layout.simple_spinner_item, strType);
		streamTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		streamType.setAdapter(streamTypeAdapter);
		streamType.setPrompt(getResources().getString(R.string.cfg_txt_type));

		// The spinner holds only "MJPEG", so any select other than 0 is past the end of the list.
		// A stored stream type of "Motion JPEG" or "MJPEG-4" also gives 0.
		int select = 0;
		// Utils.g_cfg and its rmd_streamtype must be non-null here, or equals throws.
		String streamTypeStr = Utils.g_cfg.rmd_streamtype;
		if (streamTypeStr.equals("Motion JPEG")) {
			select = 0;
		} else if (streamTypeStr.equals("MJPEG-4")) {
			select = 0;
		} else {
			select = 0;
		}
		if (Utils.g_cfg.rmd_httpsStauts == Utils.HTTPS_OPEN) {
			isHTTPS.setChecked(true);
		} else {
			isHTTPS.setChecked(false);
		}
		streamType.setSelection(select);

		pincodeSetting = findViewById(R.id.pincodeSetting);
		pincodeSetting.setChecked(Config.readAppPinChangeable());
		pincodeSetting.setOnClickListener(this);
		save = findViewById(R.id.save);
		back = findViewById(R.id.backButton);
		back.setVisibility(View.GONE);
		save.setOnClickListener(this);
		// Fields are prefilled only in server run mode; in any other mode they start empty.
		if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER) {
			if (Utils.g_cfg.rmd_user != null
					&& Utils.g_cfg.rmd_user.length() > 0) {
				accountNameText.setText(Utils.g_cfg.rmd_user);
			}
			if (Utils.g_cfg.rmd_pswd != null
					&& Utils.g_cfg.rmd_pswd.length() > 0) {
				passwordText.setText(Utils.g_cfg.rmd_pswd);
			}
			if (Utils.g_cfg.rmd_all_serv != null
					&& Utils.g_cfg.rmd_all_serv.length() > 0) {
				ipText.setText(Utils.g_cfg.rmd_all_serv);
			}
			// Integer.toString never yields null or an empty string, so the port field is always
			// filled; a stored 0 shows as "0".
			if (Integer.toString(Utils.g_cfg.rmd_httpport) != null
					&& Integer.toString(Utils.g_cfg.rmd_httpport).length() > 0) {
				portText.setText(Integer.toString(Utils.g_cfg.rmd_httpport));
			}
		}
	}

	/**
	 * Rejects an empty address with a toast, then calls getData(); the login in run() uses the
	 * values already in Utils.g_cfg, not the ones read here.
	 */
	public void LocalSaveData() {
		String port = "";
		// trim() does not return null, so in practice only the empty check can fire.
		String host = ipText.getText().toString().trim();
		if (host == null || host.length() <= 0) {
			Toast.makeText(Utils.g_app,
					getResources().getString(R.string.sys_msg_addr_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String usr = accountNameText.getText().toString().trim();
		String pswd = passwordText.getText().toString().trim();
		String confirm_pswd = passwordText.getText().toString().trim();
		int status;
		if (!pswd.equals(confirm_pswd)) {
			Toast.makeText(Utils.g_app,
					getResources().getString(R.string.sys_msg_pswd_cfm_err),
					Toast.LENGTH_SHORT).show();
			return;
		} else {

			int p = 0;
			boolean https = false;
			try {
				// A non-numeric port leaves p at 0 and https false, which gives HTTPS_CLOSE and
				// "80".
				p = Integer.parseInt(portText.getText().toString().trim());
			} catch (Exception ev) {
				https = false;
			}

			if (https) {
				status = Utils.HTTPS_OPEN;
				port = "443";
			} else {
				status = Utils.HTTPS_CLOSE;
				port = "80";
			}
			getData();
		}
	}

	/**
	 * Any failed check shows one toast and returns before anything is stored. When all checks
	 * pass, the global config, the stored config and the PIN flag are updated, and only then does
	 * the login start.
	 */
	private void serverSaveData() {
		Config.ConfigInfo cfg = new Config.ConfigInfo();
		String user = accountNameText.getText().toString();
		cfg.rmd_user = user;
		String pswd = passwordText.getText().toString();
		cfg.rmd_pswd = pswd;
		String confirmPswd = passwordText.getText().toString();
		if (cfg.rmd_user == null || cfg.rmd_user.length() <= 0) {
			Utils.showToast(
					getResources().getString(R.string.sys_msg_usr_empty), Toast.LENGTH_SHORT);
			return;
		}
		if (cfg.rmd_pswd == null || cfg.rmd_pswd.length() <= 0) {
			Utils.showToast(getResources()
					.getString(R.string.sys_msg_usr_empty), Toast.LENGTH_SHORT);
			return;
		}
		if (!cfg.rmd_pswd.equals(confirmPswd)) {
			Utils.showToast(
					getResources().getString(R.string.sys_msg_pswd_cfm_err), Toast.LENGTH_SHORT);
			return;
		} else {
			String all_serv = ipText.getText().toString().trim();
			cfg.rmd_all_serv = all_serv;
			int index = 0;
			int httpsport = 443;
			int httpport = 80;
			// Splits host and path at the first slash. For "cam1/live/", index is 4, serv is
			// "cam1" and after_serv "/live/", trimmed to "/live". For "cam1/", after_serv becomes
			// "". An index of -1 (no slash) or 0 (leading slash) keeps the whole text as the host.
			index = all_serv.indexOf("/");
			if (index > 0) {
				String serv = all_serv.substring(0, index);
				String after_serv = all_serv.substring(index, all_serv.length());
				String endChar = after_serv.substring(after_serv.length() - 1,
						after_serv.length());
				if (endChar.equals("/")) {
					after_serv = after_serv.substring(0,
							after_serv.length() - 1);
				}
				cfg.rmd_serv = serv;
				cfg.rmd_after_serv = after_serv;
			} else {
				cfg.rmd_serv = all_serv;
				cfg.rmd_after_serv = "";
			}
			int status;
			int p = 0;
			// The HTTPS toggle picks the port actually used; the typed port is still kept in
			// rmd_httpport.
			boolean https = isHTTPS.isChecked();
			try {
				// A non-numeric entry keeps the default 80. Entering "8080" with HTTPS on gives
				// rmd_port 443 and rmd_httpport 8080.
				httpport = Integer.parseInt(portText.getText().toString().trim());
			} catch (Exception ev) {
				// keep the default port when the input is not a number
			}
			// The spinner has one entry, so this stores "MJPEG".
			cfg.rmd_streamtype = streamType.getSelectedItem().toString();
			if (https) {
				status = Utils.HTTPS_OPEN;
				p = httpsport;
			} else {
				status = Utils.HTTPS_CLOSE;
				p = httpport;
			}
			cfg.rmd_httpsStauts = status;
			cfg.rmd_port = p;
			cfg.rmd_httpport = httpport;
			cfg.rmd_httpsport = httpsport;

			// run() reads these globals, not cfg, for the login user and password.
			Utils.g_user = cfg.rmd_user;
			Utils.g_pswd = cfg.rmd_pswd;

			// Replaces the global config before the login thread starts, so run() sees the new
			// host, path, port and HTTPS status.
			Utils.g_cfg = cfg;
			Config.save(Utils.g_cfg);

			Config.writeAppPinChangeable(pincodeSetting.isChecked());
			getData();

		}
	}

	/**
	 * A ToggleButton has already changed its checked state when onClick runs. A newly checked
	 * toggle asks for a PIN and then a confirmation; an unchecked one asks for the PIN once.
	 */
	public void onClick(View v) {
		if (v == save) {
			serverSaveData();
		} else if (v == showAdvancedSetting) {
			if (!isShowing) {
				showAdvancedSetting.setText(getResources().getString(
						R.string.sys_hide_advance_setting));
				advancedSetting.setVisibility(View.VISIBLE);
				isShowing = true;
			} else {
				showAdvancedSetting.setText(getResources().getString(
						R.string.sys_show_advance_setting));
				advancedSetting.setVisibility(View.GONE);
				isShowing = false;
			}
		} else if (v == pincodeSetting) {
			if (pincodeSetting.isChecked()) {
				getDialog(true);
			} else {
				getDialog(false);
			}
		}
	}

	/**
	 * The watcher polls getIndex() every 10 ms until it is non-zero. In the branches below, 1
	 * leads to reading the PIN and 2 reverts the toggle; any other non-zero value sends nothing.
	 */
	private void getDialog(final boolean turningOn) {
		secDlg = new PinCodeDialog(context, R.style.mydialog,
				0, true, getResources().getString(
						R.string.sys_enter_pin_code));
		secDlg.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				boolean go = true;
				// wait until the dialog reports a result
				while (go) {
					if (secDlg.getIndex() != 0) {
						go = false;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// When turning the toggle off, code 8 stores confrimPass, which takes the PIN just
				// entered.
				if (secDlg.getIndex() == 1) {
					pass = secDlg.getPass();
					if (turningOn) {
						msg.what = 7;
						uiHandler.sendMessage(msg);
					} else {
						confrimPass = pass;
						msg.what = 8;
						uiHandler.sendMessage(msg);
					}
				} else if (secDlg.getIndex() == 2) {
					msg.what = 9;
					uiHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * On a match, code 8 stores the PIN. On a mismatch, code 7 calls this method again, so the
	 * user is asked until the entries match or the dialog is cancelled (code 9).
	 */
	private void confrimDialog() {
		confirmSecDlg = new PinCodeDialog(context, R.style.mydialog,
				0, true, getResources().getString(
						R.string.sys_enter_pin_code_confirm));
		confirmSecDlg.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				boolean go = true;
				// wait until the dialog reports a result
				while (go) {
					if (confirmSecDlg.getIndex() != 0) {
						go = false;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (confirmSecDlg.getIndex() == 1) {
					confrimPass = confirmSecDlg.getPass();
					if (pass.equals(confrimPass)) {
						msg.what = 8;
						uiHandler.sendMessage(msg);
					} else {
						msg.what = 7;
						uiHandler.sendMessage(msg);
					}
				} else if (confirmSecDlg.getIndex() == 2) {
					msg.what = 9;
					uiHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Used by both save paths so that Utils.Login runs on a new thread rather than the UI thread.
	 */
	private void getData() {
		Utils.openBusyDialog(
				getResources().getString(R.string.sys_wait_hint),
				getResources().getString(R.string.sys_load_hint), this);
		new Thread(this).start();
	}

	/**
	 * Both orientation branches are empty, so only the base class handling applies.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * Logs in with the saved account and server: code 3 then opens the main screen, code 1 shows
	 * the login failure. The handler's finally block closes the busy dialog.
	 */
	public void run() {
		Message msg = new Message();
		// Takes path, user, password, host, port and HTTPS flag from the globals set by
		// serverSaveData; true maps to 3 and false to 1.
		msg.what = Utils.Login(Utils.g_cfg.rmd_after_serv, Utils.g_user, Utils.g_pswd, Utils.g_cfg.rmd_serv,
				Utils.g_cfg.rmd_port, Utils.getIsHttps(Utils.g_cfg.rmd_httpsStauts), this) ? 3 : 1;
		uiHandler.sendMessage(msg);
	}
}
