/*
 * Signs the user in to the remote server. It fills in the saved credentials when "remember" is on,
 * runs the login on a worker thread and, after a successful login, saves the entered credentials
 * and opens MainActivity. Shared state lives in Utils statics (g_cfg, g_user, g_pswd, g_context,
 * OPMODE), which readConfigValue fills before init reads them. A PIN dialog appears at start when
 * the app PIN setting is on, and the configure button opens a server settings dialog.
 */
package com.sc.netvisionpro.compact;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.PinCodeDialog;
import com.sc.netvisionpro.compact.utils.ServerInfoDialog;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class LoginActivity extends Activity implements View.OnClickListener,
		Runnable {
	private EditText edtAccount = null;
	private EditText edtPassword = null;
	private ImageButton loginAccountSaveButton = null;
	private ImageButton btnLogin = null;
	private ImageButton configure = null;
	private TextView version = null;

	/**
	 * Follows the saved remember setting, and each toggle writes it back at once.
	 */
	private boolean isSave = true;
	private boolean isAppPinOn = false;
	private PinCodeDialog secDlg = null;
	private ServerInfoDialog serverDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
	}

	private void init() {
		// Has to run first, because the remember branch below reads Utils.g_cfg.
		readConfigValue();
		Utils.setScrennBright(LoginActivity.this);

		isAppPinOn = Config.readAppPinChangeable();
		showAppDialog();

		edtAccount = findViewById(R.id.edtAccount);
		edtPassword = findViewById(R.id.edtPassword);
		loginAccountSaveButton = findViewById(R.id.loginAccountSaveButton);
		btnLogin = findViewById(R.id.btnLogin);
		configure = findViewById(R.id.login_configure);
		configure.setVisibility(View.VISIBLE);
		version = findViewById(R.id.version);
		version.setText("Version " + getVersion());

		isSave = Config.readRemember();
		if (isSave) {
			loginAccountSaveButton.setImageResource(R.drawable.checkselect);
			edtAccount.setText(Utils.g_cfg.rmd_user);
			edtPassword.setText(Utils.g_cfg.rmd_pswd);
		} 
		loginAccountSaveButton.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		configure.setOnClickListener(this);
	}

	private void readConfigValue() {
		Utils.OPMODE = 2;
		Utils.g_context = this;
		Config.readPincodeInfo();
		Utils.g_cfg = Config.readServerSetting();
	}

	private void showAppDialog() {
		if (isAppPinOn) {
			secDlg = new PinCodeDialog(LoginActivity.this, R.style.mydialog, 1, false, getResources().getString(R.string.sys_iput_pin_code));
			secDlg.show();
		}
	}

	private void showServerDialog() {
		serverDlg = new ServerInfoDialog(LoginActivity.this, R.style.mydialog);
		serverDlg.show();
	}

	@Override
	public void onClick(View v) {
		Utils.hideSoftKeyboard(v);
		if (v == loginAccountSaveButton) {
			if (isSave) {
				isSave = false;
				loginAccountSaveButton.setImageResource(R.drawable.button_style_login_check);

			} else {
				isSave = true;
				loginAccountSaveButton.setImageResource(R.drawable.checkselect);
			}
			Config.writeRemember(isSave);
		} else if (v == btnLogin) {
			Utils.g_user = edtAccount.getText().toString();
			Utils.g_pswd = edtPassword.getText().toString();
			// getText().toString() does not return null, so the length checks decide: both fields
			// must be non-empty.
			if (Utils.g_user != null && Utils.g_pswd != null
					&& Utils.g_user.length() > 0 && Utils.g_pswd.length() > 0) {
				Utils.openBusyDialog(
						getResources().getString(R.string.sys_wait_hint),
						getResources().getString(R.string.sys_conn_svr_hint),
						LoginActivity.this);
				// The activity is its own Runnable, so run executes on this new thread.
				new Thread(LoginActivity.this).start();
			} else {
				Utils.showToast(
						getResources()
								.getString(R.string.sys_msg_usr_empty),
						Toast.LENGTH_SHORT);
			}
		} else if (v == configure) {
			showServerDialog();
		}
	}

	/**
	 * A failed login sends what -10, which reaches the handler's default case and only closes the
	 * busy dialog; the return still sends the message through the finally. Credentials go into
	 * g_cfg and are saved only after a successful login.
	 */
	@Override
	public void run() {
		Message msg = new Message();
		try {
			boolean loggedIn = Utils.Login(
					Utils.g_cfg.rmd_after_serv,
					Utils.g_user, Utils.g_pswd, Utils.g_cfg.rmd_serv,
					Utils.g_cfg.rmd_port,
					Utils.getIsHttps(Utils.g_cfg.rmd_httpsStauts),
					LoginActivity.this);
			if (loggedIn == false) {
				msg.what = -10;
				return;
			}
			Utils.g_cfg.rmd_user = Utils.g_user;
			Utils.g_cfg.rmd_pswd = Utils.g_pswd;
			Config.save(Utils.g_cfg);
			msg.what = 10;
		} finally {
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Message 10 opens MainActivity and finishes this activity, so Back does not return to the
	 * login screen. Every message closes the busy dialog.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
				case 10:
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					LoginActivity.this.finish();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} finally {
				Utils.closeBusyDialog();
			}
		}

	};
	
    /**
     * Returns an empty string if the package lookup fails.
     */
    private String getVersion() {
        PackageManager packageManager = getPackageManager();
        String version = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
