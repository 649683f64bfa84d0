/*
 * Hosts the device list screen: it inflates the layout to fill the parent and binds a
 * ControlDeviceListAdapter to its ListView. The adapter starts on an empty list, and updateView
 * hands it a new list, which the adapter stores and redraws.
 */
package com.sc.netvisionpro.compact.extender.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

public class ControlDeviceListView extends LinearLayout {
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private ListView deviceList = null;

	private TextView centerTextView = null;
	private ControlDeviceListAdapter adapter;
	/**
	 * Starts empty so the adapter's getCount works before the first update; once updateView passes
	 * another list, the adapter no longer reads this one.
	 */
	private ArrayList<IPDevice> datas = new ArrayList<IPDevice>();

	public ControlDeviceListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LinearLayout.LayoutParams LP_FF = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.activity_control_devicelist,
				null);
		addView(view, LP_FF);

		// init top bar
		centerTextView = view.findViewById(R.id.topBarTextView);

		deviceList = view.findViewById(R.id.deviceList);

		adapter = new ControlDeviceListAdapter(context, datas);
		deviceList.setAdapter(adapter);

	}

	/**
	 * Passes the list straight to the adapter.
	 */
	public void updateView(ArrayList<IPDevice> datas) {
		adapter.updateData(datas);
	}

}
