/*
 * Shows the brand list for the device identified by `mac`, lets the user pick one brand, and saves
 * that choice back to the device. `updateData` opens a busy dialog and starts `run` on a new
 * thread. `run` fetches the brands, marks the matching brand or the first one as selected, and
 * posts message 0 so `uiHandler` refreshes the list. Tapping a row changes the selection only in
 * memory; the back button either returns at once or starts `saveData`, whose thread posts 1 or 2.
 * Every handler message closes the busy dialog, and codes 0, 1 and 2 cast `context` to
 * `ControlActivity`.
 */
package com.sc.netvisionpro.compact.extender.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.netvisionpro.bean.Brand;
import com.sc.netvisionpro.compact.ControlActivity;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

public class DeviceBrandListView extends LinearLayout implements View.OnClickListener, Runnable,AdapterView.OnItemClickListener{
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private TextView centerTextView = null;
	private ImageButton back = null;
	private ImageButton refresh = null;
	private ListView brandList = null;
	private ArrayList<Brand> datas = new ArrayList<Brand>();
	private DeviceBrandListAdapter adapter = null;
	/**
	 * `selectBrand` is the current choice; `oldBrand` keeps the brand given to `updateData`, so
	 * the back button can tell whether anything changed.
	 */
	private Brand selectBrand = null;
	private String mac = null;
	/**
	 * Index that the list scrolls to after a load; `run` sets it when it finds a match or falls
	 * back to the first entry.
	 */
	private int selectPosition = 0;
	private Brand oldBrand = null; 
	/**
	 * Created without a `Looper`, so it handles messages on the thread that builds the view.
	 * Codes: 0 refreshes and scrolls to the selection, 1 (save worked) returns `selectBrand`, and
	 * 2 (save failed) returns `oldBrand`. The `finally` closes the dialog for every code,
	 * including 3, 4 and unknown ones.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what) {
					case 0:updateView(true);
						break;
					case 1:((ControlActivity) context).brandChangeToDeviceInfo(selectBrand);
						break;
					case 2:((ControlActivity) context).brandChangeToDeviceInfo(oldBrand);
						break;
					case 3:break;
					case 4:break;
					default:
						super.handleMessage(msg);
						break;
				}
			} finally {
				Utils.closeBusyDialog();
			}
		}
	};
	
	public DeviceBrandListView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init() {
		LayoutParams LP_FF = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.activity_device_brandlist, null);
		addView(view,LP_FF);
		centerTextView = view.findViewById(R.id.topBarTextView);
		centerTextView.setText(R.string.control_text_brand);
		refresh = view.findViewById(R.id.topBarRightButton);
		refresh.setVisibility(VISIBLE);
		refresh.setBackgroundResource(R.drawable.refresh_btn);
		refresh.setOnClickListener(this);
		back = view.findViewById(R.id.topBarleftButton);
		back.setVisibility(VISIBLE);
		back.setBackgroundResource(R.drawable.back_btn);
		back.setOnClickListener(this);
		brandList = view.findViewById(R.id.brandList);
		brandList.setOnItemClickListener(this);
		adapter = new DeviceBrandListAdapter(context,datas);
		brandList.setAdapter(adapter);
	}
	
	/**
	 * Loads the brand list of the device in the background.
	 * @param mac device address
	 * @param brand currently selected brand
	 */
	public void updateData(String mac,Brand brand) {
		this.selectBrand = brand;
		this.oldBrand = brand;
		this.mac = mac;
		Utils.openBusyDialog(context, R.string.sys_wait_hint, R.string.sys_load_hint);
		new Thread(this).start();
	}
	
	private void updateView(boolean scrollToSelect) {
		// Passes the current `datas`, which `run` may have replaced with a new list.
		adapter.updateData(datas);
		if(scrollToSelect) {
			brandList.setSelection(selectPosition);
		}
	}

	@Override
	public void run() {
		// Runs off the UI thread; datas is swapped here, and the adapter keeps reading the list it
		// holds until updateView hands it the new one on the UI thread.
		ArrayList<Brand> brands = Utils.getBrandList(mac, context);
		// Replaced before the null check so a failed load shows an empty list rather than stale
		// entries.
		datas = new ArrayList<Brand>();
		if(brands != null) {
			datas = brands;
		}
		if(datas.size() > 0) {
			if(selectBrand != null) {
				boolean haveSelect = false;
				for(int i = 0;i < datas.size();i++) {
					// A match needs the same name ignoring case and an exactly equal `codenum`;
					// for example, a selected "Sony"/"12" matches "SONY"/"12" at index 3, giving
					// `selectPosition` 3.
					if(selectBrand.getName().equalsIgnoreCase(datas.get(i).getName()) && selectBrand.getCodenum().equals(datas.get(i).getCodenum())) {
						datas.get(i).setSelect(true);
						selectPosition = i;
						haveSelect = true;
						break;
					}
				}
				// With no match the first brand becomes the selection, so `selectBrand` now
				// differs from `oldBrand` and pressing back will save it.
				if(!haveSelect) {
					selectBrand = datas.get(0);
					selectPosition = 0;
					datas.get(0).setSelect(true);
				}
			} else {
				// selectPosition is left unchanged in this branch, so the list keeps its previous scroll
				// position.
				selectBrand = datas.get(0);
				datas.get(0).setSelect(true);
			}
		}
		Message msg = Message.obtain();
		msg.what = 0;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if(v == refresh) {
			// Passes `selectBrand` as both the new and the old brand, so after a refresh back
			// saves only if the load or the user changes the selection again.
			updateData(mac, selectBrand);
		} else if(v == back) {
			// A null-safe comparison: if the brand is unchanged, or both are null, the activity
			// gets it without a device write.
			if(oldBrand != null ? oldBrand.equals(selectBrand) : selectBrand == null) {
				((ControlActivity) context).brandChangeToDeviceInfo(selectBrand);
			} else {
				saveData();
			}
		}
	}
	
	private void saveData() {
		Utils.openBusyDialog(context, R.string.sys_wait_hint, R.string.sys_load_hint);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					String param = "0";
					// Sent under parameter "0" as name and `codenum` joined by a colon.
					String value = selectBrand.getName() + ":" + selectBrand.getCodenum();
					boolean statusAc = Utils.setACConfig(mac, param, value, context);
					if(statusAc) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} finally {
					// Sending in `finally` means a message always arrives, so the busy dialog is
					// closed even if `setACConfig` throws.
					uiHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing every flag first keeps exactly one brand marked; `updateView(false)` then
		// redraws without moving the scroll position.
		clearCheck();
		Brand brand = (Brand)parent.getItemAtPosition(position);
		brand.setSelect(true);
		selectBrand = brand;
		updateView(false);
	}
	
	private void clearCheck() {
		for(Brand brand : datas) {
			brand.setSelect(false);
		}
	}
}
