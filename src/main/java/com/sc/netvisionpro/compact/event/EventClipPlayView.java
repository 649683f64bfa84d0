/*
 * Plays one event clip in a VideoView inflated from event_clip_play, starting as soon as the view
 * is built. Before playback the clip URL gets an authentication query: either a Base64-encoded
 * cookie string as xtoken, or, for clips on the gateway, the stored user name and token. A busy
 * dialog is shown while the clip loads and is closed when the player is prepared or reports an
 * error.
 */
package com.sc.netvisionpro.compact.event;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.VideoView;

import com.sc.lib.Base64;
import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class EventClipPlayView extends MyLinearLayout
{
	private Context context;
	private LayoutInflater layoutInflater;
	private VideoView player = null;
	private String url;
	private boolean clipOnHMG;

	public EventClipPlayView(Context context)
	{

		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		init();
	}

	public EventClipPlayView(Context context, String url, boolean clipOnHMG)
	{
		super(context);
		this.url = url;
		this.clipOnHMG = clipOnHMG;
		layoutInflater = LayoutInflater.from(context);
		init();
	}

	private void init()
	{
		View view = layoutInflater.inflate(R.layout.event_clip_play, null);

		player = view.findViewById(R.id.clipPlayer);
		addView(view);
		doPlay();
	}

	private void doPlay()
	{
		if (!clipOnHMG)
		{
			// The appended query begins with "?", so the url passed in is expected to carry no
			// query of its own.
			url += "?xtoken=" + Base64.encode(Utils.getCookies());
		}
		else
		{
			url += ("?user_name=" + Utils.g_user + "&user_token=" + Utils.g_token);
		}
		player.setVideoURI(Uri.parse(url));

		player.requestFocus();

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				Utils.closeBusyDialog();
			}
		});

	player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Utils.closeBusyDialog();
				// Returning false lets the platform handle the error too, which then calls any
				// completion listener.
				return false;
			}
		});

		// start() only queues playback until the asynchronous prepare finishes, so the dialog
		// opened next is closed later by the prepared or error listener.
		player.start();
		Utils.openBusyDialog(getResources().getString(R.string.sys_wait_hint),
				getResources().getString(R.string.sys_load_hint));
	}

}
