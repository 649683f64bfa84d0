/*
 * A container view that first shows the event_clip_list layout. When its handler gets message 1
 * carrying a clip link, it swaps that layout for a clip player built by Utils.playClip and stores
 * the player in EventActivity.currentView. The busy dialog is closed after every message the
 * handler gets, whatever its code.
 */
package com.sc.netvisionpro.compact.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvisionpro.compact.EventActivity;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class EventClipListView extends MyLinearLayout
{
	private Context context;
	private LayoutInflater layoutInflater = null;
	private MyLinearLayout player = null;
	private String link = "";

	public EventClipListView(Context context)
	{
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		init();
	}

	public EventClipListView(Context context, String link)
	{
		super(context);
		this.context = context;
		this.link = link;
		layoutInflater = LayoutInflater.from(context);
		init();
	}

	private void init()
	{
		addView(layoutInflater.inflate(R.layout.event_clip_list, null));

	}

	/**
	 * Message 0 does nothing here, but the finally block still closes the busy dialog, and any
	 * other code goes to the default Handler handling.
	 */
	private Handler uiHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					case 0:
						break;
					case 1:
						// msg.obj carries the clip url
						enterPlayView(String.valueOf(msg.obj));
						break;
					default:
						super.handleMessage(msg);
						break;
				}
			}
			finally
			{

				Utils.closeBusyDialog();
			}
		}
	};
	
	private void enterPlayView(String link)
	{	
		// Views are cleared on every call, while the player is built and added only while player
		// is still null.
		removeAllViews();
		if (player == null)
		{
			player = Utils.playClip(context, link);		
			addView(player);
			EventActivity activity = (EventActivity) context;
			EventActivity.currentView = player;
		}
	}
}
