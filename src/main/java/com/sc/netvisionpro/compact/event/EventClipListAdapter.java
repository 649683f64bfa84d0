/*
 * Feeds a list view with clip rows taken from a caller-supplied list of ClipListItemView.Data
 * entries. Each row is inflated once from the event_clip_list_item layout, and its child views are
 * cached in a ViewHolder stored as the row's tag, so recycled rows reuse that holder. Every bind
 * sets a fixed camera icon and arrow, then copies the entry's device name, clip time and clip
 * duration into the text views.
 */
package com.sc.netvisionpro.compact.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.netvision.lib.listview.ClipListItemView;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

public class EventClipListAdapter extends BaseAdapter
{
	private LayoutInflater layoutInflater;// 布局

	private Context context;// 运行上下文

	/**
	 * The caller's list is kept by reference, so getCount and getView always read its current
	 * contents.
	 */
	private ArrayList<ClipListItemView.Data> dataList;// 数据集合

	public EventClipListAdapter(Context context, ArrayList<ClipListItemView.Data> results)
	{
		this.context = context;
		dataList = results;
		// 创建视图容器并设置上下文
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return dataList.size();
	}

	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	/**
	 * The row id is just the position, so an id no longer points to the same entry after entries
	 * are inserted or removed before it.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int location, View convertView, ViewGroup parent)
	{
		// 用于装载列表项的View对象
		View contentView = null;
		// Only a fresh row needs inflating and its children looked up, because a recycled
		// convertView already carries its holder as the tag read below.
		if (null == convertView)
		{
			// 容器对象，用以放置列表项中的所有组件
			ViewHolder holder = new ViewHolder();
			// 根据布局文件event_clip_list_item创建View对象，给contentView
			contentView = layoutInflater.inflate(R.layout.event_clip_list_item, null);
			// 获得布局文件中的组件的引用
			holder.img_Clip_Item_CameraIcon = contentView.findViewById(R.id.clip_item_cameraIcon);// 摄像头图标的view
			holder.clip_item_dev_name = contentView.findViewById(R.id.clip_item_dev_name);// 设备名称的view
			holder.txt_Clip_Item_Time = contentView.findViewById(R.id.clip_item_time);// 时间的view
			holder.txt_Clip_Item_Dura = contentView.findViewById(R.id.clip_item_duratime);// 时长的view
			holder.img_Clip_Item_Arrow = contentView.findViewById(R.id.clip_item_arrow);// 箭头图标的view
			// 将holder变成tag设置保存在容器view中
			contentView.setTag(holder);
		}
		else
		{
			// 复用已有的view
			contentView = convertView;
		}
		ViewHolder holder = (ViewHolder) contentView.getTag();
		// Both icons are the same for every row, and the three texts are read directly from the
		// Data fields at this position, which must be below the list size.
		holder.img_Clip_Item_CameraIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.rc8221));// 设置摄像头图标的图片
		holder.clip_item_dev_name.setText(dataList.get(location).sDevName);// 为设备名称view设置文本
		holder.img_Clip_Item_Arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow));// 设置箭头图标的图片
		holder.txt_Clip_Item_Time.setText(dataList.get(location).sClpTime);// 为时间view设置文本
		holder.txt_Clip_Item_Dura.setText(dataList.get(location).sClpDura);// 为时长view设置文本

		return contentView;
	}

	/** 放置列表项中组件 */
	class ViewHolder
	{
		public ImageView img_Clip_Item_CameraIcon;// 摄像头图标view
		public TextView clip_item_dev_name;// 设备名称view
		public TextView txt_Clip_Item_Time;// 时间view
		public TextView txt_Clip_Item_Dura;// 时长view
		public ImageView img_Clip_Item_Arrow;// 箭头图标view
	}

}
