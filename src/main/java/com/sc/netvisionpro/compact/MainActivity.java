/*
 * Runs the app's main screen: a row of five tab icons, each of which embeds a child activity's
 * window in a shared container, and a row of small camera previews. The previews are played as
 * MJPEG VideoPlayer views or as H264PlayerView views, depending on the configured stream type.
 * onCreate reads the configuration and screen sizes into static fields, then loads the device list
 * on a worker thread. getDeviceHandler then builds the tabs and the preview row on the UI thread.
 * The preview views, stream type, context and timer are static, so other classes drive them
 * through the static methods and through uiHandler message codes, and a tapped preview is
 * forwarded to LiveViewActivity's handler.
 */
package com.sc.netvisionpro.compact;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.lib.codec.Registry;
import com.sc.lib.codec.audio.G711Decoder;
import com.sc.lib.codec.audio.G726Decoder;
import com.sc.lib.codec.video.H264NalDecoder;
import com.sc.lib.codec.video.MJPEGDecoder;
import com.sc.lib.ui.video.VideoPlayer;
import com.sc.netvision.compact.ConstantDef;
import com.sc.netvision.lib.BaseUtils;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.GetServerTask;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compact.view.H264PlayerView;
import com.sc.netvisionpro.compactii.R;
import com.sercomm.widget.DragListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;


/**
 * Also serves as its own click listener for the five tab icons, and as a Runnable whose run
 * reloads devices and posts a code that uiHandler hands to its default case.
 */
public class MainActivity extends ActivityGroup implements View.OnTouchListener,
		GestureDetector.OnGestureListener,Runnable,View.OnClickListener{
	

	/** 图标之间的间距*/
	private final static int TAB_WIDTH = 110; 	/** start: 主界面一些全局控件变量*/
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static MainActivity MAINACTIVITY = null;
	private GestureDetector mGestureDetector = null;

	private static DragListView previewList = null;
	private ArrayList<Map<String, Object>> array = null;
	private static ImageView scene_image = null; //场景
	private static ImageView live_image = null;//实时图像
	private static ImageView home_image = null;//家庭安全
	private static ImageView event_image = null;//事件
	private static ImageView control_image = null;//控制


	private static HorizontalScrollView mScrollView = null; //预览图父容器
	private static LinearLayout preview_layout = null; //放置预览图的layout
	/**
	 * Sized to the camera count on every loadPreviewImage, in H264 mode too, so MJPEG loops
	 * elsewhere may meet an array whose slots are all null.
	 */
	private static VideoPlayer[] previewImageArray = null; //预览图包装 MJPEG
	/**
	 * Slots stay null until the background stream check for that camera succeeds and the player
	 * view is swapped in.
	 */
	private static H264PlayerView[] h264PrevireImageArray = null; //预览图包装 H264
	/**
	 * Set by onClick; both preview click listeners forward a tap only while this is true.
	 */
	private static boolean isLiveView = false; //是否实时图像界面
	/**
	 * Compared against "MJPEG" and "H264"; any other value makes the start, stop and load branches
	 * do nothing.
	 */
	private static String streamType = null;
	public static int SCREEN_VIEW_HIGHT = 0;//设备的高
	public static int MAIN_VIEW_WIDTH = 0;//场景菜单布局宽
	public static int SMALL_VEDIO_VIEW_WIDTH = 0;//右边预览图的宽
	public static int SCREEN_VIEW_WIDTH = 0;//设备的宽
	/**
	 * Replaced by Config.readAppRunningMode in readConfigValue.
	 */
	public static int opMode = ConstantDef.OP_APP_RUN_MODE_SERVER;
	public static String OP_APP_PIN_CODE = "9999";
	public static boolean NA975 = true; //是否是NA975项目
	/**
	 * Set to this activity in readConfigValue; static methods and uiHandler use it, so they need
	 * onCreate to have run first.
	 */
	private static Context context = null;
	/**
	 * At most one timer is kept: startPreviewImage cancels the previous one before scheduling a
	 * new one.
	 */
	private static Timer timer = null;


	static {

		// Registers the video and audio decoders with Registry once, when the class loads, so they
		// are available before any preview player is built.
		Registry.regVideoDecoder(MJPEGDecoder.class);
		Registry.regVideoDecoder(H264NalDecoder.class);

		Registry.regAudioDecoder(G711Decoder.class);
		Registry.regAudioDecoder(G726Decoder.class);
	}
	private LinearLayout container = null;
	private TextView scene_text = null;
	private TextView live_text = null;
	private TextView home_text = null;
	private TextView event_text = null;
	private TextView control_text = null;

	/**
	 * The null checks let this run before createMenu has looked up the views.
	 */
	public static void setPreViewVisible(){
		if(previewList!=null)
			previewList.setVisibility(View.VISIBLE);
		if(mScrollView!=null)
			mScrollView.setVisibility(View.VISIBLE);
	}
	public static void setPreViewInvisible(){
		if(previewList!=null)
			previewList.setVisibility(View.GONE);
		if(mScrollView!=null)
			mScrollView.setVisibility(View.GONE);
	}	
	/**
	 * Cancels the server-refresh timer, then halts every preview. MJPEG players are stopped, and
	 * with needRest their slots are also cleared, so later start loops skip them until the next
	 * load. H264 views are only paused and needRest has no effect on them. The timer field keeps
	 * the cancelled Timer, which startPreviewImage cancels again harmlessly.
	 */
	public static void stopPreviewImage(boolean needRest) {
		if(timer!=null){
			timer.cancel();
		}
		// streamType is read with the configuration in readConfigValue, and again by
		// loadPreviewImage, so this method may run before the preview row has been loaded.
		if(streamType.equals("MJPEG")){
			if(previewImageArray!=null &&previewImageArray.length>0){
				for(int i=0;i<previewImageArray.length;i++){
					if(previewImageArray[i]!=null){
						previewImageArray[i].stop();
						if(needRest){
							previewImageArray[i] = null;
						}
					}
				}
			}
		}else if (streamType.equals("H264")){
			if(h264PrevireImageArray!=null && h264PrevireImageArray.length>0){
				for(int i=0;i<h264PrevireImageArray.length;i++){
					if(h264PrevireImageArray[i]!=null)
						h264PrevireImageArray[i].pause();
				}
			}
		}
	}
	
	/**
	 * Replaces the timer so that GetServerTask runs every 240000 ms (4 * 60 * 1000), first after
	 * one full period. Then restarts every preview slot that is filled. H264 slots still waiting
	 * on their stream check are null and skipped.
	 */
	public static void startPreviewImage(){
		if(timer!=null) timer.cancel();
		timer = new Timer();
		timer.schedule(new GetServerTask(context), 4 * 60 * 1000, 4 * 60 * 1000);
		if(streamType.equals("MJPEG")){
			if(previewImageArray!=null &&previewImageArray.length>0){
				for(int i=0;i<previewImageArray.length;i++){
					if(previewImageArray[i]!=null)
						previewImageArray[i].start();
				}
			}
		}else if (streamType.equals("H264")){
			if(h264PrevireImageArray!=null && h264PrevireImageArray.length>0){
				for(int i=0;i<h264PrevireImageArray.length;i++){
					if(h264PrevireImageArray[i]!=null)
						h264PrevireImageArray[i].startVideoPlayback();
				}
			}
		}		
	}
	/**
	 * The icon fields are null until createMenu runs, so these setters need it to have run.
	 */
	public static void setSceneClickable(boolean isClickable) {
		scene_image.setClickable(isClickable);
	}
	public static void setLiveviewClickable(boolean isClickable) {
		live_image.setClickable(isClickable);
	}
	public static void setSecurityClickable(boolean isClickable) {
		home_image.setClickable(isClickable);
	}
	public static void setEventClickable(boolean isClickable) {
		event_image.setClickable(isClickable);
	}
	public static void setControlClickable(boolean isClickable) {
		control_image.setClickable(isClickable);
	}	
	/**
	 * Called after each tab switch in onClick, so every icon can be tapped again.
	 */
	public static void setClickable()
	{
		setSceneClickable(true);
		setLiveviewClickable(true);
		setSecurityClickable(true);
		setEventClickable(true);
		setControlClickable(true);
	}
	/** start 主界面一些框架性的 函数*/
	/** create*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// readConfigValue must come before getAllDevice, because it sets context and streamType,
		// which the handler's loadPreviewImage uses.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The flag is static and outlives an instance, so each new activity re-arms the first
		// live-view auto-start.
		isLiveViewFirstRun = true;
		// Logs disk and network access made on the UI thread, without stopping it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		// Unlike the thread policy, a leaked SQLite object ends the process because of
		// penaltyDeath.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		MAINACTIVITY = this;
		readConfigValue();
		getAllDevice();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		
		// Resumes previews and the refresh timer after onStop, which stopped them without dropping
		// the MJPEG players.
		startPreviewImage();
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		stopPreviewImage(false);
		super.onStop();
	}	

	/**
	 * Shows the busy dialog, then fetches the device list off the UI thread. When Utils.setDevice
	 * returns, it posts code 0 so the screen is built only after the devices are known.
	 */
	private void getAllDevice() {
		Utils.openBusyDialog(getResources().getString(
				R.string.sys_wait_hint), getResources().getString(
				R.string.sys_load_hint), MainActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				Utils.setDevice(MainActivity.this);
				getDeviceHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Built with the no-argument Handler constructor during construction on the UI thread, so code
	 * 0 runs createMenu and loadPreviewImage on that thread.
	 */
	public Handler getDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				createMenu();
				loadPreviewImage();
				break;
			}
		}
	};


	/**
	 * Looks up the tab icons, labels and containers into fields and points the icon clicks at
	 * onClick. It then shows the home-security tab first, with its icon and label highlighted.
	 */
	private void createMenu() {
		mScrollView = this.findViewById(R.id.mScrollView);
		mScrollView.setHorizontalScrollBarEnabled(false);
		
		preview_layout = this.findViewById(R.id.preview_layout);
		
		container = this.findViewById(R.id.containerBody);
		scene_image = this.findViewById(R.id.scene_image);
		live_image = this.findViewById(R.id.live_image);
		home_image = this.findViewById(R.id.home_image);
		event_image = this.findViewById(R.id.event_image);
		control_image = this.findViewById(R.id.control_image);
		
		scene_text = this.findViewById(R.id.scene_text);
		live_text = this.findViewById(R.id.live_text);
		home_text = this.findViewById(R.id.home_text);
		event_text = this.findViewById(R.id.event_text);
		control_text = this.findViewById(R.id.control_text);
		
		scene_image.setOnClickListener(this);		
	    live_image.setOnClickListener(this);		
		home_image.setOnClickListener(this);		
		event_image.setOnClickListener(this);		
		control_image.setOnClickListener(this);	
	
		
		container.removeAllViews();
		// LocalActivityManager starts the child activity under the tab label as its id, and its
		// decor view becomes the container's only child.
		container.addView(getLocalActivityManager().startActivity(context.getResources().getString(R.string.sys_tab_security),new Intent(this,HomeSecurityActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
		isLiveView = false;
		home_image.setImageResource(R.drawable.homeselected);
		// 0xFF32A1DE is the opaque highlight colour for a selected label; setDefaultImageAndText
		// resets labels to 0xFFBEBEBE.
		home_text.setTextColor(0xFF32A1DE);
		
	}	
	

	/**
	 * Cleared the first time the live-view tab opens, or by uiHandler code 7. Until then, the
	 * first MJPEG preview is pushed to the main view.
	 */
	public static boolean isLiveViewFirstRun = true;
	/**
	 * Rebuilds the preview row from scratch. It rereads the server settings, so streamType can
	 * change here, and takes the camera list from Utils.getDevices(2). Tiles are 4:3 and sized
	 * from the display. Fewer than three cameras are padded with placeholder images in portrait
	 * layouts, and a thin spacer ends the row.
	 */
	public static  void loadPreviewImage(){
		preview_layout.removeAllViews();		
		Config.ConfigInfo cfgInfo = Config.readServerSetting();
		streamType = cfgInfo.rmd_streamtype;
		ArrayList<IPDevice> cameras = Utils.getDevices(2);
		previewImageArray = null;
		// Allocated before the stream type is checked, so it matches the camera count even in H264
		// mode.
		previewImageArray = new VideoPlayer[cameras.size()];
		
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if(streamType.equals("H264")){
			// Allocated in every orientation, but filled only in portrait; in landscape the H264
			// row stays empty.
			h264PrevireImageArray = new H264PlayerView[cameras.size()];

			// 横屏时不放置 H264 预览图
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				int width = display.getWidth();
				// For a 1080-pixel-wide display this gives (1080 - 36) / 3 = 348 wide and 348 / 4
				// * 3 = 87 * 3 = 261 high. The division by 4 is done first, so the height is
				// rounded down to a multiple of 3.
				int imageWidth = (width - 36)/3;
				int imageHeight = imageWidth/4*3;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth,imageHeight);
				// Left 10, top 5, right 0, bottom 10 pixels; the same params object is shared by
				// every tile in the row.
				lp.setMargins(10, 5, 0, 10);

				for(int i=0;i<cameras.size();i++){
					final String uri = "http://"+ cfgInfo.rmd_serv +":"+ cfgInfo.rmd_httpport+"/HLS/"+cameras.get(i).getBeacon()+"/stream.m3u8";
					System.out.println("h264uri====>"+uri);
					// Captures this load's array, so a reload that replaces the static array does
					// not receive views created for the old row.
					final H264PlayerView[] views = h264PrevireImageArray;
					final IPDevice camera = cameras.get(i);
					final int n = i;
					
					// The placeholder is added at once, so tiles keep camera order even when the
					// stream checks finish out of order.
					final ImageView no_image = new ImageView(context);
					no_image.setLayoutParams(lp);
					no_image.setImageResource(R.drawable.no_image_avaliable);
					preview_layout.addView(no_image);				
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The request runs on this worker, so the network wait does not
							// stall the UI thread; a failure leaves the placeholder image.
							if(Utils.isStreamServed(uri)){
								// Only a successful check leads to a view being built; the swap is
								// posted through uiHandler instead of touching views from the
								// worker thread.
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										// The placeholder is gone when the row has been loaded again meanwhile.
										int at = preview_layout.indexOfChild(no_image);
										if(at < 0)
											return;
										// Stored in the captured array at the camera's index, so
										// the start, pause and refresh loops find it.
										views[n] = new H264PlayerView(context,uri,camera);
										views[n].setLayoutParams(lp);
										views[n].setOnClickListener(new H264PlayerClickListener());
										preview_layout.removeViewAt(at);
										// Re-inserted at the placeholder's index, so the camera
										// keeps its position in the row.
										preview_layout.addView(views[n], at);
									}
								});
							}
						}
					}).start();
				}
				// Pads the row to three tiles; with one camera, two placeholders are added.
				if(cameras.size()<3){
					for(int i=0;i<3-cameras.size();i++){
						ImageView no_image = new ImageView(context);
						no_image.setLayoutParams(lp);
						no_image.setImageResource(R.drawable.no_image_avaliable);
						preview_layout.addView(no_image);
					}
				}
				
				// A 9-pixel-wide spacer as tall as a tile closes the row after the last tile.
				LinearLayout ll = new LinearLayout(context);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(9,imageHeight);
				ll.setLayoutParams(lp1);	
				preview_layout.addView(ll);

			}
		}else if(streamType.equals("MJPEG")){
			// Replaces the array already allocated above with a fresh one of the same length.
			previewImageArray = new VideoPlayer[cameras.size()];
			// Any orientation other than landscape, including an undefined one, uses the
			// horizontal row.
			if(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				// 3*12 equals the 36 pixels used in the H264 branch, so both stream types give
				// tiles of the same size.
				int imageWidth = (display.getWidth() - 3*12)/3;
				int imageHeight = imageWidth/4*3;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth,imageHeight);
				lp.setMargins(10, 5, 0, 10);
				for(int i=0;i<cameras.size();i++){
					previewImageArray[i] = new VideoPlayer(context);
					previewImageArray[i].setLayoutParams(lp);
					previewImageArray[i].setVPCfg(cameras.get(i));
					// MJPEG players start as soon as they are built, with no reachability check
					// first.
					previewImageArray[i].start();
					previewImageArray[i].setOnClickListener(new ImageViewClickListener());
					preview_layout.addView(previewImageArray[i]);
				}
				if(cameras.size()<3){
					for(int i=0;i<3-cameras.size();i++){
						ImageView no_image = new ImageView(context);
						no_image.setLayoutParams(lp);
						no_image.setImageResource(R.drawable.no_image_avaliable);
						preview_layout.addView(no_image);
					}
				}
				
				LinearLayout ll = new LinearLayout(context);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(9,imageHeight);
				ll.setLayoutParams(lp1);	
				preview_layout.addView(ll);
			}
			else{
			
				
				// The landscape tile is sized from the usable height: for SCREEN_VIEW_HIGHT 1040,
				// (1040 - 40) / 3 = 333 high and 333 / 3 * 4 = 111 * 4 = 444 wide. No placeholders
				// are added in this layout.
				int imageHeight = (MainActivity.SCREEN_VIEW_HIGHT - 4*10) / 3;			
				int imageWidth =  imageHeight/3 * 4;			
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth,imageHeight);
				lp.setMargins(0, 10, 0, 0);
				for(int i=0;i<cameras.size();i++){
					previewImageArray[i] = new VideoPlayer(context);
					previewImageArray[i].setLayoutParams(lp);
					previewImageArray[i].setVPCfg(cameras.get(i));
					previewImageArray[i].start();
					previewImageArray[i].setOnClickListener(new ImageViewClickListener());
					preview_layout.addView(previewImageArray[i]);
				}
				LinearLayout ll = new LinearLayout(context);
				// A 10-pixel-tall spacer as wide as a tile ends the layout.
				lp = new LinearLayout.LayoutParams(imageWidth,10);
				ll.setLayoutParams(lp);	
				preview_layout.addView(ll);
				
			}
			
		}
	}
	
	/** start: 读取配置信息*/
	private void readConfigValue(){
		// Must be set before anything that uses the static context, including
		// readViewWidthAndHeight's callers and loadPreviewImage.
		context = this;
		BaseUtils.g_app = this;
		opMode = Config.readAppRunningMode();
		Config.readPincodeInfo();
		// The server settings and credentials are kept in Utils statics for the rest of the app to
		// read.
		Utils.g_cfg = Config.readServerSetting();
		streamType = Utils.g_cfg.rmd_streamtype;
		Utils.g_user = Utils.g_cfg.rmd_user;
		Utils.g_pswd = Utils.g_cfg.rmd_pswd;
		readViewWidthAndHeight();
		Utils.setScrennBright(this);
	}
	/**
	 * Splits the display width into a preview column, 21/96 of the width, and a main area, which
	 * is the rest minus TAB_WIDTH. For a 1080-pixel width: 1080 * 21 / 96 = 236 and 1080 - 236 -
	 * 110 = 734. The usable height is the display height minus the status bar.
	 */
	private void readViewWidthAndHeight(){
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int hight = display.getHeight();
		@SuppressWarnings("unused")
		Bitmap packBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eventdisabled);		
		// 预览图的宽度
		int leftwidth = width * 21/96;
		int centerwidth = width - leftwidth - TAB_WIDTH;
		
		//   动态获得状态栏高度		
		int statusBarHeight = 0;  
		try {  
			// Reads the status bar height resource through reflection. If any step throws,
			// statusBarHeight stays 0 and the full display height is used.
			Class<?> c = Class.forName("com.android.internal.R$dimen");  
			Object obj = c.newInstance();  
			Field field = c.getField("status_bar_height");  
			int x = Integer.parseInt(field.get(obj).toString());  
			statusBarHeight = getResources().getDimensionPixelSize(x);   
		} catch (Exception e1) {  
			e1.printStackTrace();  
		}   
		SCREEN_VIEW_WIDTH = width;
		SCREEN_VIEW_HIGHT = hight - statusBarHeight;
		MAIN_VIEW_WIDTH = centerwidth;
		SMALL_VEDIO_VIEW_WIDTH = leftwidth;
	}
	/** start: 顶部menu*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}	
	/** start: 一些辅助函数*/
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}	
	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hands every touch on a view registered with this listener to the gesture detector; the
		// gesture callbacks above all return false or do nothing.
		return mGestureDetector.onTouchEvent(event);
	}
    @Override
	public void run() {
		// Refreshes the device list on whatever thread runs this, then posts code -1. uiHandler
		// passes that code to super, and its finally block closes the busy dialog.
		Message msg = new Message();
		Utils.setDevice(this);
		msg.what = -1;
		MainActivity.uiHandler.sendMessage(msg);
	}
    /**
     * Code 0 carries an IPDevice; the preview at imageClickIndex is stopped, pointed at that
     * device and restarted.
     */
    public Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dev = (IPDevice) msg.obj;
				previewImageArray[imageClickIndex].stop();
				previewImageArray[imageClickIndex].setVPCfg(dev);
				previewImageArray[imageClickIndex].start();
				break;
			default:
				break;
			}
		}
	};
	private int imageClickIndex = 0;
	private IPDevice dev = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 return super.onKeyDown(keyCode, event);
	  }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
			int orientation = getResources().getConfiguration().orientation;
		}
	
		  
	}
	/**
	 * Each branch replaces the container's content with the chosen child activity's window,
	 * re-enables the icons and highlights the tab. The event tab hides and stops the previews.
	 * Every other tab shows and restarts them, which also resets the four-minute refresh timer.
	 */
	@Override
	public void onClick(View v) {
		if (v==scene_image) {
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity(context.getResources().getString(R.string.sys_tab_scene),new Intent(this,SceneActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
			setClickable();
			isLiveView = false;
			setImageAndText(context.getResources().getString(R.string.sys_tab_scene));
			setPreViewVisible();
			startPreviewImage();
		}else if(v == live_image){
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity(context.getResources().getString(R.string.sys_tab_live_view),new Intent(this,LiveViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
			setClickable();
			isLiveView = true;
			setImageAndText(context.getResources().getString(R.string.sys_tab_live_view));
			setPreViewVisible();
			startPreviewImage();
			
			// The first live-view visit pushes the first MJPEG preview to the main view; in H264
			// mode nothing is pushed here.
			if(isLiveViewFirstRun){
				isLiveViewFirstRun = false;
				if(streamType.equals("MJPEG")){
					if(previewImageArray!=null && previewImageArray.length>0){
						startMainVideo(previewImageArray[0]);
					}
				}
			}
			
		}else if(v == home_image){
			container.removeAllViews();
			isLiveView = false;
			setImageAndText(context.getResources().getString(R.string.sys_tab_security));
			setPreViewVisible();
			startPreviewImage();
			container.addView(getLocalActivityManager().startActivity(context.getResources().getString(R.string.sys_tab_security),new Intent(this,HomeSecurityActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
			setClickable();
		}else if(v== event_image){
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity(context.getResources().getString(R.string.sys_tab_event),new Intent(this,EventActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
			setClickable();
			isLiveView = false;
			setImageAndText(context.getResources().getString(R.string.sys_tab_event));
			setPreViewInvisible();
			stopPreviewImage(false);
		}else if(v == control_image){
			container.removeAllViews();
			isLiveView = false;
			setImageAndText(context.getResources().getString(R.string.sys_tab_control));
			setPreViewVisible();
			startPreviewImage();
			container.addView(getLocalActivityManager().startActivity(context.getResources().getString(R.string.sys_tab_control),new Intent(this,ControlActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
			setClickable();
		}
	}
	/**
	 * Greys out every tab, then highlights the one whose label string equals tag. A tag that
	 * matches no label leaves all five grey.
	 */
	private void setImageAndText(String tag){
		setDefaultImageAndText();
		if(tag.equals(context.getResources().getString(R.string.sys_tab_scene))){
			scene_image.setImageResource(R.drawable.scenedselected);
			scene_text.setTextColor(0xFF32A1DE);
		}else if(tag.equals(context.getResources().getString(R.string.sys_tab_live_view))){
			live_image.setImageResource(R.drawable.liveviewselected);
			live_text.setTextColor(0xFF32A1DE);
		}else if(tag.equals(context.getResources().getString(R.string.sys_tab_security))){
			home_image.setImageResource(R.drawable.homeselected);
			home_text.setTextColor(0xFF32A1DE);
		}else if(tag.equals(context.getResources().getString(R.string.sys_tab_event))){
			event_image.setImageResource(R.drawable.eventselected);
			event_text.setTextColor(0xFF32A1DE);
		}else if(tag.equals(context.getResources().getString(R.string.sys_tab_control))){
			control_image.setImageResource(R.drawable.controlselected);
			control_text.setTextColor(0xFF32A1DE);
		}
	}
	private void setDefaultImageAndText(){
		scene_image.setImageResource(R.drawable.scenedisabled);
		scene_text.setTextColor(0xFFBEBEBE);
		live_image.setImageResource(R.drawable.liveviewdisabled);
		live_text.setTextColor(0xFFBEBEBE);
		home_image.setImageResource(R.drawable.homedisabled);
		home_text.setTextColor(0xFFBEBEBE);
		event_image.setImageResource(R.drawable.eventdisabled);
		event_text.setTextColor(0xFFBEBEBE);
		control_image.setImageResource(R.drawable.controldisabled);
		control_text.setTextColor(0xFFBEBEBE);	
	}

	/**
	 * Caches the row's ImageView in the view tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView imageview;
	}
	/**
	 * Backed by the activity's array field. Each row's image is SMALL_VEDIO_VIEW_WIDTH wide and
	 * three quarters of that high, rounded down; 236 gives 236 / 4 * 3 = 177. The "img" entry must
	 * print as a decimal resource id, because it is parsed with Integer.valueOf.
	 */
	public class MyAdapter extends ArrayAdapter<Map<String, Object>> {

		public MyAdapter() {
			super(MainActivity.this, R.layout.rightviewbarlist, array);
		}

		public ArrayList<Map<String, Object>> getList() {
			return array;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.rightviewbarlist, null);
				viewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.imageview.getLayoutParams().width = MainActivity.SMALL_VEDIO_VIEW_WIDTH;
			viewHolder.imageview.getLayoutParams().height = MainActivity.SMALL_VEDIO_VIEW_WIDTH/4*3;
			viewHolder.imageview.setImageResource(Integer.valueOf(array.get(
					position).get("img").toString()));
			return convertView;
		}
	}

	/**
	 * getCount and getView read dataList, which only the two-argument constructor sets.
	 */
	class PreviewGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<Bitmap> dataList;

		public PreviewGridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public PreviewGridAdapter(Context context, ArrayList<Bitmap> dataList) {
			this.context = context;
			this.dataList = dataList;
			inflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.preview_grid_item, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.preview_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageview.setImageBitmap(dataList.get(position));
			return convertView;
		}
	}
	
	/**
	 * Compares by identity against the current MJPEG preview array and forwards the tapped player
	 * only while the live-view tab is shown.
	 */
	static class ImageViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			for (VideoPlayer img : previewImageArray) {
				if (v == img && isLiveView) {
					startMainVideo((VideoPlayer)v);
				}
			}
		}
	}	
	
	/**
	 * Same as the MJPEG listener, but matches against the H264 array and forwards through
	 * startH264Video.
	 */
	static class H264PlayerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			for (H264PlayerView img : h264PrevireImageArray) {
				if (v == img && isLiveView) {
					startH264Video((H264PlayerView)v);
				}
			}
		}
	}	
	/**
	 * Sends code 5 with the view to LiveViewActivity's handler. That activity's static instance
	 * must already exist, since it is dereferenced without a check.
	 */
	public static void startH264Video(H264PlayerView v) {
		if (v != null) {
			Message msg = Message.obtain();
			msg.what = 5;
			msg.obj = v;
			LiveViewActivity.LIVEVIEWACTIVITY.uiHandler.sendMessage(msg);
		}
	}   	
	/**
	 * Does nothing when the tapped player is already LiveViewActivity's main player. Otherwise it
	 * clears the main-view link on every preview before sending code 0 with the new player.
	 */
	public static void startMainVideo(VideoPlayer v) {
		if (v != null) {
			if (!v.equals(LiveViewActivity.vPlayer)) {
				setVideoPlayerCfg();
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = v;
				LiveViewActivity.LIVEVIEWACTIVITY.uiHandler.sendMessage(msg);
			}
		}
	}
    /**
     * Returns at once on a missing or empty array; otherwise every player gets null main-view
     * info.
     */
    public static void setVideoPlayerCfg() {
 		if(previewImageArray ==null || previewImageArray.length<1)
 			return;
 		for(VideoPlayer v: previewImageArray)
 		{
 			v.setMainViewInfo(null, null, null);
 		}
    } 
     
    /**
     * Restarts only the previews that have failed: H264 views reporting an error are made visible
     * and replayed, and MJPEG players that are not connected are started again.
     */
    public static void previewRefresh(){
		if(streamType.equals("H264")){
			for(H264PlayerView v : h264PrevireImageArray){
				if(v !=null && v.isError()){
					v.setVisibility(View.VISIBLE);
					v.startVideoPlayback();
				}
			}
			
		}else{
			for(VideoPlayer v : previewImageArray){
				if(!v.isIsconnected()){
					v.start();
				}
			}
		}
    }
    /**
     * Codes 6 and 7 rebuild and restart the preview row and clear Utils.isRunnRefresh. Code 7 also
     * performs the first-run live-view push. Codes 1 to 5 show status toasts, 0 does nothing, and
     * any other code goes to super. The finally block closes the busy dialog after every message,
     * whichever code it carries.
     */
    public static Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
			switch (msg.what) {
			case 6:
				loadPreviewImage();
				setPreViewVisible();
				startPreviewImage();
				Utils.isRunnRefresh = false;
				break;
			case 2:
				Utils.showToast(context, R.string.login_msg_invalid_nop,
						Toast.LENGTH_SHORT);
				break;
			case 3:
				Utils.showToast(context, R.string.login_msg_invalid_ser,
						Toast.LENGTH_SHORT);
				break;
			case 1:
				Utils.showToast(context, R.string.sys_msg_not_conn,
						Toast.LENGTH_SHORT);
				break;
			case 4:
				Utils.showToast(context, context.getResources().getString(
						R.string.sys_get_dev_success), Toast.LENGTH_SHORT);
				break;
			case 5:
				Utils.showToast(context, context.getResources().getString(
						R.string.sys_get_dev_err), Toast.LENGTH_SHORT);
				break;			
			case 7:
				loadPreviewImage();
				setPreViewVisible();
				startPreviewImage();
				if(isLiveViewFirstRun){
					isLiveViewFirstRun = false;
					if(streamType.equals("MJPEG")){
						if(previewImageArray!=null && previewImageArray.length>0){
							startMainVideo(previewImageArray[0]);
						}	
					}
				}
				Utils.isRunnRefresh = false;
				break;		
			case 0:
				break;
			default:
				super.handleMessage(msg);
			}
			}finally{
				Utils.closeBusyDialog();
			}
		}
	};
}
