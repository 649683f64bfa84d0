/*
 * Feeds a ListView with one row per IPDevice: name, brand, current temperature and an on/off
 * button, or an offline message when the status is 1. A row's more button asks ControlActivity to
 * open that device's view. The state button sends the opposite power value through
 * Utils.setACConfig on a new thread, updates the device on success, and posts a code with the
 * row's ViewHolder to uiHandler. uiHandler then repaints that button, shows a toast and closes the
 * busy dialog. ac_power_state is one field shared by the listeners of all rows.
 */
package com.sc.netvisionpro.compact.extender.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.ControlActivity;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

public class ControlDeviceListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<IPDevice> datas;
	private LayoutInflater layoutInflater = null;
	/**
	 * Set by a state button click just before its thread starts; that thread reads it both for the
	 * request value and to choose the success code.
	 */
	private int ac_power_state = 0;

	public ControlDeviceListAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public ControlDeviceListAdapter(Context context, ArrayList<IPDevice> datas) {
		this(context);
		this.datas = datas;
	}

	/**
	 * Dereferences datas, so after the one-argument constructor, updateData must supply a list
	 * before the ListView asks for a count.
	 */
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int location) {
		return datas.get(location);
	}

	/**
	 * The row position serves as the id, so ids shift when the list changes.
	 */
	@Override
	public long getItemId(int location) {
		return location;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list appear at the next redraw.
	 */
	public void updateData(ArrayList<IPDevice> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Rows are recycled: a new row is inflated only when convertView is null, and its ViewHolder
	 * is stored as the tag so reuse skips the findViewById calls.
	 */
	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		View view = null;
		if (datas == null || datas.size() < 1) {
			return view;
		}

		IPDevice data = datas.get(location);

		ViewHolder holder = null;
		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.control_devicelist_item,
					null);
			holder = new ViewHolder();
			holder.moreButton = (ImageButton) view
					.findViewById(R.id.moreButton);
			holder.stateButton = view.findViewById(R.id.stateButton);
			holder.devName = view.findViewById(R.id.deviceNameView);
			holder.devModel = view.findViewById(R.id.deviceModelView);
			holder.devTemperature = (TextView) view
					.findViewById(R.id.currentTemperatureView);
			holder.statusText = view.findViewById(R.id.statusText);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Picks the rounded background by position. A lone row is fully rounded; with three rows,
		// row 0 is top, row 1 is middle and row 2 is bottom.
		if (datas.size() == 1) {
			view.setBackgroundResource(R.drawable.background_view_rounded_single);
		} else {
			if (location == 0) {
				view.setBackgroundResource(R.drawable.background_view_rounded_top);
			} else if (location == datas.size() - 1) {
				view.setBackgroundResource(R.drawable.background_view_rounded_bottom);
			} else {
				view.setBackgroundResource(R.drawable.background_view_rounded_middle);
			}
		}

		// status 1: device offline
		if (data.getDev_status() == 1) {
			holder.moreButton.setVisibility(View.GONE);
			holder.stateButton.setVisibility(View.GONE);
			holder.devTemperature.setVisibility(View.GONE);
			holder.devModel.setVisibility(View.INVISIBLE);
			holder.statusText.setVisibility(View.VISIBLE);
			holder.statusText.setText(R.string.status_device_offline);
		} else {
			// Every visibility is reset here because a recycled row may come from an offline
			// device that hid these widgets.
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.stateButton.setVisibility(View.VISIBLE);
			holder.devTemperature.setVisibility(View.VISIBLE);
			holder.devModel.setVisibility(View.VISIBLE);
			holder.statusText.setVisibility(View.GONE);
			if (data.getAcconfig().getPower() == 1) {
				holder.stateButton
						.setBackgroundResource(R.drawable.control_button_on_background);
				holder.stateButton.setText(R.string.control_text_on);
			} else {
				holder.stateButton
						.setBackgroundResource(R.drawable.control_button_off_background);
				holder.stateButton.setText(R.string.control_text_off);
			}
			
			holder.devModel
					.setText(data.getAcconfig().getBrand().toString());
			holder.devTemperature
					.setText(data.getAcconfig().getCurrentTemp() + "\u22a5");
		}
		
		holder.devName.setText(data.getName());
		
		// New listeners are bound on every call, so a recycled row acts on the device it now
		// shows.
		holder.moreButton.setOnClickListener(new ImageButtonOnClickListener(
				holder, data));
		holder.stateButton.setOnClickListener(new ImageButtonOnClickListener(
				holder, data));
		return view;

	}

	public class ImageButtonOnClickListener implements View.OnClickListener {

		private ViewHolder holder;
		private IPDevice device;

		public ImageButtonOnClickListener(ViewHolder holder, IPDevice device) {
			this.holder = holder;
			this.device = device;
		}

		@Override
		public void onClick(View v) {
			if (v == holder.moreButton) {
				((ControlActivity) context).changeToDeviceView(device);
			} else if (v == holder.stateButton) {
				// Power 0 sends 1, and any other value sends 0.
				if (device.getAcconfig().getPower() == 0) {
					ac_power_state = 1;
				} else {
					ac_power_state = 0;
				}
				Utils.openBusyDialog(context, R.string.sys_wait_hint,
						R.string.sys_load_hint);
				new Thread() {
					public void run() {
						Looper.prepare();
						Message msg = Message.obtain();
						if (device.getDev_status() == 3) {
							msg.what = 11;
							uiHandler.sendMessage(msg);
						} else {
							boolean state = Utils.setACConfig(device.getMac(),
									"2", String.valueOf(ac_power_state),
									context);
							if (state) {
								// Success posts 0 for on or 1 for off, with the holder attached
								// for the repaint. Failure posts 2, which matches no handler case,
								// so only the busy dialog closes and the button keeps its old
								// look.
								if (ac_power_state == 1) {
									device.getAcconfig().setPower(1);
									msg.what = 0;
								} else if (ac_power_state == 0) {
									device.getAcconfig().setPower(0);
									msg.what = 1;
								}
								msg.obj = holder;
							} else {
								msg.what = 2;
							}
							uiHandler.sendMessage(msg);
						}
					}
				}.start();
			}
		}

	}

	public final class ViewHolder {
		public ImageButton moreButton = null;
		public Button stateButton = null;
		public TextView devName = null;
		public TextView devModel = null;
		public TextView devTemperature = null;
		public TextView statusText = null;
	}

	/**
	 * Cases 0 and 1 need a ViewHolder in msg.obj. The finally block closes the busy dialog for
	 * every code, including the unmatched 2.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					ViewHolder onholder = (ViewHolder) msg.obj;
					onholder.stateButton
							.setBackgroundResource(R.drawable.control_button_on_background);
					onholder.stateButton.setText(R.string.control_text_on);
					Utils.showToast(context, "set ac config ok",
							Toast.LENGTH_SHORT);
					break;
				case 1:
					ViewHolder offholder = (ViewHolder) msg.obj;
					offholder.stateButton
							.setBackgroundResource(R.drawable.control_button_off_background);
					offholder.stateButton.setText(R.string.control_text_off);
					Utils.showToast(context, R.string.sys_msg_ok,
							Toast.LENGTH_SHORT);
					break;
				case 11:
					Utils.showToast(context, R.string.status_device_busy,
							Toast.LENGTH_SHORT);
					break;
				}
			} finally {
				Utils.closeBusyDialog();
			}

		}
	};

}
