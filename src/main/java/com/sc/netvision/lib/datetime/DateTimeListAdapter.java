/*
 * Adapts a list of DateTimeListItemView.Data rows to a list view, building one
 * DateTimeListItemView per row and filling it from the row at that position. Every new row view
 * gets the two drawable ids through setRes, so each row shows the date icon or the clock icon
 * according to its bDateMode flag.
 */
package com.sc.netvision.lib.datetime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class DateTimeListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DateTimeListItemView.Data> datas;
	private int rDate = 0;
	private int rClock = 0;
	public DateTimeListAdapter(Context context, int rDate, int rClock) {
		this.rDate = rDate;
		this.rClock = rClock;
		this.context = context;
	}
	public DateTimeListAdapter(Context context, ArrayList<DateTimeListItemView.Data> datas, int rDate, int rClock) {
		this(context, rDate, rClock);
		setDatas(datas);
	}
	public void setDatas(ArrayList<DateTimeListItemView.Data> datas) {
		this.datas = datas;
	}
	@Override
	public int getCount() {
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
			DateTimeListItemView view;
			if (convertView == null) {
				view = new DateTimeListItemView(context);
				view.setRes(rDate, rClock);
				view.updateView(datas.get(location));
			} else {
				view = (DateTimeListItemView)convertView;
				view.updateView(datas.get(location));
			}
			return view;
		}
	}
}
