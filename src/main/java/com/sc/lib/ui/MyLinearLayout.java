/*
 * A LinearLayout whose background is made transparent in both the code and XML constructors, so
 * whatever lies behind it shows through.
 */
package com.sc.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 【公用】透明背景的线性布局
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context) {
		super(context);
		initialize(context);
	}
	
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context ctx)
	{
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
}
