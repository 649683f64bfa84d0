package com.sc.netvision.lib;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.sc.lib.ScLibs;
import com.sc.lib.ui.BusyDialog;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.MainActivity;

import java.util.ArrayList;

/**
 * Extended Utility Class used by the application.This obivously contains some variables and functions that are used globally
 * by the various multiple classes of the application
 */



public class BaseUtils {
	//Fixed padding value
	public static final int PADDING = 6;
		//Network wait time in milliseconds
	public static final int NETWORK_WAIT = 10000;
	//Common linear layout params
	public static final LinearLayout.LayoutParams lpFF, lpFW, lpWF, lpWW;
	static{   //F = FILL_PARENT, W = WRAP_CONTENT; first letter is width, second is height
		// These four params objects are shared by every caller, so changing weight, gravity or
		// margins on one alters every view that uses it.
		lpFF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lpFW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpWF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		lpWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	public static MainActivity g_app = null;
	//The Context and  Activity
	public static Context g_context = null;
	
	/**
	 * Never null after setDev, which swaps a null argument for an empty list; the list passed in
	 * is kept as it is, not copied.
	 */
	protected static ArrayList<IPDevice> g_dev = new ArrayList<IPDevice>();   // IP Devices
	/**
	 * Every read and write of dlgBusy holds this lock, so opening and closing from different
	 * threads cannot leave two dialogs or lose a reference.
	 */
	private static Object lckBusy = new Object();    //Object to provide lock inorder to synchronise access resources in the busy dialog box
	private static BusyDialog dlgBusy = null;        //A dailog box showing busy on the screen
	
	
    //Returns the devices of the given type
    public static ArrayList<IPDevice> getDevices(int type){
    	ScLibs.Out("BaseUtils: getDevices type = " + type + " \n");
    	
    	ArrayList<IPDevice> vect;
    	// Always returns a new list, empty when nothing matches, so callers never get null and
    	// cannot change g_dev through the result.
    	if( g_dev != null && g_dev.size() > 0 ){
    		vect = new ArrayList<IPDevice>();
    		for(int i = 0; i < g_dev.size(); i++){
    			if( type == g_dev.get(i).getType() ){
    				vect.add(g_dev.get(i));
    			}
    		}
    		
    		ScLibs.Out("BaseUtils: getDevices -\n");
    		
    		if( vect.size() <= 0 ) vect = new ArrayList<IPDevice>();
    		return vect;
    	}
    	vect = new ArrayList<IPDevice>();    //No devices: empty list
        return vect;
    }
    
    
    //Opens a busy dialog, closing any open one first
    public static void openBusyDialog(String Title, String Message, Context ctx){
    	// Closed inside the lock (closeBusyDialog takes the same lock again), so no other thread
    	// opens a dialog in between; only one dialog is ever tracked.
    	synchronized(lckBusy){
    		closeBusyDialog();
			
    		// With a null ctx the old dialog is still closed and dlgBusy stays null.
    		if( ctx != null ) dlgBusy = BusyDialog.showBusyDialog(ctx, Title, Message);
    	}
    }
    
    public static void openBusyDialog(Context ctx, int Title, int Message){
    	synchronized(lckBusy){
    		closeBusyDialog();
    		if( ctx != null ) dlgBusy = BusyDialog.showBusyDialog(ctx, Title, Message);
    	}
    }
    
    public static void openBusyDialog(String Title, String Message){
    	synchronized(lckBusy){
    		closeBusyDialog();
    		// Uses g_app, so this overload only shows a dialog once g_app has been set.
    		dlgBusy = BusyDialog.showBusyDialog(g_app, Title, Message);
    	}
    }
    
    //Shows a result on the open busy dialog
    public static void showResultOnDialog(String keyResult){
    	
    	synchronized(lckBusy){
		    if( dlgBusy != null ){
		    	dlgBusy.showResult(keyResult); 
		    }
    	}
    }
    
    //Closes the busy dialog if one is open
    public static void closeBusyDialog(){
    	synchronized(lckBusy){
		    if( dlgBusy != null ){
		    	dlgBusy.cancel();
		        dlgBusy = null;
		    }
    	}
    }
    //Shows a short centered toast with the global context
    public static void showToast (String keyResult, int duration){
    	// The duration argument only decides whether the toast is shown; the toast always uses
    	// LENGTH_SHORT.
    	Toast result =  Toast.makeText(g_context, keyResult, Toast.LENGTH_SHORT);
        result.setGravity(Gravity.CENTER, 0,0);
     //shown only when duration is 0 or 1
        if (duration==Toast.LENGTH_LONG) {
            result.show();
        }
        if (duration==Toast.LENGTH_SHORT){
            result.show();
        }
    }
    
    //Shows a centered toast
    public static void showToast(Context ctx, String msg, int duration){
    	Toast result =  Toast.makeText(ctx, msg, duration);
    	result.setGravity(Gravity.CENTER, 0,0);
    	result.show();
    }
    
    public static void showToast(Context ctx, int msg, int duration){
    	Toast result =  Toast.makeText(ctx, msg, duration);
    	result.setGravity(Gravity.CENTER, 0,0);
    	result.show();
    }

    //Hides the soft keyboard for the view
    public static void hideSoftKeyboard(View v) {
    	if( v != null ){
    		InputMethodManager imm = (InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
    		if( imm != null ){
    			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		}
    	}
    }
    /**
     * Set ScrollView position to row in container
     * @param sv: ScrollView
     * @param vg: ViewGroup to get row
     * @param row: row to set on top or bottom
     * @param down: true if put row onto bottom, else on top
     */
    public static void setScrollViewPositionTo(ScrollView sv, ViewGroup vg, int row, boolean down){
    	if( sv != null && vg != null ){
    		int h = 0;
    		int lineHight = 0;
    		sv.forceLayout();
    		View v;
    		// Counts top-level children before row, and also counts ListView rows toward row; on
    		// reaching the row inside a ListView it takes back the height of the rows past it,
    		// using an even row height.
    		for( int i = 0, x = 0; i < row; i++){
    			v = vg.getChildAt(i);
    			if( v != null ){
    				h += v.getMeasuredHeight();
    				if( v instanceof ListView ){
    					ListView lv = (ListView)v;
    					Adapter adapter = lv.getAdapter();
    					x += adapter.getCount();
    					if( x >= row ){
    						lineHight = v.getMeasuredHeight() / adapter.getCount();
    						// Example: 200 px ListView of 10 rows with x = 12 and row = 10 takes
    						// back (12 - 10 + 1) * 20 = 60 px.
    						h -= (x - row + 1) * (v.getMeasuredHeight() / adapter.getCount());
    						break;
    					}
    				}
    			}
    		}
        	// Scrolling to at least 1 px keeps a zero or negative offset off the top.
        	if( h <= 0 ) h = 1;
    		if( down ){
    			// For bottom placement the view height is subtracted and half a line more is
    			// added, so the target row sits slightly above the bottom edge.
    			h = h - sv.getHeight() + (int)(lineHight * 1.5);
    		}
    		sv.scrollTo(0, h);
    	}
    }
    
    
    //Sets the device list; null gives an empty list
    public static void setDev(ArrayList<IPDevice> dev){
    	if( dev == null ) g_dev = new ArrayList<IPDevice>();
    	else g_dev = dev;
    }
    
    //Returns all devices
    public static ArrayList<IPDevice> getDevs(){
    	return g_dev;
    }

    //Returns the device at the index, or null
    public static IPDevice getDev(int idx){
    	if( idx >= 0 && idx < g_dev.size() ){
    		return g_dev.get(idx);
    	}
    	return null;
    }

    //Returns the device of the given type at the index, or null
    public static synchronized IPDevice getDev(int type, int idx){
    	// Here idx counts only devices of the given type, not positions in g_dev.
    	ArrayList<IPDevice> ds = getDevices(type);
		if( ds != null && idx >= 0 && idx < ds.size() ){
			return ds.get(idx);
		}
		return null;
    }

    //Returns the index of the device, or -1
    public static synchronized int getIndex(IPDevice d){
    	if( g_dev != null && g_dev.size() > 0 ){
    		for(int i = 0; i < g_dev.size(); i++){
    			// d must not be null; the first entry equal to d by equals wins.
    			if( d.equals(g_dev.get(i)) ) return i;
    		}
    	}
    	return -1;
    }

    /**
     * Check if given API-level is Jelly Bean or above, used to check if support API level of android (since API 16)
     * @return true if API is Jelly Bean or above
     */
	public static boolean apiLevelJellyBeanAndAbove(){
    	// JELLY_BEAN is API level 16.
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

}
