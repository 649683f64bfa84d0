package com.sc.netvisionpro.compact;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.sc.netvisionpro.bean.HmgDevice;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.homecontrol.HCListAdapter;
import com.sc.netvisionpro.compact.homecontrol.HomeControlItemObj;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.Vector;

/**
 * Sensor list screen. Loading runs on a worker thread, and the result goes to uiHandler as message
 * 0 for an error or 10 for success.
 */
public class HomeSecuritySensorActivity extends Activity implements Runnable {

	private HomeControlItemObj[] homeControlItemObjs = null;

	private ListView sensorListView = null;

	private HCListAdapter adapter = null;

	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homesecurity_sensor);

		init();
		updateData();
	}

	private void init() {
		Utils.setScrennBright(this);
		sensorListView = (ListView) findViewById(R.id.sensorListView);
		adapter = new HCListAdapter(this,true);
		sensorListView.setAdapter(adapter);
		this.context = this;
	}

	/**
	 * The busy dialog opened here is always closed by uiHandler's finally block.
	 */
	private void updateData() {

		Utils.openBusyDialog(getResources().getString(
				R.string.sys_wait_hint), getResources().getString(
				R.string.sys_load_hint), this);
		new Thread(this).start();
	}

	private void updateView() {
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			// devs is always null, so run() always posts 0 and the rest of the method never
			// executes.
			IPDevice[] devs = null;
			
			if(null == devs)
			{
				msg.what = 0;
				return;
			}

			if (devs.length == 0)
			{
				msg.what = 0;
				return;
			}
			int hmgNum = devs.length;
			HmgDevice[] devices = new HmgDevice[hmgNum];
			Vector<HomeControlItemObj> homeConItemObjs = new Vector<HomeControlItemObj>();
			for (int i = 0; i < hmgNum; i++) {

				int opMode = MainActivity.opMode;
				
				if(null == devices)
				{
					msg.what = 0;
					return;
				}
			}
			homeControlItemObjs = new HomeControlItemObj[homeConItemObjs.size()];
			for (int i = 0; i < homeConItemObjs.size(); i++) {
				homeControlItemObjs[i] = homeConItemObjs.elementAt(i);
			}
			msg.what = 10;
		} finally {
			// Runs even on an early return, so the busy dialog is always dismissed.
			uiHandler.sendMessage(msg);
		}

	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					Utils.showToast(
							HomeSecuritySensorActivity.this,
							getResources().getString(R.string.sys_get_dev_err),
							Toast.LENGTH_SHORT);
					break;
				case 10:
					// Shows the item count as a toast, or "0" when no array was built.
					if (homeControlItemObjs == null) {
						Utils.showToast(HomeSecuritySensorActivity.this, "0",
								Toast.LENGTH_SHORT);
					} else {
						Utils.showToast(HomeSecuritySensorActivity.this,
								homeControlItemObjs.length + "  ",
								Toast.LENGTH_SHORT);
					}
					updateView();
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}
}
