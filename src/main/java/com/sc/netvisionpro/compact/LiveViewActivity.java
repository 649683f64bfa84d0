/*
 * Shows the live video of one camera as an HLS stream in an H264PlayerView or as MJPEG frames in a
 * VideoPlayer, choosing between them by the stream type in the saved server settings. Other code
 * hands over the active player through uiHandler messages: 0 carries a VideoPlayer and 5 carries
 * an H264PlayerView, and either one rebuilds the side panel's action list for that camera. Panel
 * actions and pan-tilt arrow taps run Utils calls on worker threads, which report back through
 * uiHandler. Touches on the MJPEG view record whether the finger moved past the touch slop, and a
 * move stops both the arrow overlay and pan-tilt commands.
 */
package com.sc.netvisionpro.compact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sc.lib.ui.video.VideoPlayer;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.SlidingListAdapter;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compact.view.H264PlayerView;
import com.sc.netvisionpro.compactii.R;
import com.sercomm.widget.DragListView;
import com.sercomm.widget.Panel;
import com.sercomm.widget.easing.interploator.EasingType;
import com.sercomm.widget.easing.interploator.ExpoInterpolator;

import java.util.ArrayList;


public class LiveViewActivity extends Activity implements
		Panel.OnPanelListener, View.OnClickListener, View.OnTouchListener {
	/**
	 * Static so that stopVideo and startVideo can reach the current MJPEG player without an
	 * instance; it is replaced only in setVedioPlayer.
	 */
	public static VideoPlayer vPlayer = null;
	public static LiveViewActivity LIVEVIEWACTIVITY = null;
	private Panel panel = null;
	private DragListView slidingList = null;
	private SlidingListAdapter slidinglistAdapter = null;
	private ImageView centerImage = null;
	private ArrayList<String> panelList = new ArrayList<String>();
	private VideoPlayer mainVideo = null;
	private IPDevice icam = null;
	private H264PlayerView h264Player = null;
	private ImageView no_image = null;
	private Button live_view_refresh = null;

	private Thread thrdPT = null;

	private Context context = null;
	private String uri = "";
	private ImageView lp_top = null;
	private ImageView lp_bottom = null;
	private ImageView lp_left = null;
	private ImageView lp_right = null;
	private ImageView lp_center = null;
	private String streamType = null;

	/**
	 * Label mode passed to vPlayer.setLabelStatus; each tap on the info item cycles it -1, 0, 1,
	 * 2, 3, 4 and back to -1, and setting a new player resets it to -1.
	 */
	private int infoMode = -1;
	/**
	 * Set by onTouch once a drag passes iStSLOP; while it is true, clicks on the video neither
	 * show the arrows nor send pan-tilt commands.
	 */
	private boolean isMoved = false;
	private PointF pDWN = new PointF();
	/**
	 * Touch slop in pixels, filled in by initPanelImage; until a player is set it stays 0, so any
	 * ACTION_MOVE reaches the distance test and counts as a drag.
	 */
	private int iStSLOP = 0;

	/**
	 * Scales a decoded drawable to a square whose side follows screen density: 32 px for low, 48
	 * for medium, 64 for high, and 32 for any other density. If decoding gives null or dm is null,
	 * the decoded result is returned unscaled. Passing false as the filter flag gives
	 * nearest-neighbour scaling.
	 */
	static Bitmap loadIconPT(Context ctx, DisplayMetrics dm, int res) {
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), res);
		int wh = 32;
		if (bmp != null && dm != null) {
			switch (dm.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:// 120
				wh = 32;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:// 160
				wh = 48;
				break;
			case DisplayMetrics.DENSITY_HIGH:// 240
				wh = 64;
				break;
			}
			bmp = Bitmap.createScaledBitmap(bmp, wh,
					wh, false);
		}
		return bmp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.liveview);
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Re-reads the stream type each time the screen comes to the front, so a setting changed
		// elsewhere swaps which player view is visible.
		updateData();
		super.onResume();
	}

	public static void stopVideo() {
		if (vPlayer != null) {
			vPlayer.stop();
		}
	}

	public static void startVideo() {
		if (vPlayer != null) {
			vPlayer.start();
		}
	}

	private void init() {
		Utils.setScrennBright(this);

		LIVEVIEWACTIVITY = this;
		context = this;

		// The stream type must be "H264" or "MJPEG"; any other value leaves both video views at
		// their layout visibility.
		Config.ConfigInfo cfgInfo = Config.readServerSetting();
		streamType = cfgInfo.rmd_streamtype;

		panel = findViewById(R.id.leftPanel);
		slidingList = findViewById(R.id.panelList);
		live_view_refresh = findViewById(R.id.live_view_refresh);
		live_view_refresh.setOnClickListener(this);

		lp_top = findViewById(R.id.lp_top);
		lp_top.setOnClickListener(this);
		lp_bottom = findViewById(R.id.lp_bottom);
		lp_bottom.setOnClickListener(this);
		lp_left = findViewById(R.id.lp_left);
		lp_left.setOnClickListener(this);
		lp_right = findViewById(R.id.lp_right);
		lp_right.setOnClickListener(this);
		lp_center = findViewById(R.id.lp_center);
		lp_center.setOnClickListener(this);

		slidinglistAdapter = new SlidingListAdapter(LiveViewActivity.this,
				panelList);
		slidingList.setDivider(null);
		slidingList.setAdapter(slidinglistAdapter);
		slidingList.setOnItemClickListener(new panelItemOnClickListener());

		panel.setOnPanelListener(LiveViewActivity.this);
		panel.setInterpolator(new ExpoInterpolator(EasingType.Type.OUT));

		mainVideo = findViewById(R.id.centerImage);
		mainVideo.setOnClickListener(this);
		mainVideo.setOnTouchListener(this);

		h264Player = findViewById(R.id.h264CenterImage);
		h264Player.setOnClickListener(this);

		no_image = findViewById(R.id.h264_no_image);

		if (streamType.equals("H264")) {
			h264Player.setVisibility(View.VISIBLE);
			mainVideo.setVisibility(View.INVISIBLE);
			final String uri = "http://" + cfgInfo.rmd_serv + ":"
					+ cfgInfo.rmd_httpport + "/HLS/"
					+ Utils.getDev(2).getBeacon() + "/stream.m3u8";
			// The path is set before the player's surface comes up; the probe runs on a worker,
			// and a stream that does not answer 200 swaps the player for the placeholder.
			h264Player.setPath(uri);
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!Utils.isStreamServed(uri)) {
						// The probe runs off the main thread, so the visibility change is posted
						// back to it through uiHandler.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								h264Player.setVisibility(View.INVISIBLE);
								no_image.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}).start();

		} else if (streamType.equals("MJPEG")) {
			h264Player.setVisibility(View.GONE);
			mainVideo.setVisibility(View.VISIBLE);
		}

		setPlayerHeight();
	}

	/**
	 * Both video views get one shared LayoutParams: display width minus 20 px, a 4:3 height worked
	 * out with integer division, 10 px side margins and a 100 px top margin. For example, a 720 px
	 * display gives width 700 and height (700 / 4) * 3 = 525.
	 */
	private void setPlayerHeight() {
		WindowManager manager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		int width = display.getWidth() - 20;
		int height = (width / 4) * 3;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.setMargins(10, 100, 10, 0);

		mainVideo.setLayoutParams(lp);

		h264Player.setLayoutParams(lp);
	}

	private void updateData() {
		Config.ConfigInfo cfgInfo = Config.readServerSetting();
		streamType = cfgInfo.rmd_streamtype;

		if (streamType.equals("H264")) {
			h264Player.setVisibility(View.VISIBLE);
			mainVideo.setVisibility(View.INVISIBLE);
		} else if (streamType.equals("MJPEG")) {
			h264Player.setVisibility(View.GONE);
			mainVideo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns audio download off on the previous player before dropping it, then points the new
	 * player's output at mainVideo's image, notice text and label. It takes icam from the new
	 * player's device, resets the info mode and rebuilds the panel with the snapshot, audio and
	 * info items.
	 */
	public void setVedioPlayer(VideoPlayer v) {
		if (vPlayer != null)
			vPlayer.setAudioDownloadON(false);
		vPlayer = null;
		vPlayer = v;
		vPlayer.setMainViewInfo(mainVideo.getVideoImage(),
				mainVideo.getNoticeText(), mainVideo.getLabel());
		icam = vPlayer.getDev();
		infoMode = -1;
		initPanelImage(true);
	}

	/**
	 * Compares devices by reference, so choosing the preview already shown does nothing. Otherwise
	 * the centre view takes the preview's path and device, and the panel is rebuilt with no items,
	 * because each addition in initPanelImage needs isInfo.
	 */
	public void setH264VideoPlayer(H264PlayerView v) {
		// h264Player stays the centre view, which takes the chosen preview's stream.
		if (h264Player.getDevice() != v.getDevice()) {
			h264Player.setMainVideo(v.getPath(), v.getDevice());
			icam = h264Player.getDevice();
			initPanelImage(false);
		}
	}

	/**
	 * With isInfo true the list becomes snapshot, then audioon or audiooff from the current
	 * player's audio state, then info; this case needs vPlayer to be set. The touch slop is
	 * refreshed here as well.
	 */
	private void initPanelImage(boolean isInfo) {
		iStSLOP = ViewConfiguration.get(context).getScaledTouchSlop();
		panelList.clear();
		if (isInfo) {
			panelList.add("snapshot");

			if (vPlayer.getAudioON()) {
				panelList.add("audioon");
			} else {
				panelList.add("audiooff");
			}
		}

		if (isInfo) {
			panelList.add("info");
		}

		slidinglistAdapter.notifyDataSetChanged();
	}

	/** 客户端通讯------设置LED状态 */
	private void setLedStatus(final IPDevice camera, final int led) {
		// The busy dialog opened here is closed by uiHandler once the worker's message arrives.
		Utils.openBusyDialog(
				getResources().getString(R.string.sys_wait_hint),
				getResources().getString(R.string.sys_set_hint),
				context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					if (Utils.CameraLedControl(camera, led, context)) {
						// A successful call reports what 6 with obj 1 for on or 0 for off, and
						// uiHandler relabels the LED item from it. A failure sends what -10, which
						// matches no case in uiHandler, so its only effect is closing the busy
						// dialog.
						if (led == 1) {
							msg.obj = 1;
						} else {
							msg.obj = 0;
						}
						msg.what = 6;
					} else {
						msg.what = -10;
					}
				} finally {
					uiHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/** 客户端通讯------获取LED状态 */
	private void getLedStruts(final IPDevice camera) {
		Utils.openBusyDialog(
				getResources().getString(R.string.sys_wait_hint),
				getResources().getString(R.string.sys_set_hint),
				context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// uiHandler unboxes this result as an Integer, where 1 means on and any other
					// value means off.
					msg.obj = Utils.GetCameraLedStatus(camera, context);
					msg.what = 6;
				} finally {
					uiHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onPanelClosed(Panel panel) {
	}

	@Override
	public void onPanelOpened(Panel panel) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
			int orientation = this.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			}
		}
	}

	private void getAudioStatus(final IPDevice camera) {
		Utils.openBusyDialog(
				getResources().getString(R.string.sys_wait_hint),
				getResources().getString(R.string.sys_set_hint),
				context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					msg.what = 7;
				} finally {
					uiHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread from a panel tap. It switches the player's audio, relabels the first
	 * audio item and then sends message 3, so the adapter redraws the changed list and the busy
	 * dialog is closed.
	 */
	private void setAudioStatus(boolean status) {
		Message msg = new Message();
		try {
			vPlayer.setAudioDownloadON(status);
			for (int j = 0; j < panelList.size(); j++) {
				String name = panelList.get(j);
				if (name.endsWith("audioon") || name.endsWith("audiooff")) {
					if (status == true) {
						panelList.set(j, "audioon");
					} else {
						panelList.set(j, "audiooff");
					}
					break;
				}
			}
			msg.what = 3;
		} finally {
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Acts on the ending of the tapped item's name: an audio item switches audio to the opposite
	 * state, info advances the label mode, and an LED item asks the camera for the opposite state.
	 */
	class panelItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			final String name = panelList.get(position);
			if (name.endsWith("audiooff")) {
				setAudioStatus(true);
			} else if (name.endsWith("audioon")) {
				setAudioStatus(false);
			} else if (name.endsWith("audiouploadoff")
					|| name.endsWith("audiouploadon")) {
			} else if (name.endsWith("info")) {
				// A value outside -1..4 matches no case and is passed on unchanged.
				switch (infoMode) {
				case -1:
					infoMode = 0;
					break;
				case 0:
					infoMode = 1;
					break;
				case 1:
					infoMode = 2;
					break;
				case 2:
					infoMode = 3;
					break;
				case 3:
					infoMode = 4;
					break;
				case 4:
					infoMode = -1;
					break;
				}
				LiveViewActivity.vPlayer.setLabelStatus(infoMode);
			} else if (name.endsWith("ledoff")) {
				setLedStatus(icam, 1);
			} else if (name.endsWith("ledon")) {
				setLedStatus(icam, 0);
			} else if (name.endsWith("recordoff") || name.endsWith("recordon")) {
			} else if (name.endsWith("snapshot")) {
				// The row stays disabled while doSnapshot runs on the main thread, and the finally
				// turns it back on even when the snapshot throws.
				view.setEnabled(false);
				try {
					vPlayer.doSnapshot();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					view.setEnabled(true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == live_view_refresh) {
			Utils.refreshDeviceList(context, true);
		} else if (v == mainVideo) {
			int[] top_location = new int[2];
			lp_top.getLocationOnScreen(top_location);
			int[] btm_location = new int[2];
			lp_bottom.getLocationOnScreen(btm_location);
			int[] left_location = new int[2];
			lp_left.getLocationOnScreen(left_location);
			int[] right_location = new int[2];
			lp_right.getLocationOnScreen(right_location);

			RelativeLayout.LayoutParams para;
			para = (RelativeLayout.LayoutParams) lp_left.getLayoutParams();

			lp_left.setLayoutParams(para);

			// The arrows appear only for a camera whose pan-tilt flag is 1 and only after a tap,
			// not a drag, and message 4 hides them again 3000 ms later. This branch needs icam to
			// be set by a player handover.
			if (icam.getHas_pan_tilt() == 1) {
				if (!isMoved) {
					setArrowVisible(true);
					Message msg = Message.obtain();
					msg.what = 4;
					uiHandler.sendMessageDelayed(msg, 3000);
				}
			}
		} else if (v == h264Player) {
			int[] top_location = new int[2];
			lp_top.getLocationOnScreen(top_location);
			int[] btm_location = new int[2];
			lp_bottom.getLocationOnScreen(btm_location);
			int[] left_location = new int[2];
			lp_left.getLocationOnScreen(left_location);
			int[] right_location = new int[2];
			lp_right.getLocationOnScreen(right_location);

			RelativeLayout.LayoutParams para;
			para = (RelativeLayout.LayoutParams) lp_left.getLayoutParams();

			lp_left.setLayoutParams(para);

			if (icam.getHas_pan_tilt() == 1) {
				if (!isMoved) {
					setArrowVisible(true);
					Message msg = Message.obtain();
					msg.what = 4;
					uiHandler.sendMessageDelayed(msg, 3000);
				}
			}
		} else if (v == lp_top) {
			// Arrow codes passed to controlPT are top 1, bottom 2, left 3, right 4 and centre 0.
			// In H264 mode the device comes from h264Player, otherwise from vPlayer.
			if (streamType.equals("H264")) {
				controlPT(h264Player.getDevice(), 1);
			} else {
				controlPT(vPlayer.getDev(), 1);
			}
		} else if (v == lp_bottom) {
			if (streamType.equals("H264")) {
				controlPT(h264Player.getDevice(), 2);
			} else {
				controlPT(vPlayer.getDev(), 2);
			}
		} else if (v == lp_left) {
			if (streamType.equals("H264")) {
				controlPT(h264Player.getDevice(), 3);
			} else {
				controlPT(vPlayer.getDev(), 3);
			}
		} else if (v == lp_right) {
			if (streamType.equals("H264")) {
				controlPT(h264Player.getDevice(), 4);
			} else {
				controlPT(vPlayer.getDev(), 4);
			}
		} else if (v == lp_center) {
			if (streamType.equals("H264")) {
				controlPT(h264Player.getDevice(), 0);
			} else {
				controlPT(vPlayer.getDev(), 0);
			}
		}
	}

	/**
	 * The arrows and the side panel are shown in turn: showing the arrows makes the panel
	 * INVISIBLE, which keeps its layout space, and hiding them uses GONE and brings the panel
	 * back.
	 */
	private void setArrowVisible(boolean visible) {
		if (visible) {
			lp_top.setVisibility(View.VISIBLE);
			lp_bottom.setVisibility(View.VISIBLE);
			lp_left.setVisibility(View.VISIBLE);
			lp_right.setVisibility(View.VISIBLE);
			lp_center.setVisibility(View.VISIBLE);
			panel.setVisibility(View.INVISIBLE);
		} else {
			lp_top.setVisibility(View.GONE);
			lp_bottom.setVisibility(View.GONE);
			lp_left.setVisibility(View.GONE);
			lp_right.setVisibility(View.GONE);
			lp_center.setVisibility(View.GONE);
			panel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Allows one pan-tilt request at a time: while thrdPT is non-null, further taps are dropped
	 * until the worker's finally clears it. Requests are also ignored for a null device or after a
	 * drag.
	 */
	private void controlPT(final IPDevice dev, final int dir) {
		if ((dev != null) && (!isMoved)) {
			if (null == thrdPT) {
				thrdPT = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (uri != null)
								Utils.CameraPTControl(dev, dir,
										LiveViewActivity.this);
						} finally {
							thrdPT = null;
						}
					}
				});
				thrdPT.start();
			}
		}
	}

	/**
	 * For example, with a slop of 8 px a move of (6, 6) from the down point gives about 8.49 and
	 * sets isMoved. The event always goes on to vPlayer.touchEvent, and returning false lets the
	 * click listener still fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isMoved = false;
			pDWN.x = event.getX();
			pDWN.y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float xOfs = pDWN.x - event.getX();
			float yOfs = pDWN.y - event.getY();
			if (Math.sqrt(xOfs * xOfs + yOfs * yOfs) >= iStSLOP) {
				isMoved = true;
			}

			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		vPlayer.touchEvent(v, event);
		return false;
	}

	/**
	 * Runs on the main thread and closes the busy dialog after every message, including ones from
	 * paths that never opened it, such as the 3000 ms arrow-hide timer.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					setVedioPlayer((VideoPlayer) msg.obj);
					break;
				case 1:
					Bitmap bmp = (Bitmap) msg.obj;
					centerImage.setImageBitmap(bmp);
					break;
				case 3:
					slidinglistAdapter.notifyDataSetChanged();
					break;
				case 4:
					setArrowVisible(false);
					break;
				case 5:
					setH264VideoPlayer((H264PlayerView) msg.obj);
					break;
				case 6:
					// obj must be an Integer; only the first item ending in ledoff or ledon is
					// relabelled, then the list is redrawn.
					int i = (Integer) msg.obj;
					for (int j = 0; j < panelList.size(); j++) {
						String name = panelList.get(j);
						if (name.endsWith("ledoff") || name.endsWith("ledon")) {
							if (i == 1) {
								panelList.set(j, "ledon");
							} else {
								panelList.set(j, "ledoff");
							}
							break;
						}
					}
					slidinglistAdapter.notifyDataSetChanged();
					break;
				}
			} finally {
				Utils.closeBusyDialog();
			}
		}
	};

}
