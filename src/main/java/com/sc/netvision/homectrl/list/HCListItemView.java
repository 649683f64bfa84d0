/*
 * Builds one row of a home-control device list for a single HMGObject and the IPDevice it belongs
 * to. The constructor copies the beacon and name from the device. updateView then rebuilds the
 * whole row: a fixed-height top strip above a one-pixel black divider. The strip holds an icon
 * with name and type text on the left and a type-specific control panel on the right. The right
 * panel stays in the public llRight field, so callers can reach the control built by the last
 * rebuild.
 */
package com.sc.netvision.homectrl.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sc.lib.ScLibs;
import com.sc.lib.ui.MyBoldBigTextView;
import com.sc.lib.ui.MyDefaultTextView;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.MainActivity;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class HCListItemView extends LinearLayout {
	
	private HMGObject hmgObject = null;
	private String beacon = null;
	private String hmgName = null;
	public HCListItemRightView llRight = null;
	private IPDevice dev = null;
	private Context context = null;
	private int devIndexId;
	private boolean useScreenWidth = false;
	
	/**
	 * Leaves every field at its default and builds no children; calling updateView on such an
	 * instance fails, since context and hmgObject stay null.
	 */
	public HCListItemView(Context context) {
		super(context);
		
	}

	/**
	 * dev must be non-null, since its beacon and name are read here. The beacon, name and index
	 * are captured once, so later changes to dev do not reach them; the row is fully built before
	 * the constructor returns.
	 */
	public HCListItemView(Context context, HMGObject hmgObject, IPDevice dev, int devIndexId, boolean useScreenWidth) {
		super(context);
		this.hmgObject = hmgObject;
		this.dev = dev;
		this.beacon = dev.getBeacon();
		this.hmgName = dev.getName();
		this.devIndexId = devIndexId;
		this.useScreenWidth = useScreenWidth;
		initialize(context);
	}
	
	private void initialize(Context context) {
		this.context = context;
		updateView();
	}
	
	public void updateView() {
		// Clearing first lets updateView be called again to rebuild the row from the current
		// hmgObject state without stacking a second copy; llRight is replaced on each call.
		this.removeAllViews();
		
		LinearLayout mainView = new LinearLayout(context);
		mainView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpFW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// These sizes are raw pixels (a 1-pixel divider and a 74-pixel top strip), unlike the
		// dip-based minimum height set at the end.
		LinearLayout.LayoutParams lpF1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams lpF74 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 74);		
		mainView.setLayoutParams(lpFW);
		
		LinearLayout mainTop = new LinearLayout(context);
		mainTop.setLayoutParams(lpF74);		
		LinearLayout mainBottom = new LinearLayout(context);
		mainBottom.setLayoutParams(lpF1);
		mainBottom.setBackgroundColor(Color.BLACK);		
		mainView.addView(mainTop);
		mainView.addView(mainBottom);
		
		// The total row width comes from static MainActivity widths: the screen width less 20 when
		// useScreenWidth is set, otherwise the main view width plus the small video view width.
		int allWidth = 0;
		if (useScreenWidth) {
			allWidth = MainActivity.SCREEN_VIEW_WIDTH - 20;
		} else {
			allWidth = MainActivity.MAIN_VIEW_WIDTH + MainActivity.SMALL_VEDIO_VIEW_WIDTH ;
		}
		
		int widthLeft = 0;
		int widthRight = 0;	
		
		// Every branch gives each side half of allWidth after 12 is taken off, so the device type
		// does not change the split; e.g. allWidth 812 gives 400 and 400, and integer division
		// drops an odd remainder.
		if ((hmgObject.getRf_type() == HMGObject.HMG_TYPE_DWS)
				|| (hmgObject.getRf_type() == HMGObject.HMG_TYPE_PIR)
				|| (hmgObject.getRf_type() == HMGObject.HMG_TYPE_SMOKE)
				|| (hmgObject.getRf_type() == HMGObject.HMG_TYPE_CURTAIN)				
				|| (hmgObject.getRf_type() == HMGObject.HMG_TYPE_COD)
				|| (hmgObject.getRf_type() == HMGObject.HMG_TYPE_KEY_FOB)) {
			widthLeft = ((allWidth - 12) * 1) / 2 ;
			widthRight = ((allWidth - 12) * 1) / 2 ;
		} else if((hmgObject.getRf_type() == HMGObject.HMG_TYPE_CURTAIN)
		|| (hmgObject.getRf_type() == HMGObject.HMG_TYPE_LOCK)) {
			widthLeft = ((allWidth - 12) * 1) / 2 ;
			widthRight = ((allWidth - 12) * 1) / 2 ;		
		} else {			
			widthLeft = ((allWidth - 12) * 1) / 2 ;
			widthRight = ((allWidth - 12) * 1) / 2 ;		
		}		
		
		LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(widthLeft, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpLeft.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(widthRight, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpRight.gravity = Gravity.CENTER_VERTICAL;
		
		
		LinearLayout llLeft = new LinearLayout(context);
		// One params object is shared by the icon and the name/type column: the width wraps
		// content and the height fills llLeft.
		LinearLayout.LayoutParams lpparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView imgDev = new ImageView(context);
		imgDev.setLayoutParams(lpparams);
		imgDev.setPadding(10, 0, 10, 0);		
		llLeft.addView(imgDev);
		
		LinearLayout llNameType = new LinearLayout(context);
		llNameType.setOrientation(LinearLayout.VERTICAL);
		MyBoldBigTextView txtName = new MyBoldBigTextView(context);
		MyDefaultTextView txtType = new MyDefaultTextView(context);
		llNameType.addView(txtName);
		llNameType.addView(txtType);
		llNameType.setGravity(Gravity.LEFT);
		llLeft.addView(llNameType);
		llNameType.setLayoutParams(lpparams);
		
		llLeft.setGravity(Gravity.LEFT);		
		llLeft.setLayoutParams(lpLeft);
		mainTop.addView(llLeft);
		
		// Both labels stay on one line and are cut with an ellipsis, so a long name cannot wrap
		// inside the fixed-height strip.
		txtName.setSingleLine();
		txtName.setEllipsize(TextUtils.TruncateAt.END);
		txtName.setText(hmgObject.getRf_name());
		txtType.setSingleLine();
		txtType.setEllipsize(TextUtils.TruncateAt.END);
		txtType.setText(Utils.getHmgDeviceType(hmgObject.getRf_type()));
		
		ScLibs.Out("HCListItemView: initialize: hmgObject.name" + hmgObject.getRf_name());
		
		// icon by device type
		switch (hmgObject.getRf_type()) {
		case HMGObject.HMG_TYPE_BINARY_SENSOR:
			imgDev.setImageResource(R.drawable.aevent_binary);			
			break;
		case HMGObject.HMG_TYPE_DWS:
			imgDev.setImageResource(R.drawable.aevent_door);			
			break;
		case HMGObject.HMG_TYPE_PIR:
			imgDev.setImageResource(R.drawable.aevent_pir);			
			break;
		case HMGObject.HMG_TYPE_KEY_FOB:
			imgDev.setImageResource(R.drawable.aevent_keyfob);			
			break;
		case HMGObject.HMG_TYPE_SIREN:
			imgDev.setImageResource(R.drawable.aevent_siren);			
			break;
		case HMGObject.HMG_TYPE_POWER_SWITCH:
			imgDev.setImageResource(R.drawable.aevent_binary);			
			break;
		case HMGObject.HMG_TYPE_ENERGY_SWITCH:
			imgDev.setImageResource(R.drawable.aevent_binary);			
			break;
		case HMGObject.HMG_TYPE_ELECTRIC_METER:
			imgDev.setImageResource(R.drawable.ahomectrl_meter);			
			break;
		case HMGObject.HMG_TYPE_LOCK:
			imgDev.setImageResource(R.drawable.aevent_lock);			
			break;
		case HMGObject.HMG_TYPE_DIMMER:
			imgDev.setImageResource(R.drawable.ahomectrl_multilevelswitch);			
			break;
		case HMGObject.HMG_TYPE_CURTAIN:
			imgDev.setImageResource(R.drawable.ahomectrl_window_covering);			
			break;
		case HMGObject.HMG_TYPE_THERMOSTAT:
			imgDev.setImageResource(R.drawable.ahomectrl_temperature);			
			break;
		case HMGObject.HMG_TYPE_COD:
			imgDev.setImageResource(R.drawable.ahomectrl_co);			
			break;
		case HMGObject.HMG_TYPE_SMOKE:
			imgDev.setImageResource(R.drawable.aevent_smokesensor);			
			break;
		// Unlisted types leave the ImageView without an image, so only its 10-pixel side paddings
		// take up room.
		default:
			break;
		}
		
		// An offline device shows the offline panel whatever its type; the type switch below is
		// used only otherwise.
		if (hmgObject.getConnectivity() ==0) {
			llRight = new HCListItemRightOffline(context, hmgObject);
		} else {
			// Switch-style panels receive both beacon and dev, the electric meter and thermostat
			// panels only the beacon, and sensor panels just the object.
			switch (hmgObject.getRf_type()) {
			case HMGObject.HMG_TYPE_BINARY_SENSOR:
			case HMGObject.HMG_TYPE_DWS:
			case HMGObject.HMG_TYPE_PIR:
			case HMGObject.HMG_TYPE_KEY_FOB:
			case HMGObject.HMG_TYPE_COD:
			case HMGObject.HMG_TYPE_SMOKE:
				llRight = new HCListItemRightBinarySensor(context, hmgObject);
				break;
			case HMGObject.HMG_TYPE_SIREN:
			case HMGObject.HMG_TYPE_POWER_SWITCH:
			case HMGObject.HMG_TYPE_ENERGY_SWITCH:
				llRight = new HCListItemRightBinarySwitch(context, hmgObject, beacon, dev);
				break;
			case HMGObject.HMG_TYPE_ELECTRIC_METER:
				llRight = new HCListItemRightElectricMeter(context, hmgObject, beacon);
				break;
			case HMGObject.HMG_TYPE_LOCK:
				llRight = new HCListItemRightLockSwitch(context, hmgObject, beacon, dev);
				break;
			case HMGObject.HMG_TYPE_DIMMER:
				llRight = new HCListItemRightMultilevelSwitch(context, hmgObject, beacon, dev);
				break;
			case HMGObject.HMG_TYPE_CURTAIN:
				llRight = new HCListItemRightWinCoveringSwitch(context, hmgObject, beacon, dev);
				break;
			case HMGObject.HMG_TYPE_THERMOSTAT:
				llRight = new HCListItemRightThermostat(context, hmgObject, beacon);
				break;
			// Unlisted types get no right panel; the null check below then leaves the row with
			// only its left half.
			default:
				llRight = null;
				break;
			}
		}
		
		if(llRight != null) {
			llRight.setPadding(0,5,5,5);
			llRight.setGravity(Gravity.RIGHT);
			llRight.setLayoutParams(lpRight);
			mainTop.addView(llRight);
		}
		
		addView(mainView);
		// The minimum height is 50 dip converted to pixels by Utils.dip2px, and it applies to this
		// outer view rather than to the 74-pixel strip.
		setMinimumHeight(Utils.dip2px(context, 50.0F));
	}
	
	public HMGObject getHMGObject() {
		return hmgObject;
	}
	
	public String getBeacon() {
		return beacon;
	}
	
	public String getHMGName() {
		return hmgName;
	}
	
	public IPDevice getDevice() {
		return dev;
	}
	
	public int getDevIndexId() {
		return devIndexId;
	}
	
	/**
	 * Only stores the new index; the displayed row is not rebuilt.
	 */
	public void setDevIndexId(int devIndexId) {
		this.devIndexId = devIndexId;
	}
	
}
