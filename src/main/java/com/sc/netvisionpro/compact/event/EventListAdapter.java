/*
 * Adapts a Vector of Event objects to list rows, and picks an icon and a source-type label for
 * each row from the event's origin, then its module, then its device type. Rows are inflated from
 * eventlistitem once, and their child views are cached in a ViewHolder tag for reuse. Each row
 * shows the device name, the time of day cut from the event time, and the status text. When the
 * event has a media URI, a play button opens the clip list through EventActivity.EVENTACTIVITY.
 * updateData swaps in a whole Vector and asks the list to redraw.
 */
package com.sc.netvisionpro.compact.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.netvisionpro.bean.Event;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.compact.EventActivity;
import com.sc.netvisionpro.compactii.R;

import java.util.Vector;

// 适配器 使每条消息的event、报警类型的不同以确定不同的图标显示
public class EventListAdapter extends BaseAdapter
{
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	/**
	 * Null when the one-argument constructor is used, until updateData supplies a Vector.
	 */
	private Vector<Event> datas = null;
	/**
	 * Holds the event bound by the latest getView call. Each click listener gets its own
	 * reference, so later binds do not change what an earlier button opens.
	 */
	private Event event = null;

	public EventListAdapter(Context context)
	{
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public EventListAdapter(Context context, Vector<Event> events)
	{
		// Chains to the first constructor for the inflater, then keeps the given Vector by
		// reference.
		this(context);
		this.datas = events;
	}

	public int getCount()
	{
		return datas.size();
	}

	public Object getItem(int location)
	{
		return datas.get(location);
	}

	public long getItemId(int location)
	{
		return location;
	}

	/**
	 * Replaces the data reference, and the notify call makes the list query getCount and getView
	 * again for the visible rows.
	 */
	public void updateData(Vector<Event> events)
	{
		this.datas = events;
		notifyDataSetChanged();
	}

	public View getView(final int location, View convertView, ViewGroup parent)
	{
		// Returns no view while there is no data, and location must also be below datas.size().
		if (datas == null)
			return null;
		ViewHolder v = null;
		event = datas.get(location);
		View view = convertView;
		// A new row is inflated and its seven child views looked up once, while a recycled row
		// takes its holder from the tag.
		if (view == null)
		{
			view = layoutInflater.inflate(R.layout.eventlistitem, null);
			v = new ViewHolder();
			v.devIcon = view.findViewById(R.id.eventDevIcon);// 事件源图标
			v.clipIcon = view.findViewById(R.id.clipView);// 录像图标
			v.imageButton = view.findViewById(R.id.eventMoreButtton);// 录像播放按钮
			v.devName = view.findViewById(R.id.eventDevNameText);// 设备名文本
			v.devTime = view.findViewById(R.id.eventDevTimeText);// 时间文本
			v.devChannel = view.findViewById(R.id.eventDevChannelText);// 通道文本
			v.devType = view.findViewById(R.id.eventDevTypeText);// 事件源类型文本
			view.setTag(v);
		}
		else
		{
			v = (ViewHolder) view.getTag();
		}
		
		v.devName.setText(event.getU_name());// 设备名
		// Keeps characters 11 through 18, eight in all. For a time string with a ten-character
		// date and one separator first, that is hh:mm:ss, and a string shorter than 19 characters
		// throws.
		v.devTime.setText(event.getTime().substring(11, 19));// 时间
		v.devChannel.setText(event.getStatus());// 通道
		// Hidden on every bind because rows are recycled, and it is shown again below only for
		// events with a media URI.
		v.imageButton.setVisibility(View.GONE);
		
		// For gateway events, RF-module events are told apart by device type, and every other
		// gateway module uses the gateway icon with a module label. Camera events and any other
		// origin get one fixed icon and label each.
		if (event.getOrigin() == Event.EVENT_ORIGIN_GATEWAY)// 网关事件
		{
			if (event.getModule() == Event.EVENT_MODULE_RF) // RF 模块
			{
				if (event.getU_type() == HMGObject.HMG_TYPE_BINARY_SENSOR)// 二进制传感器
				{
					v.devIcon.setImageResource(R.drawable.aevent_binary);// 设置事件源图标
					v.devType.setText(R.string.el_txt_src_binary_sensor);// 设置事件源类型文本
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_DWS)
				{
					v.devIcon.setImageResource(R.drawable.aevent_door);
					v.devType.setText(R.string.el_txt_src_dws);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_PIR)
				{
					v.devIcon.setImageResource(R.drawable.aevent_pir);
					v.devType.setText(R.string.el_txt_src_pir);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_KEY_FOB)
				{
					v.devIcon.setImageResource(R.drawable.aevent_keyfob);
					v.devType.setText(R.string.el_txt_src_keyfob);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_SIREN)
				{
					v.devIcon.setImageResource(R.drawable.aevent_siren);
					v.devType.setText(R.string.el_txt_src_siren);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_POWER_SWITCH)
				{
					v.devIcon.setImageResource(R.drawable.ahomectrl_power);
					v.devType.setText(R.string.el_txt_src_power_switch);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_ENERGY_SWITCH)
				{
					// Energy switches reuse the binary sensor icon with their own label.
					v.devIcon.setImageResource(R.drawable.aevent_binary);
					v.devType.setText(R.string.el_txt_src_energy_switch);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_ELECTRIC_METER)
				{
					v.devIcon.setImageResource(R.drawable.ahomectrl_meter);
					v.devType.setText(R.string.el_txt_src_eletric_meter);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_LOCK)
				{
					v.devIcon.setImageResource(R.drawable.aevent_lock);
					v.devType.setText(R.string.el_txt_src_lock);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_DIMMER)
				{
					v.devIcon.setImageResource(R.drawable.aevent_dimmer);
					v.devType.setText(R.string.el_txt_src_dimmer);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_CURTAIN)
				{
					v.devIcon.setImageResource(R.drawable.aevent_shade);
					v.devType.setText(R.string.el_txt_src_curtain);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_THERMOSTAT)
				{
					v.devIcon.setImageResource(R.drawable.atemperature_max);
					v.devType.setText(R.string.el_txt_src_thermostat);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_COD)
				{
					v.devIcon.setImageResource(R.drawable.aevent_co);
					v.devType.setText(R.string.el_txt_src_co);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_SMOKE)
				{
					v.devIcon.setImageResource(R.drawable.aevent_smoke);
					v.devType.setText(R.string.el_txt_src_smoke);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_WATRE_SENSOR)
				{
					v.devIcon.setImageResource(R.drawable.ahomectrl_flood);
					v.devType.setText(R.string.el_txt_src_water);
				}
				else if (event.getU_type() == HMGObject.HMG_TYPE_SMART_BATTERY)
				{
					v.devIcon.setImageResource(R.drawable.ahomectrl_smartbattery);
					v.devType.setText(R.string.el_txt_src_battery);
				}
				else
				{
					// An unknown RF device with a null or empty name gets a generic RF device name
					// in place of the blank text.
					if (event.getU_name() == null || event.getU_name().length() < 1)
						v.devName.setText(R.string.el_txt_src_RF_device);
					v.devIcon.setImageResource(R.drawable.aevent_rf);
					v.devType.setText(R.string.el_txt_src_rf);
				}
			}
			else
			{
				if (event.getModule() == Event.EVENT_MODULE_HMG_SYS)
				{
					v.devIcon.setImageResource(R.drawable.agateway);
					v.devType.setText(R.string.el_txt_src_hmg_sys);
				}
				else if (event.getModule() == Event.EVENT_MODULE_HMG_CGI)
				{
					v.devIcon.setImageResource(R.drawable.agateway);
					v.devType.setText(R.string.el_txt_src_hmg_cgi);
				}
				else if (event.getModule() == Event.EVENT_MODULE_HMG_CONFIG)
				{
					v.devIcon.setImageResource(R.drawable.agateway);
					v.devType.setText(R.string.el_txt_src_hmg_config);
				}
				else if (event.getModule() == Event.EVENT_MODULE_HMG_NETWORK)
				{
					v.devIcon.setImageResource(R.drawable.agateway);
					v.devType.setText(R.string.el_txt_src_hmg_network);
				}
				else
				{
					// Any gateway module not listed above falls back to the general system label.
					v.devIcon.setImageResource(R.drawable.agateway);
					v.devType.setText(R.string.el_txt_src_sys);
				}
			}
		}
		else if (event.getOrigin() == Event.EVENT_ORIGIN_CAMERA)
		{
			v.devIcon.setImageResource(R.drawable.acamera);
			v.devType.setText(R.string.el_txt_src_camera);// 栏目中源中添加信息摄像头
		}
		else
		{
			v.devIcon.setImageResource(R.drawable.agateway);// 使其它事件源图标为服务器
			v.devType.setText(R.string.el_txt_src_server);

		}
	
		//添加Event对应录像播放按钮
		v.clipIcon.setVisibility(View.GONE);
		String link = null;

		if ((link = event.getMedia_uri()) != null)
		{
			// Focus is turned off so the button does not take focus from the row, which keeps the
			// row itself clickable in the list.
			v.imageButton.setVisibility(View.VISIBLE);
			v.imageButton.setImageResource(R.drawable.arrow);
			v.imageButton.setFocusable(false);
			// A new listener is made on each bind, tied to this row's event object.
			v.imageButton.setOnClickListener(new ImageButtonOnClickListener(event));
		}
		return view;
	}

	/**
	 * Click handler for the play button, and it holds the event it was made for, not a position.
	 */
	public class ImageButtonOnClickListener implements View.OnClickListener
	{
		private Event media_event = null;

		public ImageButtonOnClickListener(Event media_event)
		{
			this.media_event = media_event;
		}

		public void onClick(View v)
		{
			String link = null;
		
			System.out.println("OnClick");
			// The URI is read again at click time, so if it was cleared after binding, the click
			// does nothing.
			if ((link = media_event.getMedia_uri()) != null)
			{
				// Hands the link to the running EventActivity through its static field, which must
				// be set when the click happens.
				EventActivity.EVENTACTIVITY.loadEventClipListView(link);
			}
		}
	}

	public final class ViewHolder
	{	
		public ImageView devIcon = null;
		public ImageView clipIcon = null;
		public ImageButton imageButton = null;	
		public TextView devName = null;	
		public TextView devTime = null;
		public TextView devChannel = null;
		public TextView devType = null;
		public View view = null;	
	}
}
