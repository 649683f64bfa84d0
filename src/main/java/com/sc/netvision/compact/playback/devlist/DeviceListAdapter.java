/*
 * Backs a list with an array of IPDevice, giving one DeviceListItemView per entry and using each
 * row's position as its id.
 */
package com.sc.netvision.compact.playback.devlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sc.netvisionpro.bean.IPDevice;

public class DeviceListAdapter extends BaseAdapter {
	
	private Context context = null;
	private IPDevice[] devs = null;
	
	/**
	 * Leaves devs null, so getCount returns 0 and getView returns null.
	 */
	public DeviceListAdapter(Context ctx) {
		context = ctx;
	}
	
	public DeviceListAdapter(Context ctx, IPDevice[] dev) {
		context = ctx;
		devs = dev;
	}

	@Override
	public int getCount() {
		return devs==null?0:devs.length;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the array directly, so a position outside it throws.
		return devs[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change if the array order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (devs == null)
			return null;
		DeviceListItemView vi = null;
		// A recycled convertView is updated for the new position too.
		if (convertView == null) {
			vi = new DeviceListItemView(context);
			vi.updateView(devs[position], position);
			convertView = vi;
		} else {
			((DeviceListItemView) convertView).updateView(devs[position], position);
		}
		return convertView;
	}

}
