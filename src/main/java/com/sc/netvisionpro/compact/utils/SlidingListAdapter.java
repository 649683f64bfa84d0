/*
 * Backs a list of icons, one row per string in the given list, picking each row's image from how
 * the string ends. Rows are built from the slidinglistitem layout or reused, and only the
 * ImageView in each row is set.
 */
package com.sc.netvisionpro.compact.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

public class SlidingListAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private ImageView imageView = null;
	/**
	 * Held as given; getCount, getItem and getView read the caller's list directly, so a null list
	 * fails on first use.
	 */
	private ArrayList<String> dataList = null;

	public SlidingListAdapter(Context context, ArrayList<String> dataList) {
		this.dataList = dataList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its ImageView is looked up again; the imageView field
		// just holds the view of the row being filled.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.slidinglistitem, null);
			imageView = convertView.findViewById(R.id.slidingImageItem);
		} else {
			imageView = convertView.findViewById(R.id.slidingImageItem);
		}
		
		String name = dataList.get(position);
		// The first matching suffix wins; a name that matches none leaves the image the view
		// already shows, which on a reused row is the previous row's icon.
		if(name.endsWith("audiooff")){
			imageView.setImageResource(R.drawable.audiodownload);
		}else if(name.endsWith("audioon")){
			imageView.setImageResource(R.drawable.audiodownload_on);
		}else if(name.endsWith("audiouploadoff")){
			imageView.setImageResource(R.drawable.audioupload);
		}else if(name.endsWith("audiouploadon")){
			imageView.setImageResource(R.drawable.audioupload_on);
		}else if(name.endsWith("info")){
			imageView.setImageResource(R.drawable.device_info);
		}else if(name.endsWith("ledoff")){
			imageView.setImageResource(R.drawable.led);
		}else if(name.endsWith("ledon")){
			imageView.setImageResource(R.drawable.led);
		}else if(name.endsWith("recordoff")){
			imageView.setImageResource(R.drawable.record);
		}else if(name.endsWith("recordon")){
			imageView.setImageResource(R.drawable.record_on);
		}else if(name.endsWith("snapshot")){
			imageView.setImageResource(R.drawable.snapshot);
		}
		return convertView;
	}
	
	
}
