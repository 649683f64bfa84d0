/*
 * Shows the home-control screen: rows for RF gateway devices, each followed by its objects, and
 * below them a list of IR extender devices. When the list view is showing, onResume clears both
 * lists, opens a busy dialog and starts run() on a new thread. run() fills IRDatas from
 * Utils.getDevices(3) and homeControlItemObjs from Utils.getDevices(1), then posts to uiHandler,
 * whose finally block calls updateView() and closes the dialog. actionId records which view is on
 * screen (0 list, 1 device, 6 brand list, 5 brand detail), and getIndexId() reports it. Tapping a
 * thermostat row opens a ThermostatView dialog that gets this activity as its HomectrlListener.
 */
package com.sc.netvisionpro.compact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sc.lib.ui.MyBoldBigTextView;
import com.sc.netvision.Impl.ActionId;
import com.sc.netvision.compact.ConstantDef;
import com.sc.netvision.compact.PowerConsumpStatsActivity;
import com.sc.netvision.homectrl.ThermostatView;
import com.sc.netvision.homectrl.list.HCListItemView;
import com.sc.netvision.homectrl.list.HomectrlListener;
import com.sc.netvision.lib.listview.NvListView;
import com.sc.netvision.lib.scrollview.NbScrollView;
import com.sc.netvisionpro.bean.Brand;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.HmgDevice;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.extender.view.ControlDeviceControlView;
import com.sc.netvisionpro.compact.extender.view.ControlDeviceListView;
import com.sc.netvisionpro.compact.extender.view.DeviceBrandListView;
import com.sc.netvisionpro.compact.homecontrol.HCListAdapter;
import com.sc.netvisionpro.compact.homecontrol.HomeControlItemObj;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ControlActivity extends Activity implements Runnable,
		AdapterView.OnItemClickListener, HomectrlListener, ActionId {
	/**
	 * Index into hdevs of the tapped row's gateway; onItemClick sets it and setData reads it.
	 */
	private int devId;
	private ControlDeviceListView extenderView;
	/**
	 * The worker thread appends to this list and the UI thread reads it in updateView only after
	 * the message arrives.
	 */
	private ArrayList<HomeControlItemObj> homeControlItemObjs = new ArrayList<HomeControlItemObj>();
	private int lstItemId;
	private HCListItemView lstItem = null;

	private AlertDialog thermoDlg = null;
	private HCListAdapter adapter = null;

	/**
	 * Rebuilt by each run(), but only when getDevices(1) returns devices; otherwise it keeps the
	 * previous list.
	 */
	private ArrayList<HmgDevice> hdevs = null;
	private Context context = null;
	private int actionId = 0;
	private ControlDeviceControlView controlDeviceView = null;
	private ArrayList<IPDevice> IRDatas = new ArrayList<IPDevice>();
	private MyBoldBigTextView no_extender_text = null;
	private View rootView = null;
	private LinearLayout main = null;
	private NbScrollView svMain = null;
	private LinearLayout llmain = null;
	private DeviceBrandListView brandListView = null;

	/**
	 * Every code, including 0 for "no devices", refreshes the views and closes the busy dialog in
	 * the finally block; code 10 means the lists were filled.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 1:
					break;
				case 0:
					Utils.showToast(
							ControlActivity.this,
							ControlActivity.this.getResources().getString(
									R.string.sys_get_dev_err), Toast.LENGTH_SHORT);
					break;
				case 10:
					break;
				default:
					super.handleMessage(msg);
				}
			} finally {
				updateView();
				Utils.closeBusyDialog();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		Utils.setScrennBright(this);
		context = this;
		// The inflated root is kept so backToListView can restore it after other views replace the
		// content.
		rootView = LayoutInflater.from(context).inflate(R.layout.control, null);
		main = rootView.findViewById(R.id.listViewMain);
		svMain = new NbScrollView(this);
		LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		svMain.setLayoutParams(LP_FF);
		llmain = new LinearLayout(this);
		llmain.setOrientation(LinearLayout.VERTICAL);
		NvListView lstView = new NvListView(this);
		lstView.setLayoutParams(LP_FF);
		// Portrait passes true and landscape false; the choice is made once, when the activity is
		// created.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adapter = new HCListAdapter(this, false);
		} else {
			adapter = new HCListAdapter(this, true);
		}
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(this);
		llmain.addView(lstView);
		extenderView = new ControlDeviceListView(context);
		llmain.addView(extenderView);
		extenderView.setVisibility(View.GONE);
		no_extender_text = new MyBoldBigTextView(context);
		llmain.addView(no_extender_text);
		no_extender_text.setVisibility(View.GONE);

		svMain.addView(llmain);
		main.addView(svMain);
		// Starting at 0 makes the first onResume load the data.
		actionId = 0;

		svMain.getView();

		setContentView(rootView);

	}

	/**
	 * Reloads only while the list view is showing; returning from the device or brand views
	 * reloads through backToListView instead.
	 */
	protected void onResume() {
		if (actionId == 0) {
			updateData();
		}
		super.onResume();
	}

	/**
	 * Clears both lists on the UI thread before the worker starts, because run() only appends and
	 * rows would otherwise repeat.
	 */
	private void updateData() {
		homeControlItemObjs.clear();
		IRDatas.clear();
		Utils.openBusyDialog(
				getResources().getString(R.string.sys_wait_hint),
				getResources().getString(R.string.sys_load_hint), this);
		new Thread(this).start();
	}

	/**
	 * The extender container is always made visible; when there are no IR devices, the placeholder
	 * text shows instead of its entries.
	 */
	private void updateView() {
		adapter.updataData(homeControlItemObjs);
		extenderView.setVisibility(View.VISIBLE);
		if (IRDatas != null && IRDatas.size() > 0) {
			extenderView.updateView(IRDatas);
			no_extender_text.setVisibility(View.GONE);
		} else {
			no_extender_text.setVisibility(View.VISIBLE);
			no_extender_text.setText(getResources().getString(
					R.string.sys_control_no_extender));
		}
	}

	/**
	 * run() calls Utils.waitRefresh() before reading devices, so this refresh is awaited by the
	 * reload.
	 */
	public void refreshData(View view) {
		Utils.refreshDeviceList(context, false);
		updateData();
	}

	/**
	 * Reuses one ControlDeviceControlView and hides the MainActivity preview, which backToListView
	 * shows again.
	 */
	public void changeToDeviceView(IPDevice device) {
		actionId = 1;
		if (controlDeviceView == null) {
			controlDeviceView = new ControlDeviceControlView(this);
		}
		controlDeviceView.setDefaultData(device);
		MainActivity.setPreViewInvisible();
		setContentView(controlDeviceView);
	}

	public void backToListView() {
		actionId = 0;
		MainActivity.setPreViewVisible();
		setContentView(rootView);
		updateData();
	}

	/**
	 * The brand view is created on first use and filled after it is set as content.
	 */
	public void changeToBrandView(String mac, Brand brand) {
		actionId = 6;
		if (brandListView == null) {
			brandListView = new DeviceBrandListView(this);
		}
		setContentView(brandListView);
		brandListView.updateData(mac, brand);
	}

	/**
	 * Requires controlDeviceView to exist already, which only changeToDeviceView ensures.
	 */
	public void brandChangeToDeviceInfo(Brand brand) {
		actionId = 5;
		controlDeviceView.setBrand(brand);
		setContentView(controlDeviceView);
	}

	/**
	 * msg.what stays 0 when getDevices(1) returns nothing, yet IRDatas is still filled. The
	 * finally block posts the message even if a step throws, so the busy dialog is closed.
	 */
	public void run() {
		Message msg = new Message();
		try {
			boolean isExist = false;
			Utils.waitRefresh();
			ArrayList<IPDevice> irdevs = Utils.getDevices(3);
			if (irdevs == null || irdevs.size() <= 0) {
			} else {
				for (IPDevice ir : irdevs) {
					IRDatas.add(ir);
				}
			}

			ArrayList<IPDevice> devs = Utils
					.getDevices(1);

			if (devs == null || devs.size() <= 0) {
				isExist = false;
				msg.what = 0;
			} else {
				isExist = true;

			}
			if (isExist) {
				int hmgNum = devs.size();

				hdevs = new ArrayList<HmgDevice>();
				for (int i = 0; i < hmgNum; i++) {
					// Devices for which getRFDevice returns null are skipped, so hdevs positions
					// can differ from devs positions.
					HmgDevice hd = Utils.getRFDevice(devs.get(i), context);
					if (hd != null) {
						hdevs.add(hd);
					}
				}

				ArrayList<HmgDevice> hdev_control = Utils.getHmgDevice(hdevs,
						false);

				// each device is followed by its child objects
				for (int i = 0; i < hdev_control.size(); i++) {
					HmgDevice hd = hdev_control.get(i);
					HomeControlItemObj hmgobject = new HomeControlItemObj(
							0, hd);
					homeControlItemObjs.add(hmgobject);
					if (hd.getHmgobjects() != null
							&& hd.getHmgobjects().size() > 0) {
						for (HMGObject ho : hd.getHmgobjects()) {

							// Device rows are built with 0 and object rows with 2, plus i, the
							// device's position in hdev_control.
							HomeControlItemObj hmgobj = new HomeControlItemObj(
									2,
									ho, hd, i);
							homeControlItemObjs.add(hmgobj);
						}
					}
				}
				msg.what = 10;
			}

		} finally {
			uiHandler.sendMessage(msg);
		}

	}

	/**
	 * Records the tapped row and its gateway index first, then returns early for rows without an
	 * object or name, or whose object has connectivity 0. In either op mode, a thermostat opens
	 * the dialog only when the row has a device.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (view instanceof HCListItemView) {
			lstItem = (HCListItemView) view;
			HMGObject hmgObject = lstItem.getHMGObject();
			lstItem.getBeacon();
			String hmgName = lstItem.getHMGName();
			IPDevice dev = lstItem.getDevice();
			lstItemId = position;
			devId = lstItem.getDevIndexId();
			if (hmgObject == null || hmgName == null) {
				return;
			}

			if (hmgObject.getConnectivity() == 0) {
				return;
			}
			if (hmgObject.getRf_type() == HMGObject.HMG_TYPE_THERMOSTAT) {
				if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER) {
					if (dev == null) {
						return;
					}
					showThermostatDialog(hmgObject, dev);
				} else {
					if (dev == null) {
						return;
					}
					showThermostatDialog(hmgObject, dev);
				}
			}

			if (hmgObject.getRf_type() == HMGObject.HMG_TYPE_ELECTRIC_METER) {
			} else if (hmgObject.getRf_type() == HMGObject.HMG_TYPE_ENERGY_SWITCH) {
			}
		}
	}

	@Override
	public void setData(HMGObject hmgObject) {
		if (hmgObject != null && devId >= 0 && hdevs != null
				&& hdevs.size() > devId && hdevs.get(devId) != null
				&& hdevs.get(devId).getHmgobjects() != null) {
			// lstItemId counts the rows of all gateways, so the row's own object is found in its
			// gateway's list by its RF id.
			ArrayList<HMGObject> objs = hdevs.get(devId).getHmgobjects();
			for (int i = 0; i < objs.size(); i++)
				if (objs.get(i).getFr_id() == hmgObject.getFr_id())
					objs.set(i, hmgObject);
			// lstItem is the row tapped last, so the new object is shown on that row.
			lstItem.llRight.updateView(hmgObject);
		}
	}

	/**
	 * putExtra with hmgObject and dev compiles only if those types are Serializable or Parcelable.
	 */
	public void showElectricMeterStatisticsDialog(HMGObject hmgObject,
			String beacon, IPDevice dev) {
		Intent intent = new Intent();
		intent.putExtra("mode", "1");
		intent.putExtra("hmgObject", hmgObject);
		intent.putExtra("beacon", beacon);
		intent.putExtra("device", dev);

		intent.setClass(this, PowerConsumpStatsActivity.class);
		startActivity(intent);
	}

	/**
	 * setCancelable(false) means back or an outside tap does not dismiss the dialog; only the
	 * close button does. This local svMain shadows the field.
	 */
	private void showThermostatDialog(HMGObject hmgObject, IPDevice dev) {
		ThermostatView thermostat = new ThermostatView(this, hmgObject, dev,
				this);
		LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		NbScrollView svMain = new NbScrollView(this);
		svMain.setLayoutParams(LP_WW);

		svMain.addView(thermostat);
		thermoDlg = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(0)
				.setTitle(R.string.hc_txt_thermostat)
				.setView(svMain)
				.setPositiveButton(
						getResources().getString(R.string.sys_btn_close), null)
				.create();
		thermoDlg.show();
	}

	/**
	 * Both branches are empty, so only the base class handling applies.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	public int getIndexId() {
		// Lets callers see which of the views is showing: 0, 1, 5 or 6.
		return actionId;
	}

}
