/*
 * Feeds a brand list with one row per Brand, showing its toString text and a check icon only when
 * isSelect is true. Rows are recycled through a ViewHolder kept as the view's tag. Backgrounds are
 * rounded by position: a lone row is fully rounded, and otherwise the first, last and middle rows
 * get top, bottom and middle shapes. updateData swaps in a new list and redraws.
 */
package com.sc.netvisionpro.compact.extender.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.netvisionpro.bean.Brand;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

public class DeviceBrandListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Brand> datas;
	private LayoutInflater layoutInflater = null;

	public DeviceBrandListAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public DeviceBrandListAdapter(Context context, ArrayList<Brand> datas) {
		this(context);
		this.datas = datas;
	}

	/**
	 * Dereferences datas, so the one-argument constructor needs updateData before the list is
	 * shown.
	 */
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

	public void updateData(ArrayList<Brand> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		View view = null;
		if (datas == null || datas.size() < 1) {
			return view;
		}

		Brand data = datas.get(location);

		ViewHolder holder = null;
		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.device_brandlist_item, null);
			holder = new ViewHolder();
			holder.checkImage = (ImageView) view
					.findViewById(R.id.imageCheckIcon);
			holder.brandTextView = (TextView) view
					.findViewById(R.id.brandTextView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// With one brand the row is fully rounded. With, say, four brands, row 0 is top, row 3 is
		// bottom and rows 1 and 2 are middle.
		if (datas.size() == 1) {
			view.setBackgroundResource(R.drawable.background_view_rounded_single);
		} else if (datas.size() > 1) {
			if (location == 0) {
				view.setBackgroundResource(R.drawable.background_view_rounded_top);
			} else if (location == datas.size() - 1) {
				view.setBackgroundResource(R.drawable.background_view_rounded_bottom);
			} else {
				view.setBackgroundResource(R.drawable.background_view_rounded_middle);
			}
		}

		holder.brandTextView.setText(data.toString());

		// INVISIBLE keeps the icon's space in the layout, so the brand text stays aligned whether
		// or not the row is selected.
		if (data.isSelect()) {
			holder.checkImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkImage.setVisibility(View.INVISIBLE);
		}
		
		return view;

	}

	public final class ViewHolder {
		public ImageView checkImage = null;
		public TextView brandTextView = null;
	}

}
