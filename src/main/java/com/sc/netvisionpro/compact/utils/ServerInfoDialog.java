/*
 * Shows a dialog where the remote server address and port held in Utils.g_cfg can be edited and
 * saved. The constructor inflates the setting_server layout, fills both fields from the current
 * config and sizes the window to the screen minus the status bar. On OK, onClick checks both
 * fields, parses the port, splits the address at its first slash into a host and a path, writes
 * them all into the shared config and saves it through Config.save before closing; Cancel just
 * closes.
 */
package com.sc.netvisionpro.compact.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compactii.R;

import java.lang.reflect.Field;

public class ServerInfoDialog extends Dialog implements
		android.view.View.OnClickListener {

	private LayoutInflater layoutInflater = null;
	private EditText edtIP = null, edtPort = null;
	private Button button_ok = null, button_cancle = null;
	private Context context = null;

	public ServerInfoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	private void init() {

		layoutInflater = LayoutInflater.from(context);

		View view = layoutInflater.inflate(R.layout.setting_server, null);
		edtIP = view.findViewById(R.id.ip);
		edtPort = view.findViewById(R.id.port);
		button_ok = view.findViewById(R.id.ok);
		button_cancle = view.findViewById(R.id.cancle);
		button_ok.setOnClickListener(this);
		button_cancle.setOnClickListener(this);

		// Both fields start from the shared config, so reopening shows the last saved values; the
		// int port becomes text through string concatenation.
		edtIP.setText(Utils.g_cfg.rmd_all_serv);
		edtPort.setText(Utils.g_cfg.rmd_port + "");
		setContentView(view);

		// 使对话框充满屏幕（除状态栏）
		WindowManager.LayoutParams lay = this.getWindow().getAttributes();

		setParams(lay);

		setCancelable(true);
	}

	@SuppressWarnings("deprecation")
	private void setParams(WindowManager.LayoutParams lay) {
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		int SCREEN_VIEW_WIDTH = display.getWidth();
		int SCREEN_VIEW_HIGHT = display.getHeight();
		int statusBarHeight = 0;

		// The status bar height is found by reading the status_bar_height resource id by
		// reflection on the platform's internal dimen class; any exception is printed and the
		// height stays 0, which leaves the full screen height.
		try {
			final Class<?> c = Class.forName("com.android.internal.R$dimen");
			final Object obj = c.newInstance();
			final Field field = c.getField("status_bar_height");
			final int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		SCREEN_VIEW_HIGHT -= statusBarHeight;
		lay.height = SCREEN_VIEW_HIGHT;
		lay.width = SCREEN_VIEW_WIDTH;
	}

	@Override
	public void onClick(View v) {
		if (v == button_ok) {
			String ip = edtIP.getText().toString().trim();
			String port = edtPort.getText().toString().trim();
			if ((ip == null || ip.length() < 1)
					|| (ip == null || ip.length() <= 0)) {
				Utils.showToast(context.getResources().getString(
						R.string.sys_msg_ser_empty), Toast.LENGTH_SHORT);
			} else if (port == null || port.length() <= 0) {
				Utils.showToast(context.getResources().getString(
						R.string.sys_msg_ser_empty), Toast.LENGTH_SHORT);
			} else {
				// A port that does not parse, as one too large for an int, gets the same message as an
				// empty one, before any config field has been changed.
				int iport;
				try {
					iport = Integer.parseInt(port);
				} catch (NumberFormatException e) {
					Utils.showToast(context.getResources().getString(
							R.string.sys_msg_ser_empty), Toast.LENGTH_SHORT);
					return;
				}
				// The full text is kept as entered, while rmd_serv and rmd_after_serv receive its
				// parts.
				Utils.g_cfg.rmd_all_serv = ip;
				int index = ip.indexOf("/");
				// Only a slash after the first character splits: host/app/ gives host and /app,
				// since one trailing slash is dropped, and host/ gives an empty path; a leading
				// slash or none keeps the whole text as the host.
				if (index > 0) {
					String before = ip.substring(0, index);
					String after = ip.substring(index, ip.length());
					if(after.substring(after.length()-1, after.length()).equals("/")){
						after = after.substring(0, after.length()-1);
					}
					
					Utils.g_cfg.rmd_serv = before;
					Utils.g_cfg.rmd_after_serv = after;
				} else {
					Utils.g_cfg.rmd_serv = ip;
					Utils.g_cfg.rmd_after_serv = "";
				}
				// The same number becomes both the port and the HTTP port.
				Utils.g_cfg.rmd_port = iport;
				Utils.g_cfg.rmd_httpport = iport;
				// Saving comes after every field is set, so the stored config holds the whole new
				// server.
				Config.save(Utils.g_cfg);
				cancle();
			}
		} else if (v == button_cancle) {
			cancle();
		}
	}

	private void cancle() {
		this.cancel();
	}
}
