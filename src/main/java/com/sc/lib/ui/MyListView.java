/*
 * Makes a ListView whose background and scroll cache colour are both transparent, set the same way
 * whichever constructor creates it.
 */
package com.sc.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 【公用】透明背景的列表控件
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
		// Both constructors end in the same setup, so lists built in code and lists inflated from
		// a layout look alike.
		initialize(context);
	}
	
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context ctx)
	{
		// Transparent so the parent's background shows through, also while scrolling.
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setCacheColorHint(Color.TRANSPARENT);
	}
}
