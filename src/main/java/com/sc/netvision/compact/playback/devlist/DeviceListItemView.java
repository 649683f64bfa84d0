/*
 * Lays out one device row horizontally: a device icon on the left, a vertical column with a bold
 * name line above a smaller IP line, and a check mark image on the right. Both constructors run
 * the same initialize, so a row inflated from XML and one built in code get the same children. The
 * check image is public so code holding the row can change it directly.
 */
package com.sc.netvision.compact.playback.devlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sc.lib.ui.MyBoldBigTextView;
import com.sc.lib.ui.MyDefaultTextView;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class DeviceListItemView extends LinearLayout {
	
	private MyBoldBigTextView	txtName	 =  null;
	private MyDefaultTextView	txtIP    =  null;
	private ImageView			imgDev	 =  null;
	/**
	 * Public, so callers can change the check mark without going through this class.
	 */
	public  ImageView			imgCheck =  null;
	private String 				modelName = null;

	public DeviceListItemView(Context context) {
		super(context);
		initialize(context);
	}
	
	public DeviceListItemView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		initialize(context);
	}
	
	public void updateView(IPDevice dev, int position) {
	}
	
	/**
	 * Children are added in order icon, text column, check mark, and that order fixes their
	 * left-to-right placement.
	 */
	private void initialize(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout llDevImg = new LinearLayout(context);
		imgDev = new ImageView(context);
		imgDev.setImageResource(R.drawable.device);
		llDevImg.addView(imgDev, Utils.lpFW);
		llDevImg.setGravity(Gravity.CENTER);
		addView(llDevImg, Utils.lpWF);
				
		// The name line is added before the IP line, so the name sits above the IP.
		LinearLayout llDevInfo = new LinearLayout(context);
		llDevInfo.setOrientation(LinearLayout.VERTICAL);
		txtName = new MyBoldBigTextView(context);
		txtIP = new MyDefaultTextView(context);
		llDevInfo.addView(txtName);
		llDevInfo.addView(txtIP);
		llDevInfo.setGravity(Gravity.LEFT);
		// Added without explicit layout parameters, unlike the icon and check containers.
		addView(llDevInfo);
		
		LinearLayout llCheck = new LinearLayout(context);
		imgCheck = new ImageView(context);
		imgCheck.setImageResource(R.drawable.check_item);
		llCheck.addView(imgCheck, Utils.lpWF);
		llCheck.setGravity(Gravity.RIGHT);
		addView(llCheck, Utils.lpFF);
	}
}
