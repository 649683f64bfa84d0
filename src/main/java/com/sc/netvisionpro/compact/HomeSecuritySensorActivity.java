/*
 * Lists the sensors of every gateway. updateData opens a busy dialog and runs run() on a new
 * thread. run() fetches each gateway's RF device, keeps the sensor devices and flattens them into
 * homeControlItemObjs. It then posts 10 on success or 0 on any failure to uiHandler, which shows
 * the row count, hands the rows to the adapter and always closes the dialog. The refresh button
 * repeats the load, and the back button finishes the activity.
 */
package com.sc.netvisionpro.compact;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.HmgDevice;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.homecontrol.HCListAdapter;
import com.sc.netvisionpro.compact.homecontrol.HomeControlItemObj;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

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
		sensorListView = findViewById(R.id.sensorListView);
		adapter = new HCListAdapter(this,true);
		sensorListView.setAdapter(adapter);
		this.context = this;
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.refreshButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateData();
			}
		});
	}

	private void updateData() {

		Utils.openBusyDialog(getResources().getString(
				R.string.sys_wait_hint), getResources().getString(
				R.string.sys_load_hint), this);
		new Thread(this).start();
	}

	private void updateView() {
		// Copies the array into a new list for the adapter. It runs only after a successful load
		// has filled the array.
		adapter.updataData(new ArrayList<HomeControlItemObj>(Arrays.asList(homeControlItemObjs)));
	}

	@Override
	public void run() {
		// what stays 0 on every early return, and uiHandler reports that as a device error.
		Message msg = new Message();
		try {
			// the gateways; each one lists its RF devices
			IPDevice[] devs = Utils.getDevices(1).toArray(new IPDevice[0]);
			
			if(null == devs)
			{
				msg.what = 0;
				return;
			}

			// With no gateways, the list is not rebuilt and the previous rows stay.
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
				// If any gateway's RF device cannot be read, the whole load stops.
				devices[i] = Utils.getRFDevice(devs[i], context);
				
				if(null == devices[i])
				{
					msg.what = 0;
					return;
				}
			}
			// one row per sensor device, then one per sensor, as SensorListView builds them
			ArrayList<HmgDevice> sensors = Utils.getHmgDevice(new ArrayList<HmgDevice>(Arrays.asList(devices)), true);
			// Worked case: two sensor devices with 3 and 1 objects give 6 rows. That is header 0,
			// its 3 objects, header 1, then its 1 object. Each object row (type 2) stores the
			// index of its device.
			for (int i = 0; i < sensors.size(); i++) {
				homeConItemObjs.add(new HomeControlItemObj(0, sensors.get(i)));
				for (HMGObject ho : sensors.get(i).getHmgobjects())
					homeConItemObjs.add(new HomeControlItemObj(2, ho, sensors.get(i), i));
			}
			// Copied into a new array, which replaces the old one only on success.
			homeControlItemObjs = new HomeControlItemObj[homeConItemObjs.size()];
			for (int i = 0; i < homeConItemObjs.size(); i++) {
				homeControlItemObjs[i] = homeConItemObjs.elementAt(i);
			}
			msg.what = 10;
		} finally {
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
					// The toast shows the number of rows.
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
				// Closes the busy dialog for every message, including failures.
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
