package com.sc.netvision.event.cond;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Rows for the event condition list, one EventConditionListItem per condition.
 */
public class EventConditionListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<EventConditionListItem.Data> datas;
	public EventConditionListAdapter(Context context) {
		this.context = context;
	}
	/**
	 * Also redraws the rows, so handing back the same list after changing it shows the change.
	 */
	public void setDatas(ArrayList<EventConditionListItem.Data> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// The list is empty until setDatas is called; a null list shows no rows.
		return (datas == null) ? 0 : datas.size();
	}
	@Override
	public Object getItem(int location) {
		// This throws if called before setDatas. getCount reports 0 until then, so the list never
		// asks.
		return datas.get(location);
	}
	@Override
	public long getItemId(int location) {
		return location;
	}
	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		EventConditionListItem view;
		if (convertView == null) {
			view = new EventConditionListItem(context);
		} else {
			// Recycled rows can only be EventConditionListItem, since getView creates no other
			// kind.
			view = (EventConditionListItem)convertView;
		}
		// Every row, new or recycled, is filled with this position's data.
		view.updateView(datas.get(location));
		return view;
	}
}
