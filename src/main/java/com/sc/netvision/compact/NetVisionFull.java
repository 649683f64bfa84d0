/*
 * Main activity built on NetVision: on creation it registers itself with Utils, shows a busy
 * dialog, applies the language and starts a worker thread that posts one message to a UI handler.
 * The options menu is rebuilt with nine items whenever the language may have changed, and before
 * each display it shows or hides items by comparing the run mode with the server mode and checking
 * whether a token is present. The electric meter statistics screen is launched with only a mode
 * extra, while its HMGObject, beacon and device are handed over through static fields.
 */
package com.sc.netvision.compact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.sc.lib.ScLibs;
import com.sc.netvision.NetVision;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.MainActivity;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

/**
 * Runs as the body of the worker thread that startRunnable creates.
 */
public final class NetVisionFull extends NetVision implements Runnable { 
	public static final String TAG = "NetVisionFull";
	
    public static final String MESSAGE_KEY_ONE = "msg";
    
    private static final String NAME = "MonitorBroadcast"; 
	public static final String SENDER_ID = "app-sender@mail.example";
	
	/**
	 * Static, so these values are shared by every instance and readable from other classes without
	 * a reference to the activity.
	 */
	public static boolean isdropbox = false;
	public static boolean dropBox_OnResume = false;
	
	/**
	 * Set by showElectricMeterStatisticsDialog just before the statistics activity starts, so a
	 * reader sees the values from the latest call.
	 */
	public static HMGObject hmgObj = null;
	public static String beac = null;
	public static IPDevice device = null;
    
    private boolean isFirstRun = true;
    
    /**
     * Null until onCreateOptionsMenu runs, which is why onResume checks it before rebuilding.
     */
    private Menu g_menu = null;
    /**
     * Replaced on every startRunnable call, so it only refers to the most recently started worker.
     */
    private Thread thWork = null;
    public static boolean isLinkClick = false;
    
	/**
	 * Messages from run() arrive with what 1 outside server mode and 0 in server mode, and
	 * handleMessage takes no action on either.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ScLibs.Out("wwwww   NetVisionFull: onCreate +\n");
		
		super.onCreate(savedInstanceState);

		Utils.add(this);
		
		{
			Init();
		}
		
		ScLibs.Out("wwwww   NetVisionFull: onCreate -\n");
	}
	
	/**
	 * The language is applied before the worker is started, and startRunnable opens the busy
	 * dialog again.
	 */
	private void Init() {
		Utils.openBusyDialog(
				getResources().getString(R.string.sys_wait_hint), 
				getResources().getString(R.string.sys_load_hint), this);
		setLanguage();


		startRunnable();
	} 
	
	
	protected void onResume(){
		ScLibs.Out("wwwww NetVisionFull: onResume +\n");
			
		super.onResume();
		
		// The menu exists only after the first onCreateOptionsMenu, so on the first resume this
		// rebuild is skipped.
		if(g_menu!=null)	{
			RefactorOptionsMenu();
		}
		
		ScLibs.Out("wwwww NetVisionFull: onResume -\n");
	}
	
	/**
	 * Refreshes the language and reloads server settings into Utils.g_cfg, then starts a new
	 * worker thread.
	 */
	protected void readConfigResume() {
		ScLibs.Out("wwwww NetVisionFull: readConfigResume +\n");
		
		setLanguage();
		
		Utils.g_cfg = Config.readServerSetting();
		
		startRunnable();
		
		ScLibs.Out("wwwww NetVisionFull: readConfigResume -\n");
	}
	
	@Override
	protected String getAppName(){
		return getResources().getString(R.string.app_name);
	}
	
	/**
	 * Clears and refills the menu so item titles follow the current language; item ids 1 to 9 are
	 * the ones onPrepareOptionsMenu shows or hides by number.
	 */
	public void RefactorOptionsMenu() {
		// The language is set first so the getString calls below return titles in the current
		// language.
		setLanguage(); 
		
		Menu menu = g_menu;
		// Clearing first keeps repeated rebuilds from stacking duplicate items.
		menu.clear();
		
		menu.add(0, 1, 0,  getResources().getString(R.string.name_txt_li));
		menu.add(0, 2, 0,  getResources().getString(R.string.name_txt_lv));
		menu.add(0, 3, 0,  getResources().getString(R.string.name_txt_pb));
		menu.add(0, 4, 0,  getResources().getString(R.string.name_txt_el));
		menu.add(0, 5, 0,  getResources().getString(R.string.name_txt_hc));   
		menu.add(0, 6, 0,  getResources().getString(R.string.name_txt_sec)); 
		menu.add(0, 7, 0,  getResources().getString(R.string.name_txt_cfg));
		menu.add(0, 8, 0,  getResources().getString(R.string.name_txt_abt));
		menu.add(0, 9, 0,  getResources().getString(R.string.name_txt_ext));	
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {		
		super.onCreateOptionsMenu(menu);
		// The menu is kept so onResume can rebuild it later.
		g_menu = menu;
						
		RefactorOptionsMenu();
		return true;   
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {	
		// Item 1 is shown, and items 2 to 6 hidden, only in mode 2 while there is no token; in
		// every other mode the reverse holds.
		boolean isInTokenPage = (Utils.g_token==null);
		if(MainActivity.opMode != ConstantDef.OP_APP_RUN_MODE_SERVER) {
			isInTokenPage = false; 
		}
		setMenuItemVisible(menu, 1, isInTokenPage);
		setMenuItemVisible(menu, 2, !isInTokenPage);
		setMenuItemVisible(menu, 3, !isInTokenPage);
		setMenuItemVisible(menu, 4, !isInTokenPage);
		setMenuItemVisible(menu, 5, !isInTokenPage);
		setMenuItemVisible(menu, 6, !isInTokenPage);
		return true;
	}

	/**
	 * Returns true for every item without acting on it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {  
		return true;
	}  

	public void startRunnable() {
		Utils.openBusyDialog(
				getResources().getString(R.string.sys_wait_hint), 
				getResources().getString(R.string.sys_load_hint), this);
		thWork = new Thread(this);
		thWork.start();
	} 	
	
	@Override
	public void run() {		
		// A new Message has what 0, so the server branch sends 0 and the other branch sends 1.
		Message msg = new Message();

		if(MainActivity.opMode != ConstantDef.OP_APP_RUN_MODE_SERVER) {
			msg.what = 1;
			uiHandler.sendMessage(msg);
		} else {
			uiHandler.sendMessage(msg);
		}
	}   
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The arguments are stored in static fields rather than intent extras, so they are shared by
	 * any instance that reads them.
	 */
	public void showElectricMeterStatisticsDialog(HMGObject hmgObject, String beacon, IPDevice dev){
		hmgObj = hmgObject;
		beac = beacon;
		device = dev;
		Intent intent;
		intent = new Intent();
		// Only the mode extra is put on the intent.
		intent.putExtra("mode", "0");
		intent.setClass(this, PowerConsumpStatsActivity.class);
				
		startActivity(intent);
	}
}
