/*
 * Fills a grid of preview cells, each holding one bitmap from the shared list. It inflates a cell
 * only when there is no recycled view to reuse, and caches the cell's ImageView in a holder stored
 * as the view's tag.
 */
package com.sc.netvisionpro.compact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

/**
 * Grid cells showing one preview bitmap each; a copy of MainActivity.PreviewGridAdapter. The list
 * is kept by reference, so changes to it show after notifyDataSetChanged.
 */
public class PreviewGridAdapterbak extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Bitmap> dataList;

	public PreviewGridAdapterbak(Context context, ArrayList<Bitmap> dataList) {
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// dataList must be non-null. Its size is read live on every call.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is created once per inflated cell, so findViewById runs only once for each
		// cell.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.preview_grid_item, null);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.preview_image);
			convertView.setTag(holder);
		} else {
			// A recycled cell always carries the ViewHolder that was set as its tag when it was
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageview.setImageBitmap(dataList.get(position));
		return convertView;
	}

	static class ViewHolder {
		public ImageView imageview;
	}
}
