/*
 * Adapts a list of ClipListItemView.Data entries to a list view, creating a ClipListItemView with
 * the device and arrow drawable ids when no view can be reused, and refreshing the view from the
 * entry at the requested position.
 */
package com.sc.netvision.lib.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ClipListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ClipListItemView.Data> datas;
	private int rDevice = 0;
	private int rArrow = 0;
	public ClipListAdapter(Context context, int rDevice, int rArrow) {
		this.context = context;
		this.rDevice = rDevice;
		this.rArrow = rArrow;
	}
	public ClipListAdapter(Context context, ArrayList<ClipListItemView.Data> datas, int rDevice, int rArrow) {
		this(context, rDevice, rArrow);
		setDatas(datas);
	}
	public void setDatas(ArrayList<ClipListItemView.Data> datas) {
		this.datas = datas;
	}
	@Override
	public int getCount() {
		// Reads the list directly, so setDatas must have supplied a list before the view asks for
		// its count.
		return datas.size();
	}
	@Override
	public Object getItem(int location) {
		return datas.get(location);
	}
	@Override
	public long getItemId(int location) {
		return location;
	}
	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		if (datas == null) {
			return null;
		} else {
			ClipListItemView view;
			if (convertView == null) {
				view = new ClipListItemView(context, rDevice, rArrow);
				view.updateView(datas.get(location));
			} else {
				// A recycled view is assumed to come from this adapter, so the cast holds;
				// updateView refills all its texts and icons.
				view = (ClipListItemView)convertView;
				view.updateView(datas.get(location));
			}
			return view;
		}
	}
}
