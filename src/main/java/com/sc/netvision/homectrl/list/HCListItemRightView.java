/*
 * Base horizontal LinearLayout for the right-hand part of a list row, so callers handle every row
 * variant as one type; updateView does nothing unless a subclass overrides it.
 */
package com.sc.netvision.homectrl.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sc.netvisionpro.bean.HMGObject;

public class HCListItemRightView extends LinearLayout {
	
	public HCListItemRightView(Context context) {
		super(context);
	}

	public HCListItemRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateView(HMGObject hmgObject) {

	}
}
