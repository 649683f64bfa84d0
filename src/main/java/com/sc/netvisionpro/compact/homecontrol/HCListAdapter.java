/*
 * Renders a flat list of `HomeControlItemObj` wrappers and picks the row view from each item's
 * type code. Type 0 inflates a name row whose name text is hidden. Type 2 builds an
 * `HCListItemView` from the wrapped `HMGObject`, the parent `HmgDevice`'s `getDev()` and the
 * parent index. The list can be given in the constructor or later through `updataData`, which
 * replaces it and notifies the attached view.
 */
package com.sc.netvisionpro.compact.homecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sc.netvision.homectrl.list.HCListItemView;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.HmgDevice;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

/**
 * Adapter for the home control list.
 * 
 */
public class HCListAdapter  extends BaseAdapter {
	private Context context=null;
	private ArrayList<HomeControlItemObj> HomeItemObjs = null;
	private LayoutInflater layoutInflater = null;
	private boolean useScreenWidth = false;

	public HCListAdapter(Context context, ArrayList<HomeControlItemObj> HomeItemObjs , boolean useScreenWidth) {
		this.context=context;
		layoutInflater = LayoutInflater.from(context);
		this.HomeItemObjs = HomeItemObjs;
		this.useScreenWidth = useScreenWidth;
	}
	
	public HCListAdapter(Context context, boolean useScreenWidth) {
		this.context=context;
		layoutInflater = LayoutInflater.from(context);
		this.useScreenWidth = useScreenWidth;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the constructor without a list is usable until
		// `updataData` is called.
		return HomeItemObjs == null ? 0 : HomeItemObjs.size();
	}
	
	@Override
	public Object getItem(int location) {
		return HomeItemObjs.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The id is just the position.
		return location;
	}
	
	public void updataData(ArrayList<HomeControlItemObj> HomeItemObjs) {
		this.HomeItemObjs = HomeItemObjs;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are never recycled for types 0 and 2, because a new view is built on every call.
		// For any other type, the `convertView` passed in is returned as it is, which may be null.
		HomeControlItemObj hmgItemObj = HomeItemObjs.get(position);
		switch (hmgItemObj.getType()) {
		case 0:
	        ViewHolder holder = new ViewHolder();    
			HmgDevice homeControlObj = (HmgDevice)hmgItemObj.getHomeControlObj();
			convertView = layoutInflater.inflate(R.layout.control_hmg_name_item, null);
			holder.devName = convertView.findViewById(R.id.homeDeviceNameText);
			holder.devName.setVisibility(View.GONE);
			convertView.setTag(holder);  
			break;
		case 2:
			HMGObject hmgobj = (HMGObject)hmgItemObj.getHomeControlObj();
			// For type 2 the parent object must be an `HmgDevice`, otherwise this cast throws a
			// `ClassCastException`.
			HmgDevice hdev = (HmgDevice)hmgItemObj.getFatherObj();
			convertView = new HCListItemView(context,hmgobj,hdev.getDev(),hmgItemObj.getFatherIndex(),useScreenWidth);
			break;

		default:
			break;
		}
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView devName = null;
		public String name = null;
	}
}
