/*
 * Builds the right-hand part of a list row that shows only an offline status icon, in a
 * horizontal, vertically centred layout.
 */
package com.sc.netvision.homectrl.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.compactii.R;

public class HCListItemRightOffline extends HCListItemRightView {
	
	/**
	 * Builds an empty row; only the two-argument constructor adds the icon.
	 */
	public HCListItemRightOffline(Context context) {
		super(context);
	}
	
	public HCListItemRightOffline(Context context, HMGObject hmgObject) {
		super(context);
		
		initialize(context, hmgObject);
	}
	
	private void initialize(Context context, HMGObject hmgObject) {
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView offlineImage = new ImageView(context);
		offlineImage.setImageResource(R.drawable.status_offline);
		offlineImage.setPadding(8, 0, 4, 0);
		
		this.addView(offlineImage);
	}
}
